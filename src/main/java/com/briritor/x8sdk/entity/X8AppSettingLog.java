/*
 * A process-wide record of flight-controller settings and battery values. Every field is public
 * and static, and each method overwrites exactly one field, so the last call wins and any code can
 * also read or write the values directly. The four-element arrays are replaced as a whole, never
 * changed in place.
 */
package com.briritor.x8sdk.entity;

/**
 * The flight controller's settings and battery values as last reported or set, kept for the
 * log.
 */
public class X8AppSettingLog {

    public static int lostAction;
    public static boolean accurateLanding;
    public static boolean pilotMode;
    public static boolean followRP;
    public static boolean followAB;
    public static boolean sportMode;
    public static float distanceLimit;
    public static float heightLimit;
    public static float speedLimit;
    public static float returnHeight;
    public static int lowPower;
    /**
     * Each four-element array holds pitch, roll, throttle and yaw in that order, matching the
     * setters' parameter order. Until a setter runs, all four are zeros.
     */
    public static int[] exp = new int[4];
    public static int[] fb = new int[4];
    public static int[] fs = new int[4];
    public static int[] yawTrip = new int[4];
    public static int startUpTime;
    public static int totalCapacity;
    public static int uvc;
    public static int cc;
    public static int rcNotUpdateCnt;
    public static int rcState;
    public static int rcErrorState;

    /**
     * The action is stored as the raw int it is given, and no range is checked.
     */
    public static void onChangeLostAciton(int action) {
        lostAction = action;
    }

    public static void onChangeAccurateLanding(boolean on) {
        accurateLanding = on;
    }

    /**
     * Both onChangePilotMode and setPilotMode write pilotMode, so whichever runs last decides the
     * value.
     */
    public static void onChangePilotMode(boolean on) {
        pilotMode = on;
    }

    public static void setPilotMode(boolean on) {
        pilotMode = on;
    }

    public static void noChangeFollowRP(boolean on) {
        followRP = on;
    }

    public static void setFollowAB(boolean on) {
        followAB = on;
    }

    public static void setSportMode(boolean on) {
        sportMode = on;
    }

    public static void setDistanceLimit(float value) {
        distanceLimit = value;
    }

    public static void setHeightLimit(float value) {
        heightLimit = value;
    }

    public static void setSpeedLimit(float value) {
        speedLimit = value;
    }

    public static void setReturnHeight(float value) {
        returnHeight = value;
    }

    public static void setLowPower(int value) {
        lowPower = value;
    }

    /**
     * Pitch, roll, throttle and yaw percentages.
     */
    public static void setExp(int pitch, int roll, int thro, int yaw) {
        // A new array replaces exp, so a reference read earlier keeps the old four values and does
        // not see the new ones. The same holds for fb, fs and yawTrip.
        exp = new int[]{pitch, roll, thro, yaw};
    }

    public static void setFb(int pitch, int roll, int thro, int yaw) {
        fb = new int[]{pitch, roll, thro, yaw};
    }

    public static void setFs(int pitch, int roll, int thro, int yaw) {
        fs = new int[]{pitch, roll, thro, yaw};
    }

    public static void setYawTrip(int pitch, int roll, int thro, int yaw) {
        yawTrip = new int[]{pitch, roll, thro, yaw};
    }

    public static void setStartUpTime(int value) {
        startUpTime = value;
    }

    public static void setTotalCapacity(int value) {
        totalCapacity = value;
    }

    public static void setUvc(int value) {
        uvc = value;
    }

    public static void setCc(int value) {
        cc = value;
    }

    /**
     * These battery and remote-controller setters store the value unchanged. None of them compares
     * it with the previous value or checks its range.
     */
    public static void setRcNotUpdateCnt(int value) {
        rcNotUpdateCnt = value;
    }

    public static void setRcState(int value) {
        rcState = value;
    }

    public static void setRcErrorState(int value) {
        rcErrorState = value;
    }
}
