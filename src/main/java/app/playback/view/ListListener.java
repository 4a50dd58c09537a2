/*
 * Drives firmware updates: checks state, starts or resumes with FirmwareInfo lists, releases, and
 * reports progress through the EventListener set here.
 */
package app.playback.view;

import app.callback2.ResultCallback2;

import app.firmware.FirmwareInfo;

import java.util.List;

public interface ListListener {
    void checkUpdateState(ResultCallback2 callback);
    void startUpdate(List<FirmwareInfo> updates);
    void resumeUpdate(List<FirmwareInfo> list);
    void release();

    void setOnUpdateListener(EventListener listener);
}
