/*
 * Decodes a one-byte loudspeaker model value after the header. It has no getter, so the value is
 * visible only through toString.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetLoudspeakerModel extends X8BaseMessage {
    private int loudspeakerModel;

    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        loudspeakerModel = commandFrame.getPayload().getByte();
    }

    @Override
    public String toString() {
        return "AckGetLoudspeakerModel{" +
                "loudspeakerModel=" + loudspeakerModel +
                '}';
    }
}
