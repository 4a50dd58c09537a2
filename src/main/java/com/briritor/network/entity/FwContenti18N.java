/*
 * Plain holder with one field per locale and no logic. It is Serializable, so it can be put into
 * an Intent extra or a Bundle.
 */
package com.briritor.network.entity;

import java.io.Serializable;

/**
 * A release note in simplified Chinese, traditional Chinese and English.
 */
public class FwContenti18N implements Serializable {
    private String zh_CN;
    private String zh_TW;
    private String en_US;

    public String getZh_CN() {
        return zh_CN;
    }

    public void setZh_CN(String zh_CN) {
        this.zh_CN = zh_CN;
    }

    public String getZh_TW() {
        return zh_TW;
    }

    public void setZh_TW(String zh_TW) {
        this.zh_TW = zh_TW;
    }

    public String getEn_US() {
        return en_US;
    }

    public void setEn_US(String en_US) {
        this.en_US = en_US;
    }
}
