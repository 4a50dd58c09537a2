/*
 * Decodes a reply carrying one four-byte angle. It copies the bytes one at a time into an array
 * and converts them with ByteUtil.bytesToFloat.
 */
package app.model3;

import app.util.ByteUtil;
import protocol.frame.CommandFrame;

public class AckGetHorizontalAdjust extends X8BaseMessage {

    public float getAngle() {
        return angle;
    }

    float angle;
    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        // The array keeps payload order, with the first byte at index 0. How the four bytes form
        // the float is up to bytesToFloat, starting at offset 0.
        byte[] bytes = new byte[4];
        bytes[0] = commandFrame.getPayload().getByte();
        bytes[1] = commandFrame.getPayload().getByte();
        bytes[2] = commandFrame.getPayload().getByte();
        bytes[3] = commandFrame.getPayload().getByte();
        angle = ByteUtil.bytesToFloat(bytes, 0);
    }

    @Override
    public String toString() {
        return "AckGetHorizontalAdjust{" +
                "angle=" + angle +
                '}';
    }
}
