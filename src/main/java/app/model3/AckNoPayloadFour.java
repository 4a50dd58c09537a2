/*
 * Decodes a header-only reply; the payload is left unread by this class.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckNoPayloadFour extends X8BaseMessage {

    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
    }
}
