/*
 * Two commands answering through ResultCallback2, one taking five int arguments and one taking a
 * type.
 */
package app.playback.view;

import app.callback2.ResultCallback2;

public interface ProgressCommands {
    void requestVcRect(ResultCallback2 callback, int a, int b, int c, int d, int e);
    void sendModeCommand(ResultCallback2 callback, int type);
}
