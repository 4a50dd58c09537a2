package app.model3;

import packet.CommandFrame;

public class AckAiScrewParam extends X8BaseMessage {

    private int distance;
    private int cyclePeriod;
    private int vertSpeed;
    private int rthToStart;
    private int rev1;
    private int rev2;
    private int rev3;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // Integer division truncates toward zero: raw 125 gives 12, and raw -125 gives -12.
        this.distance = frame.getReader().readShort()/10;
        this.cyclePeriod = frame.getReader().readByte();
        // After the period byte comes rthToStart, then three rev bytes kept only for toString.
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
     * Setters overwrite parsed values, and a later parse overwrites them again.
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
