/*
 * Plain holder with public mutable fields and no logic; every field starts at Java's zero until
 * whatever fills it sets a value, and nothing here checks units or ranges.
 */
package app.params;

/**
 * A flight mission's parameters (FC group 3, message 36).
 */
public class CommandPayload {

    public int missionMode;
    public int missionIndex;
    public double longitude;
    public double latitude;
    public int flightSpeed;
    public float takeOffHeight;
    public int maxDistance;
    public int rotateDirection;
    public int stationaryAction;
    public int flightAction;
    public int rtlAction;
    public int mustReach;
    public int waypointAltitudeMode;
    public int yawControlRate;
    public int yawEndAngle;
    public double horizontalSpeed;
    public double verticalSpeed;
    public int arcRadius;
}
