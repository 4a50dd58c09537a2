/*
 * Reads one signed 16-bit value after the header; it has no getter.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckMediaFileStopDownload extends X8BaseMessage {

    private short value;

    public void parseShortValue(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        value = commandFrame.payload().readShort();
    }
}
