/*
 * Serializable holder for app version check data: a download link, a version number, a web link to
 * open, a package name and localized content, read and written through plain accessors with no
 * checks.
 */
package com.briritor.apk.entity;

import com.briritor.network.entity.FwContenti18N;

import java.io.Serializable;

public class ApkVersionEntity implements Serializable {

    private String downUrl;//下载地址的
    /**
     * Stays 0 until setNewVersion is called.
     */
    private int newVersion;
    private String openUrl;//跳转的网页呢
    private String pkgName;//包名
    /**
     * Java serialization of this entity fails with NotSerializableException unless this object is
     * itself Serializable or null.
     */
    private FwContenti18N fwContenti18N;

    public String getDownUrl() {
        return downUrl;
    }

    public FwContenti18N getFwContenti18N() {
        return fwContenti18N;
    }

    public int getNewVersion() {
        return newVersion;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setFwContenti18N(FwContenti18N fwContenti18N) {
        this.fwContenti18N = fwContenti18N;
    }

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
