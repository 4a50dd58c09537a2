/*
 * Plain holder for one firmware entry, with getters and setters and no logic. DownFwService passes
 * it to FwDownloadManager and reports progress under its sysName. Nothing in this class checks or
 * links its fields; in particular, downResult is independent of the download state kept in
 * DownFwService.
 */
package com.briritor.network.entity;

/**
 * One firmware of the server's list. downResult is set on the phone after a download: "0" done,
 * "1" failed.
 */
public class UpfirewareDto {
    private int type;
    private int model;
    private int logicVersion;
    private String sysName;
    private String fileUrl;
    private boolean forceSign;
    /**
     * null until something sets it, because the field has no initial value.
     */
    private String downResult;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getLogicVersion() {
        return logicVersion;
    }

    public void setLogicVersion(int logicVersion) {
        this.logicVersion = logicVersion;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public boolean isForceSign() {
        return forceSign;
    }

    public void setForceSign(boolean forceSign) {
        this.forceSign = forceSign;
    }

    public String getDownResult() {
        return downResult;
    }

    public void setDownResult(String downResult) {
        this.downResult = downResult;
    }
}
