package com.briritor.host.Entity;

/**
 * The signed-in user as the login answer gives it.
 */
public class UserDetail {
    private String fimiId;

    public String getFimiId() {
        return fimiId;
    }

    public void setFimiId(String fimiId) {
        this.fimiId = fimiId;
    }
}
