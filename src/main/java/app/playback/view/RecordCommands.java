/*
 * Sets flags and a one-key switch without callbacks; only sendSetRcFiveKey reports back, through a
 * ResultCallback2.
 */
package app.playback.view;

import app.callback2.ResultCallback2;

public interface RecordCommands {
    void setSecondFlag();
    void setFirstFlag();
    void setOneKeyEnable(boolean enable);
    void sendSetRcFiveKey(boolean enableJpeg, ResultCallback2 callback);
}
