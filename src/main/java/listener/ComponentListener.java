package listener;

import app.model3.AutoVcTracking;

/**
 * Vision tracking results and the fly-status and panel flags shown with them.
 */
public interface ComponentListener {
    void onTrackResult(AutoVcTracking trackResult);

    void onFlyStatusDisplay(boolean isDisplay);

    void onPanelFlagChanged(boolean flag);
}
