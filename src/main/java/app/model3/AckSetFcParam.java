/*
 * Decodes a reply carrying one signed payload byte. The byte is kept in paraset and exposed only
 * through toString.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckSetFcParam extends X8BaseMessage {


    int paraset;

    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        paraset = commandFrame.getPayload().getByte();
    }


    @Override
    public String toString() {
        return "AckSetFcParam{" +
                "paraset=" + paraset +
                '}';
    }
}
