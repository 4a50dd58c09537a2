/*
 * Reads three signed bytes as X, Y and Z offsets in tenths. The getters return them in whole
 * units.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckPositionTenths extends X8BaseMessage {

    private double offsetX;
    private double offsetY;
    private double offsetZ;

    public double getOffsetX() {
        // The division scales tenths to units. A raw byte of -25 gives -2.5, and the full range is
        // -12.8 to 12.7.
        return (double) (offsetX / 10);
    }

    public double getOffsetY() {
        return (double) (offsetY / 10);
    }

    public double getOffsetZ() {
        return (double) (offsetZ / 10);
    }

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.offsetX = frame.getReader().readByte();

        this.offsetY = frame.getReader().readByte();

        this.offsetZ = frame.getReader().readByte();
    }
}
