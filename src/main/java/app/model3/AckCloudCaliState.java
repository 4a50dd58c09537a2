/*
 * Carries an integer progress value with a getter and a string form; no method in this class
 * assigns it.
 */
package app.model3;

public class AckCloudCaliState extends X8BaseMessage {

    private int progress;

    public AckCloudCaliState() {
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "AckCloudCaliState{" +
                "progress=" + progress +
                '}';
    }
}
