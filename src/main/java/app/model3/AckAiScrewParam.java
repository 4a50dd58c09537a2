package app.model3;

import protocol.frame.CommandFrame;

public class AckAiScrewParam extends X8BaseMessage {

    private int distance;
    private int cyclePeriod;
    private int vertSpeed;
    private int rthToStart;
    private int rev1;
    private int rev2;
    private int rev3;

    /**
     * Reads the header, then a signed short distance, then six signed single bytes. In total the
     * body is 8 bytes after the header.
     */
    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // Distance in tenths, as setFcDateInfo sends it.
        this.distance = frame.getReader().readShort();
        // These bytes are not masked, so a raw 0xFF is stored as -1.
        this.cyclePeriod = frame.getReader().readByte();
        this.vertSpeed = frame.getReader().readByte();
        // Then rthToStart and three rev bytes kept only for toString.
        this.rthToStart = frame.getReader().readByte();
        this.rev1 = frame.getReader().readByte();
        this.rev2 = frame.getReader().readByte();
        this.rev3 = frame.getReader().readByte();
    }

    public int getCyclePeriod() {
        return cyclePeriod;
    }

    public int getDistance() {
        return distance;
    }

    public int getRthToStart() {
        return rthToStart;
    }

    public int getVertSpeed() {
        return vertSpeed;
    }

    /**
     * The setters only change this object. They do not change the frame it was parsed from.
     */
    public void setCyclePeriod(int cyclePeriod) {
        this.cyclePeriod = cyclePeriod;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setRthToStart(int rthToStart) {
        this.rthToStart = rthToStart;
    }

    public void setVertSpeed(int vertSpeed) {
        this.vertSpeed = vertSpeed;
    }

    @Override
    public String toString() {
        return "AckAiScrewPrameter{" +
                "distance=" + distance +
                ", ciclePeriod=" + cyclePeriod +
                ", vertSpeed=" + vertSpeed +
                ", RTHTostart=" + rthToStart +
                ", rev1=" + rev1 +
                ", pev2=" + rev2 +
                ", rev3=" + rev3 +
                '}';
    }
}
