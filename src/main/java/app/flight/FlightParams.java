/*
 * Mutable holder of flight settings: a float speed and six integer fields, each read and written
 * through plain accessors with no range checks.
 */
package app.flight;

public class FlightParams {

    /**
     * Fixed at 2 with no accessor; it appears only in toString.
     */
    private float defaultSpeed = 2;
    /**
     * Starts equal to defaultSpeed, 2, while the integer fields start at 0.
     */
    private float speed = 2;
    private int orientation;
    private int disconnectAction;
    private int endAction;
    private int autoRecord;
    private int speedLevel;
    private int altitudeLevel;

    public FlightParams() {
    }

    public int getAutoRecord() {
        return autoRecord;
    }

    public int getSpeedLevel() {
        return speedLevel;
    }

    public int getAltitudeLevel() {
        return altitudeLevel;
    }

    public int getDisconnectAction() {
        return disconnectAction;
    }

    public int getEndAction() {
        return endAction;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getSpeed() {
        return speed;
    }

    public void setAutoRecord(int autoRecord) {
        this.autoRecord = autoRecord;
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }

    public void setAltitudeLevel(int altitudeLevel) {
        this.altitudeLevel = altitudeLevel;
    }

    public void setDisconnectAction(int disconnectAction) {
        this.disconnectAction = disconnectAction;
    }

    public void setEndAction(int endAction) {
        this.endAction = endAction;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Stores any value as given; defaultSpeed is not changed.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "X8GalbevanPrameter{" +
                "DEFAULE_SPEED=" + defaultSpeed +
                ", speed=" + speed +
                ", orientation=" + orientation +
                ", disconnectActioin=" + disconnectAction +
                ", endAction=" + endAction +
                ", autoRecorde=" + autoRecord +
                '}';
    }
}
