/*
 * Reads only the common header of a reply frame. The body has no further fields.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckBareReply extends X8BaseMessage {
    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
    }
}
