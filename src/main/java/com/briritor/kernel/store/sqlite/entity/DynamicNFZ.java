/*
 * Holds one no-fly-area record as plain mutable values: a position, a time span, string type
 * fields, a height and three radius limits, and a boxed id. Callers either pass everything to the
 * all-arguments constructor or start from the empty constructor and fill fields through the
 * setters. No accessor checks ranges or order, so a record may hold an end before its start or
 * negative radii. toString prints every field, for logging.
 */
package com.briritor.kernel.store.sqlite.entity;

public class DynamicNFZ {
    /**
     * Boxed and public, so it can be null and can be assigned directly as well as through setId.
     */
    public Long id;
    private String deviceType;
    private String encryptValue;
    /**
     * The three dates are plain longs with no unit fixed here; each is 0 until assigned.
     */
    private long startDate;
    private long endDate;
    private long insertDate;
    private double latitude;
    private double logitude;
    private String noFlyType;
    private int limitHeight;
    private int forbiddenRadius;
    private int limitRadius;
    private int warinRadius;

    /**
     * Leaves every field at its Java default: id and the strings null, every number zero.
     */
    public DynamicNFZ() {

    }

    /**
     * Arguments bind only by position: limitHeight and the three radii are all ints, the dates all
     * longs and latitude and logitude both doubles, so swapping two of the same type compiles and
     * stores each value in the wrong field.
     */
    public DynamicNFZ( Long id, String deviceType , String encryptValue  , long startDate , long endDate , long insertDate , double latitude , double logitude , String noFlyType , int limitHeight , int forbiddenRadius , int limitRadius , int warinRadius ) {
        this.id = id;
        this.deviceType = deviceType;
        this.encryptValue = encryptValue;
        this.startDate = startDate;
        this.endDate = endDate;
        this.insertDate = insertDate;
        this.latitude = latitude;
        this.logitude = logitude;
        this.noFlyType = noFlyType;
        this.limitHeight = limitHeight;
        this.forbiddenRadius = forbiddenRadius;
        this.limitRadius = limitRadius;
        this.warinRadius = warinRadius;
    }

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

    /**
     * May return null, and unboxing that result into a long throws NullPointerException.
     */
    public Long getId() {
        return this.id;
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

    public void setDeviceType( String deviceType ) {
        this.deviceType = deviceType;
    }

    public void setEncryptValue( String encryptValue ) {
        this.encryptValue = encryptValue;
    }

    public void setEndDate( long endDate ) {
        this.endDate = endDate;
    }

    public void setForbiddenRadius( int forbiddenRadius ) {
        this.forbiddenRadius = forbiddenRadius;
    }

    public void setId( Long id ) {
        this.id = id;
    }

    public void setInsertDate( long insertDate ) {
        this.insertDate = insertDate;
    }

    public void setLatitude( double latitude ) {
        this.latitude = latitude;
    }

    public void setLimitHeight( int limitHeight ) {
        this.limitHeight = limitHeight;
    }

    public void setLimitRadius( int limitRadius ) {
        this.limitRadius = limitRadius;
    }

    public void setLogitude( double logitude ) {
        this.logitude = logitude;
    }

    public void setNoFlyType( String noFlyType ) {
        this.noFlyType = noFlyType;
    }

    public void setStartDate( long startDate ) {
        this.startDate = startDate;
    }

    public void setWarinRadius( int warinRadius ) {
        this.warinRadius = warinRadius;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers print bare, so a null deviceType
        // appears as deviceType='null'.
        return "DynamicNFZ{" +
                "id=" + id +
                ", deviceType='" + deviceType + '\'' +
                ", encryptValue='" + encryptValue + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", insertDate=" + insertDate +
                ", latitude=" + latitude +
                ", logitude=" + logitude +
                ", noFlyType='" + noFlyType + '\'' +
                ", limitHeight=" + limitHeight +
                ", forbiddenRadius=" + forbiddenRadius +
                ", limitRadius=" + limitRadius +
                ", warinRadius=" + warinRadius +
                '}';
    }
}
