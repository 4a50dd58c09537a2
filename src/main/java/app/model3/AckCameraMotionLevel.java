/*
 * Decodes three payload bytes that follow the common header into motion level, crop ratio and
 * moving-subject level, and formats them for logging.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckCameraMotionLevel extends X8BaseMessage {

    private int motionLevel;
    private int cropRatio;
    private int movingSubjectLevel;

    public AckCameraMotionLevel() {
    }

    /**
     * The three bytes are read in this fixed order and widened with their sign, so a raw 0xFF
     * reads as -1, not 255.
     */
    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        motionLevel=cf.getReader().readByte();
        cropRatio=cf.getReader().readByte();
        movingSubjectLevel=cf.getReader().readByte();
    }

    public int getCropRatio() {
        return cropRatio;
    }

    public int getMotionLevel() {
        return motionLevel;
    }

    public int getMovingSubjectLevel() {
        return movingSubjectLevel;
    }

    @Override
    public String toString() {
        return "AckCameraMotionLevel{" +
                "motionLevel=" + motionLevel +
                ", cropRatio=" + cropRatio +
                ", movingSubjectLevel=" + movingSubjectLevel +
                '}';
    }
}
