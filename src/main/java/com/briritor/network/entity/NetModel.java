package com.briritor.network.entity;

/**
 * The envelope of every server answer: success, an error code when it failed, and the data.
 */
public class NetModel {
    private boolean success;
    private String errCode;
    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
