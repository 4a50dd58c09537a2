/*
 * Names a module by type and model; HostConstants compares both numbers to find the matching
 * firmware.
 */
package com.briritor.host.Entity;

import java.io.Serializable;

/**
 * A module picked for firmware download.
 */
public class DownloadFwSelectInfo implements Serializable {
    private int type;
    private int model;

    public DownloadFwSelectInfo(int type, int model) {
        this.type = type;
        this.model = model;
    }

    public int getType() {
        return type;
    }

    public int getModel() {
        return model;
    }
}
