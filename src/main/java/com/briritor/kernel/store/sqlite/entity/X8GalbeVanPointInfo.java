/*
 * Plain holder for one saved route row, read and written by X8GalbeVanPointInfoHelper through its
 * DAO; the route's points live in X8GalbeVanPointLatlngInfo rows whose lineId equals this id.
 */
package com.briritor.kernel.store.sqlite.entity;

/**
 * One saved waypoint route: its settings, with the points stored apart in
 * X8GalbeVanPointLatlngInfo under this row's id.
 */
public class X8GalbeVanPointInfo {
    /**
     * Null until the row is inserted; addLineDatas takes the key that lineDao.insert returns and
     * writes it into each point's lineId.
     */
    private Long id;
    /**
     * The sort key for the helper's getLastItem queries, which list the largest values first.
     */
    private long time;
    /**
     * Matched exactly by getNameItem and replaced by updateLineName.
     */
    private String name;
    private int type;
    private int speed;
    /**
     * getLastItem with saved set keeps only rows where this is 1.
     */
    private int saveFlag;
    private float distance;
    private int isCurve;
    /**
     * Every route list query in the helper filters on this, and addLineDatas copies it into each
     * point so the points are found under the same map type.
     */
    private int mapType;
    private int runByMapOrVedio;
    private int disconnectType;
    private int excuteEnd;
    private int autoRecord;
    private String locality;
    /**
     * Written by updatelineBreakPoint as the decimal text of an int, so 3 becomes "3"; parse it
     * back when reading.
     */
    private String breakpoint;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSaveFlag() {
        return saveFlag;
    }

    public void setSaveFlag(int saveFlag) {
        this.saveFlag = saveFlag;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getIsCurve() {
        return isCurve;
    }

    public void setIsCurve(int isCurve) {
        this.isCurve = isCurve;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getRunByMapOrVedio() {
        return runByMapOrVedio;
    }

    public void setRunByMapOrVedio(int runByMapOrVedio) {
        this.runByMapOrVedio = runByMapOrVedio;
    }

    public int getDisconnectType() {
        return disconnectType;
    }

    public void setDisconnectType(int disconnectType) {
        this.disconnectType = disconnectType;
    }

    public int getExcuteEnd() {
        return excuteEnd;
    }

    public void setExcuteEnd(int excuteEnd) {
        this.excuteEnd = excuteEnd;
    }

    public int getAutoRecord() {
        return autoRecord;
    }

    public void setAutoRecord(int autoRecord) {
        this.autoRecord = autoRecord;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getBreakpoint() {
        return breakpoint;
    }

    public void setBreakpoint(String breakpoint) {
        this.breakpoint = breakpoint;
    }
}
