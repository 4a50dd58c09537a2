/*
 * Holds one insurance record as a plain serializable bean, with nine fields that each have a
 * getter and a setter. The accessors store and return values as given, with no checks or defaults.
 * toString renders every field on a single line. Counts are kept as strings, while times are
 * longs.
 */
package com.briritor.libperson.entity;

import java.io.Serializable;

/**
 * Serializable with no custom hooks, so every field takes part in default Java serialization.
 */
public class InsuranceInfo implements Serializable{

    /**
     * Both count fields are strings, so they stay null until set rather than starting at zero.
     */
    private String activeCount;
    /**
     * The primitive fields activeTime, retainedTime and id read as zero until their setters run.
     */
    private long activeTime;
    private String droneSn;
    private String email;

    private int id;

    private String insuranceSn;
    private String status;

    private String retainedCount;
    private long retainedTime;

    public String getActiveCount() {
        return activeCount;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public String getDroneSn() {
        return droneSn;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getInsuranceSn() {
        return insuranceSn;
    }

    public String getRetainedCount() {
        return retainedCount;
    }

    public long getRetainedTime() {
        return retainedTime;
    }

    public String getStatus() {
        return status;
    }

    public void setActiveCount(String activeCount) {
        this.activeCount = activeCount;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setDroneSn(String droneSn) {
        this.droneSn = droneSn;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsuranceSn(String insuranceSn) {
        this.insuranceSn = insuranceSn;
    }

    public void setRetainedCount(String retainedCount) {
        this.retainedCount = retainedCount;
    }

    public void setRetainedTime(long retainedTime) {
        this.retainedTime = retainedTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    @Override
    public String toString() {
        // A null string field prints as 'null' inside quotes, because string concatenation turns
        // null into that text.
        return "InsuranceInfo{" +
                "activeCount='" + activeCount + '\'' +
                ", activeTime=" + activeTime +
                ", droneSn='" + droneSn + '\'' +
                ", email='" + email + '\'' +
                ", id=" + id +
                ", insuranceSn='" + insuranceSn + '\'' +
                ", status='" + status + '\'' +
                ", retainedCount='" + retainedCount + '\'' +
                ", retainedTime='" + retainedTime + '\'' +
                '}';
    }
}
