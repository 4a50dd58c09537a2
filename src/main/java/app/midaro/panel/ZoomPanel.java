package app.midaro.panel;

/**
 * The zoom slider's panel: its slider (X8VerticalSeekBarValueLayout) hides itself after a few
 * idle seconds and tells this panel's listener.
 */
public class ZoomPanel {

    public interface OnTimeoutListener {
        void onTimeout();
    }
}
