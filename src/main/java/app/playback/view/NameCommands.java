/*
 * Sends camera queries and values, from strings to shorts and int pairs, each answering through a
 * ResultCallback2.
 */
package app.playback.view;

import app.callback2.ResultCallback2;

public interface NameCommands {
    void sendCameraQuery(ResultCallback2 callback);
    void sendCameraStatus(ResultCallback2 callback);

    void sendCameraName(String name, ResultCallback2 callback);
    /**
     * The short comes first and the two ints follow, all ahead of the callback.
     */
    void sendCameraTriple(short query, int minutes, int seconds, ResultCallback2 callback);
    void sendCameraText(String password, ResultCallback2 callback);
    void sendCameraShort(short queryId, ResultCallback2 callback);
    void sendCameraPair(short query, int magSensorValue, ResultCallback2 callback);
}
