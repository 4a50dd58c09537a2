package app.playback.view;

import app.callback2.ResultCallback2;

/**
 * Start, stop and auto-record take no callback. Only setRecordMode reports a result.
 */
public interface RecordCommands {
    void startRecord();
    void stopRecord();
    void setAutoRecord(boolean enable);
    void setRecordMode(boolean enableJpeg, ResultCallback2 callback);
}
