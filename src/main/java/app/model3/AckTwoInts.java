/*
 * Reads two signed payload bytes in order after the header. Only the first has a getter; the
 * second stays internal.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckTwoInts extends X8BaseMessage {

    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        firstValue = commandFrame.getPayload().getByte();
        secondValue = commandFrame.getPayload().getByte();
    }

    private int firstValue;
    private int secondValue;


    public int getFirstValue() {
        return firstValue;
    }

}
