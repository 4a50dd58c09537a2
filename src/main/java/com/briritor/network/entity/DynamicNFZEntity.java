/*
 * Holds one record's fields as a plain mutable bean: each private field has a getter that returns
 * it and a setter that replaces it, with no checks, conversion or derived values. Until a setter
 * runs, numeric fields read as zero and String fields as null, by Java's field defaults.
 */
package com.briritor.network.entity;

public class DynamicNFZEntity {
    /**
     * None of the String fields are trimmed or checked, so getters return exactly what was last
     * set, null included.
     */
    private String deviceType;
    private String encryptValue;
    /**
     * The date longs are independent: nothing keeps startDate before endDate or relates either one
     * to insertDate.
     */
    private long endDate;
    /**
     * The radius ints and limitHeight accept any int, negative values included.
     */
    private int forbiddenRadius;
    private long insertDate;
    /**
     * Coordinates are stored as doubles with no range check, so values outside normal latitude or
     * longitude bounds are kept as given.
     */
    private double latitude;
    private int limitHeight;
    private int limitRadius;
    private double logitude;
    private String noFlyType;
    private long startDate;
    private int warinRadius;

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getEncryptValue() {
        return this.encryptValue;
    }

    public long getEndDate() {
        return this.endDate;
    }

    public int getForbiddenRadius() {
        return this.forbiddenRadius;
    }

    public long getInsertDate() {
        return this.insertDate;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public int getLimitHeight() {
        return this.limitHeight;
    }

    public int getLimitRadius() {
        return this.limitRadius;
    }

    public double getLogitude() {
        return this.logitude;
    }

    public String getNoFlyType() {
        return this.noFlyType;
    }

    public long getStartDate() {
        return this.startDate;
    }

    public int getWarinRadius() {
        return this.warinRadius;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEncryptValue(String encryptValue) {
        this.encryptValue = encryptValue;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setForbiddenRadius(int forbiddenRadius) {
        this.forbiddenRadius = forbiddenRadius;
    }

    public void setInsertDate(long insertDate) {
        this.insertDate = insertDate;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLimitHeight(int limitHeight) {
        this.limitHeight = limitHeight;
    }

    public void setLimitRadius(int limitRadius) {
        this.limitRadius = limitRadius;
    }

    public void setLogitude(double logitude) {
        this.logitude = logitude;
    }

    public void setNoFlyType(String noFlyType) {
        this.noFlyType = noFlyType;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setWarinRadius(int warinRadius) {
        this.warinRadius = warinRadius;
    }
}
