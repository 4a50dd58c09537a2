package listener;

/**
 * Set on the FPV video view (FimiH264Video) to be told of its decoded frames; the view is one
 * itself.
 */
public interface FrameDataListener {
}
