/*
 * Decodes a calibration-state reply made of a progress byte, a status byte and a four-byte error
 * word. It then answers questions about single bits of that word. Each bit query and
 * hasBasicCaliError go through BitUtil.getBit and treat any positive result as set, so decode must
 * run before they give meaningful answers.
 */
package app.model3;

import app.util.BitUtil;
import protocol.frame.CommandFrame;

public class AckCloudCaliState2 extends X8BaseMessage {
    private int progress;
    private int status;
    private int caliErrorCode;

    /**
     * True when any of bit positions 1, 2 or 3 is set. Position 0 and positions 4 to 11 are
     * queried one by one by the isBitNSet methods.
     */
    public boolean hasBasicCaliError() {
        return
                BitUtil.getBit(caliErrorCode, 1) > 0 || BitUtil.getBit(caliErrorCode, 2) > 0 || BitUtil.getBit(caliErrorCode, 3) > 0;

    }



    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        progress = commandFrame.getPayload().getByte();
        status = commandFrame.getPayload().getByte();
        // Read as a four-byte int, so the word could carry 32 flags, although only positions 0 to
        // 11 are queried here.
        caliErrorCode = commandFrame.getPayload().getInt();
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public boolean isBit10Set() {
        return BitUtil.getBit(caliErrorCode, 10) > 0;
    }

    public boolean isBit11Set() {
        return BitUtil.getBit(caliErrorCode, 11) > 0;
    }

    public boolean isBit4Set() {
        return BitUtil.getBit(caliErrorCode, 4) > 0;
    }

    public boolean isBit5Set() {
        return BitUtil.getBit(caliErrorCode, 5) > 0;
    }

    public boolean isBit6Set() {
        return BitUtil.getBit(caliErrorCode, 6) > 0;
    }

    public boolean isBit7Set() {
        return BitUtil.getBit(caliErrorCode, 7) > 0;
    }

    public boolean isBit8Set() {
        return BitUtil.getBit(caliErrorCode, 8) > 0;
    }

    public boolean isBit9Set() {
        return BitUtil.getBit(caliErrorCode, 9) > 0;
    }

    public boolean isBit0Set() {
        return BitUtil.getBit(caliErrorCode, 0) > 0;
    }


    @Override
    public String toString() {
        return "AckCloudCaliState{" +
                "progress=" + progress +
                ", status=" + status +
                ", caliErrorCode=" + caliErrorCode +
                '}';
    }
}
