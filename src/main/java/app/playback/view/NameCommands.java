package app.playback.view;

import app.callback2.ResultCallback2;

/**
 * Name and credential settings. Each result returns through the callback.
 */
public interface NameCommands {
    void queryName(ResultCallback2 callback);
    void queryDeviceName(ResultCallback2 callback);

    void setDeviceName(String name, ResultCallback2 callback);
    void setNameRange(short query, int minutes, int seconds, ResultCallback2 callback);
    void setPassword(String password, ResultCallback2 callback);
    void setChannel(short queryId, ResultCallback2 callback);
    void setDisplayName(short query, int magSensorValue, ResultCallback2 callback);
}
