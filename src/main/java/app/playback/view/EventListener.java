/*
 * Reports firmware update progress with a success flag, an id, the affected FirmwareInfo items and
 * a message.
 */
package app.playback.view;

import app.firmware.FirmwareInfo;

import java.util.List;

public interface EventListener {
    void onUpdateProgress(boolean success, int id, List<FirmwareInfo> items, String message);
}
