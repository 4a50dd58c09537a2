/*
 * Declares three callbacks: a ThumbStatus event, a reset, and MediaFileDownloadPacket updates.
 */
package v3;

import app.model3.MediaFileDownloadPacket;
import app.album2.ThumbStatus;

public interface ControlCallback {
    void onEventReceived(ThumbStatus packet);
    void onReset();
    void onStateUpdate(MediaFileDownloadPacket packet);
}
