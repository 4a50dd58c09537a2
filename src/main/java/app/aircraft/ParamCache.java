package app.aircraft;

import java.util.HashMap;
import java.util.Map;

import protocol.frame.CommandFrame;

/**
 * The last parameter frame of each message id, as its body bytes.
 */
public class ParamCache {

    private final Map<Integer, byte[]> frames = new HashMap<>();

    public synchronized void handleFrame(CommandFrame frame) {
        frames.put(frame.getHeader().getCmd() & 0xFF, frame.getData());
    }

    public synchronized byte[] get(int msgId) {
        return frames.get(msgId);
    }
}
