package app.vehicle;

/**
 * The flight controller's vehicle (flight) modes. The ordinal is the mode number the drone
 * reports in its status and the value setControlMode sends: 1 free flight, 2 take-off, 3 landing,
 * 4 fly-to, 5 orbit, 6 line mission, 7-9 return home (asked, link lost, low battery), 10 selfie,
 * 11 follow, 12 heading lock, 13 fixed wing, 14 screw, 15 tripod, 16 aerial photo, 18 gravitation.
 */
public enum VehicleMode {
    VCM_IDLE, VCM_MANUAL, VCM_TAKEOFF, VCM_LAND, VCM_FLY_TO, VCM_INTEREST_POINT, VCM_MISSION,
    VCM_RTH, VCM_RTH_LOST_LINK, VCM_RTH_LOW_BATTERY, VCM_SELFIE, VCM_FOLLOW, VCM_HEADING_LOCK,
    VCM_FIXED_WING, VCM_SCREW, VCM_TRIPOD, VCM_AERIAL_PHOTO, VCM_RESERVED, VCM_GRAVITATION
}
