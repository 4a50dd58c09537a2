/*
 * Parses the common header alone; there are no payload fields to read.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckSimpleC extends X8BaseMessage {

    public AckSimpleC() {

    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
    }
}
