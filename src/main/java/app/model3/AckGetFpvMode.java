/*
 * Decodes one signed mode byte after the header; mode starts at -1, so an instance that was never
 * decoded reports -1.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetFpvMode extends X8BaseMessage {

    int mode = -1;

    public AckGetFpvMode() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        mode = cf.getReader().readByte();
    }

    public int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "AckGetFpvMode{" +
                "mode=" + mode +
                '}';
    }
}
