/*
 * Reads a flag byte and a mode byte, and records the parse time in a static field.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckFlagsWithTimeout extends X8BaseMessage {

    private int flags;
    private int mode;
    /**
     * This field is static, so every instance shares it. A parse on any instance refreshes it.
     */
    private static long lastUpdateTime;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.flags = frame.getReader().readByte() & 0xff;
        this.mode = frame.getReader().readByte();
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Returns true when more than 1000 ms have passed since the last parse. Before any parse the
     * field is 0, so this returns true.
     */
    public static boolean isStale() {
        long currentTime = System.currentTimeMillis();
        return currentTime - lastUpdateTime > 1000;
    }

    public boolean isFlagSet() {
        // Tests bit 2 only. A flag byte of 0x06 returns true, and 0x03 returns false.
        return (this.flags & 0x4) != 0;
    }
}
