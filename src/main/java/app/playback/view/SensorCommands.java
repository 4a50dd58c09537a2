/*
 * Sends commands answered through DataCallback, takes a StateListener, reads a status short and a
 * sample array, and has onStart and onStop hooks.
 */
package app.playback.view;

import app.callback2.DataCallback;

public interface SensorCommands {
    void setStateListener(StateListener listener);
    void sendAck(DataCallback callback);
    void sendIntCommand(int command, DataCallback callback);
    void sendByteCommand(byte command, DataCallback callback);
    void sendFlagCommand(byte command, DataCallback callback);
    short readStatus();
    short[] readSamples();
    void onStart();
    void onStop();
}
