/*
 * Carries tracking results (a time, box position and size, a confidence and an error code) that
 * toString prints; nothing in this class fills them.
 */
package app.model3;

public class AutoVcTracking extends X8BaseMessage {

    int time;
    int positionX;
    int positionY;
    int height;
    int width;
    int confidence;
    long trackErrorCode;

    @Override
    public String toString() {
        return "AutoVcTracking{" +
                "time=" + time +
                ", x=" + positionX +
                ", y=" + positionY +
                ", h=" + height +
                ", w=" + width +
                ", confidence=" + confidence +
                ", trackErrorCode=" + trackErrorCode +
                '}';
    }
}
