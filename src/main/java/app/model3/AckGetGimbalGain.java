/*
 * Decodes one gain byte after the header as an unsigned value in the range 0 to 255.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetGimbalGain extends X8BaseMessage {

    int data;

    public AckGetGimbalGain() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        // Masking with 0xff drops sign extension, so a raw 0xC8 gives 200 rather than -56.
        data = cf.getReader().readByte() & 0xff;
    }

    public int getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AckGetGimbalGain{" +
                "data=" + data +
                '}';
    }
}
