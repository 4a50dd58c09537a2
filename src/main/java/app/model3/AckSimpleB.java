/*
 * Decodes only the common header and reads no payload fields.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckSimpleB extends X8BaseMessage {

    public AckSimpleB() {

    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
    }
}
