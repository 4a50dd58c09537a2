/*
 * Holds one module's update report in fields that can only be written. The setters store the raw
 * values, and toString is the only way the class gives them back.
 */
package com.briritor.x8sdk.entity;

/**
 * Firmware update progress of one module.
 */
public class UpdateCurrentProgressEntity {

    private byte devType;
    private byte devModule;
    private byte status;
    private byte progress;
    private short result;

    public void setDevType(byte devType) {
        this.devType = devType;
    }

    public void setDevModule(byte devModule) {
        this.devModule = devModule;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setProgress(byte progress) {
        this.progress = progress;
    }

    public void setResult(short result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // The byte fields print as signed numbers, so a raw byte of 0xC8 passed as progress or
        // status prints as -56.
        return "UpdateCurrentProgressEntity{devType=" + devType + ", devModule=" + devModule
                + ", status=" + status + ", progress=" + progress + ", result=" + result + '}';
    }
}
