/*
 * Decodes a single mode byte after the header; isActive reports true only when that byte equals 2.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckCheckState extends X8BaseMessage {

    private int mode;


    public AckCheckState() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        mode = cf.getReader().readByte();
    }

    public boolean isActive() {
        return mode == 2;
    }
}
