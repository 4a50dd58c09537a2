/*
 * Decodes a single signed mode byte after the common header and exposes it as an int, which is 0
 * before decode runs.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetApMode extends X8BaseMessage {

    int apMode;

    public AckGetApMode() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        apMode = cf.getReader().readByte();
    }

    public int getApMode() {
        return apMode;
    }

    @Override
    public String toString() {
        return "AckGetApMode{" +
                "apMode=" + apMode +
                '}';
    }
}
