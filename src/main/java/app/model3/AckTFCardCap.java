/*
 * Takes every byte left in the frame after the header, drops the first four, and decodes the rest
 * into a String.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckTFCardCap extends X8BaseMessage {
    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        byte[] in = frame.getReader().readRemaining();
        // With 10 remaining bytes, 6 are copied. With fewer than 4, the array size is negative and
        // NegativeArraySizeException is thrown.
        byte[] out = new byte[in.length - 4];
        System.arraycopy(in, 4, out, 0, out.length);
        // new String(byte[]) decodes with the platform default charset.
        tfCardCap = new String(out);
    }

    @Override
    public String toString() {
        return "AckTFCarddCap{" +
                "tfCardCap='" + tfCardCap + '\'' +
                '}';
    }

    private String tfCardCap;
}
