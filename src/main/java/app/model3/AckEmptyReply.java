package app.model3;

import packet.CommandFrame;

/**
 * Reply with no body; only the header is parsed.
 */
public class AckEmptyReply extends X8BaseMessage  {

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
    }
}
