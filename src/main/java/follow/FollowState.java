package follow;

/**
 * One point of a flight plan on the map (follow target, point-to-point target, route point or
 * point of interest): where it is, how it is shown and what the aircraft does there.
 */
public class FollowState {
    public double latitude;
    public double longitude;
    /** Altitude above take-off in metres; height is the value the confirm panels send. */
    public float altitude;
    public float height;
    /** Yaw angle of the aircraft at this point, in degrees. */
    public float angle;
    public float rotateAngle;
    public float orientation;
    /** Distance in metres from the aircraft or from the previous point. */
    public float distance;
    public float scale;
    public float gimbalAngle;
    public float gimbalPitch;
    /** The gimbal pitch slider's value chosen for a point-to-point target. */
    public float regulationProgress;
    /** 1-based point number on the route; index is its place in the shown list. */
    public int number;
    public int index;
    public int pointType;
    public int action;
    public int actionCmd;
    public int yawMode;
    public int turnMode;
    public int rotation;
    public int style;
    public int tint;
    public boolean selected;
    public boolean highlighted;
    public boolean dragged;
    public boolean saved;
    public boolean mapMode;
    public boolean isMapPoint;
    public boolean isInterest;
    /** The point of interest this route point faces, if any. */
    public FollowState interestPoint;

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setHeading(float heading) {
        this.angle = heading;
    }
}
