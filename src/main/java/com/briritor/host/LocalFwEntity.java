/*
 * Holds a module's type and model, which identify it, plus its logicVersion. HostConstants keeps
 * one entry per type and model and compares logicVersion with server firmware.
 */
package com.briritor.host;

/**
 * A module's firmware as the aircraft or remote controller reported it.
 */
public class LocalFwEntity {
    private int type;
    private int model;
    private int logicVersion;
    private String sysName;

    public LocalFwEntity(int type, int model, int logicVersion, String sysName) {
        this.type = type;
        this.model = model;
        this.logicVersion = logicVersion;
        this.sysName = sysName;
    }

    public int getType() {
        return type;
    }

    public int getModel() {
        return model;
    }

    public int getLogicVersion() {
        return logicVersion;
    }
}
