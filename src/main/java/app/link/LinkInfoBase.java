package app.link;

/**
 * A baseband (0xFF 0x5A) status frame. parse takes the whole frame and hands it to parseBytes,
 * which subclasses extend with their fields.
 */
public abstract class LinkInfoBase {

    private int command;

    public void parse(byte[] data) {
        parseBytes(data);
    }

    /**
     * Reads the frame's command, bytes 2-3 little-endian.
     */
    public void parseBytes(byte[] data) {
        command = (data[2] & 0xFF) | (data[3] & 0xFF) << 8;
    }

    public int getCommand() {
        return command;
    }
}
