/*
 * Decodes only the common header; this message has no payload fields.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckSimpleD extends X8BaseMessage {

    public AckSimpleD() {

    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
    }

}
