/*
 * A plain value holder for orbit settings: rotation direction and speed, horizontal distance, rise
 * height, ellipse inclination, eccentricity and an auto-video flag. Unlike the reply classes
 * beside it, it defines no parseBody. Its fields change only through the setters, and toString
 * lists all seven. The getters return exactly what the setters last stored.
 */
package app.model3;

/**
 * Holds the seven orbit settings that the caller fills through setters. The fields start at 0
 * until a setter runs.
 */
public class AckAiSetGravitationParam extends X8BaseMessage {
    private int rotateDirection;
    private int rotateSpeed;
    private int horizontalDistance;
    private int riseHeight;
    private int ellipseInclinal;
    private int eccentricWheel;
    private int autoVideo;

    public int getAutoVideo() {
        return autoVideo;
    }

    public int getEccentricWheel() {
        return eccentricWheel;
    }

    public int getEllipseInclinal() {
        return ellipseInclinal;
    }

    public int getHorizontalDistance() {
        return horizontalDistance;
    }

    public int getRiseHeight() {
        return riseHeight;
    }

    public int getRotateDirection() {
        return rotateDirection;
    }

    public int getRotateSpeed() {
        return rotateSpeed;
    }

    public void setAutoVideo(int autoVideo) {
        this.autoVideo = autoVideo;
    }

    public void setEccentricWheel(int eccentricWheel) {
        this.eccentricWheel = eccentricWheel;
    }

    public void setEllipseInclinal(int ellipseInclinal) {
        this.ellipseInclinal = ellipseInclinal;
    }

    public void setHorizontalDistance(int horizontalDistance) {
        this.horizontalDistance = horizontalDistance;
    }

    public void setRiseHeight(int riseHeight) {
        this.riseHeight = riseHeight;
    }

    public void setRotateDirection(int rotateDirection) {
        this.rotateDirection = rotateDirection;
    }

    public void setRotateSpeed(int rotateSpeed) {
        this.rotateSpeed = rotateSpeed;
    }

    @Override
    public String toString() {
        // The label reads "Prameter" and the first key reads "rotateDirecetion". Any code that
        // matches this text must use those exact spellings.
        return "AckAiSetGravitationPrameter{" +
                "rotateDirecetion=" + rotateDirection + "," +
                " rotateSpeed=" + rotateSpeed + "," +
                " horizontalDistance=" + horizontalDistance + "," +
                " riseHeight=" + riseHeight + "," +
                " ellipseInclinal=" + ellipseInclinal + "," +
                " eccentricWheel=" + eccentricWheel + "," +
                " autoVideo=" + autoVideo + "" +
                '}';
    }
}
