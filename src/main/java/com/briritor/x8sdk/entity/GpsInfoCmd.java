package com.briritor.x8sdk.entity;

/**
 * The phone's position, sent to the flight controller.
 */
public class GpsInfoCmd {

    public double mLongitude;
    public double mLatitude;
    public float mAltitude;
    public float mHorizontalAccuracyMeters;
    public float mVerticalAccuracyMeters;
    public float mSpeed;
    public int mBearing;
}
