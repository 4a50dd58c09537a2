package listener;

import app.model3.AutoVcTracking;

/**
 * Vision tracking results and the panel flag shown with them.
 */
public interface ComponentListener {
    void onTrackResult(AutoVcTracking trackResult);

    void onPanelFlagChanged(boolean flag);
}
