/*
 * Plain holder for one point of a saved route, with its position, per-point settings and a second
 * point-of-interest position. X8GalbeVanPointInfoHelper.addLineDatas stamps lineId and mapType
 * from the route before inserting, getLatlngByLineId reads a route's points back by both sorted on
 * number, and deletelineId removes them by lineId alone.
 */
package com.briritor.kernel.store.sqlite.entity;

/**
 * One point of a saved waypoint route, stored under its route's id (lineId) and the map type
 * whose coordinates it holds (1 AMap, 0 others).
 */
public class X8GalbeVanPointLatlngInfo {
    /**
     * The point row's own key, separate from lineId; null before insertion.
     */
    private Long id;
    /**
     * Id of the owning X8GalbeVanPointInfo row; addLineDatas overwrites any value a caller set, so
     * every point gets 7 when the route is inserted as 7.
     */
    private long lineId;
    /**
     * Equal to the route's mapType after addLineDatas; getLatlngByLineId does not return a point
     * whose mapType differs from the one passed in.
     */
    private int mapType;
    /**
     * Ascending sort key when a route's points are read, so points saved as 2, 0, 1 come back as
     * 0, 1, 2.
     */
    private int number;
    private int totalnumber;
    private double longitude;
    private double latitude;
    private int altitude;
    /**
     * yaw is a float while altitude and gimbalPitch are ints, so only yaw keeps fractional values.
     */
    private float yaw;
    private int gimbalPitch;
    private int speed;
    private int yawMode;
    private int gimbalMode;
    private int trajectoryMode;
    private int missionFinishAction;
    /**
     * The accessors keep the lower-case r as getrCLostAction and setrCLostAction; renaming either
     * changes the bean property name.
     */
    private int rCLostAction;
    /**
     * Point-of-interest position, held apart from the point's own longitude, latitude and
     * altitude, with the same types.
     */
    private double longitudePOI;
    private double latitudePOI;
    private int altitudePOI;
    private int pointActionCmd;
    private int roration;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getLineId() {
        return lineId;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getTotalnumber() {
        return totalnumber;
    }

    public void setTotalnumber(int totalnumber) {
        this.totalnumber = totalnumber;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public int getGimbalPitch() {
        return gimbalPitch;
    }

    public void setGimbalPitch(int gimbalPitch) {
        this.gimbalPitch = gimbalPitch;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getYawMode() {
        return yawMode;
    }

    public void setYawMode(int yawMode) {
        this.yawMode = yawMode;
    }

    public int getGimbalMode() {
        return gimbalMode;
    }

    public void setGimbalMode(int gimbalMode) {
        this.gimbalMode = gimbalMode;
    }

    public int getTrajectoryMode() {
        return trajectoryMode;
    }

    public void setTrajectoryMode(int trajectoryMode) {
        this.trajectoryMode = trajectoryMode;
    }

    public int getMissionFinishAction() {
        return missionFinishAction;
    }

    public void setMissionFinishAction(int missionFinishAction) {
        this.missionFinishAction = missionFinishAction;
    }

    public int getrCLostAction() {
        return rCLostAction;
    }

    public void setrCLostAction(int rCLostAction) {
        this.rCLostAction = rCLostAction;
    }

    public double getLongitudePOI() {
        return longitudePOI;
    }

    public void setLongitudePOI(double longitudePOI) {
        this.longitudePOI = longitudePOI;
    }

    public double getLatitudePOI() {
        return latitudePOI;
    }

    public void setLatitudePOI(double latitudePOI) {
        this.latitudePOI = latitudePOI;
    }

    public int getAltitudePOI() {
        return altitudePOI;
    }

    public void setAltitudePOI(int altitudePOI) {
        this.altitudePOI = altitudePOI;
    }

    public int getPointActionCmd() {
        return pointActionCmd;
    }

    public void setPointActionCmd(int pointActionCmd) {
        this.pointActionCmd = pointActionCmd;
    }

    public int getRoration() {
        return roration;
    }

    public void setRoration(int roration) {
        this.roration = roration;
    }
}
