package link;

/**
 * Told of each received I-frame's size and how long it took to arrive.
 */
public interface FrameInfoListener {
    void onFrameInfo(int frameSize, int receiveTime);
}
