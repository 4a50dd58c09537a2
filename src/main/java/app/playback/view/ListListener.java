package app.playback.view;

import app.callback2.ResultCallback2;

import app.firmware.FirmwareInfo;

import java.util.List;

/**
 * Combines a firmware query with callbacks for updates, list refresh and the event listener
 * hand-off.
 */
public interface ListListener {
    void queryFirmwareList(ResultCallback2 callback);
    void onFirmwareUpdate(List<FirmwareInfo> updates);
    void onFirmwareList(List<FirmwareInfo> list);
    void onRefresh();

    void onEventListener(EventListener listener);
}
