/*
 * Declares request and setter commands whose outcome arrives through a ResultCallback2 argument.
 * Requests take only the callback. Setters pass one to three bytes, ints, or a VoiceInitParam
 * ahead of the callback.
 */
package app.playback.view;

import app.callback2.ResultCallback2;

import com.briritor.x8sdk.entity.VoiceInitParam;

public interface ControlCommands {

    void requestStatus(ResultCallback2 callback);
    void requestVersion(ResultCallback2 callback);
    void requestConfig(ResultCallback2 callback);

    void requestInfo(ResultCallback2 callback);
    void requestMode(ResultCallback2 callback);
    void requestPosition(ResultCallback2 callback);
    void requestAltitude(ResultCallback2 callback);
    void requestSpeed(ResultCallback2 callback);
    void requestBattery(ResultCallback2 callback);

    void requestGps(ResultCallback2 callback);
    void requestHome(ResultCallback2 callback);
    void requestCalibration(ResultCallback2 callback);

    /**
     * Takes an int rather than a byte, unlike most single-value setters here.
     */
    void setRetry(int timeoutMs, ResultCallback2 callback);

    void setFlag(byte flightAction, ResultCallback2 callback);
    void setLight(byte enabled, ResultCallback2 callback);
    void setMotor(byte mode, ResultCallback2 callback);
    void setChannel(byte enabled, ResultCallback2 callback);
    /**
     * The callback sits between type and the key and value ints, unlike the other setters, so
     * arguments must follow this order.
     */
    void setRange(byte type, ResultCallback2 callback, int key, int value);

    void setColor(byte value100ths, byte second, byte third, ResultCallback2 callback);
    void setRate(byte brightness, ResultCallback2 callback);

    void requestPower(ResultCallback2 callback);
    void setPair(byte axis, byte value, ResultCallback2 callback);

    void initVoice(VoiceInitParam initParam, ResultCallback2 callback);
    void setPairMode(byte pitch10ths, byte flag, ResultCallback2 callback);

    void setTimeout(byte relayState, ResultCallback2 callback);
    void requestLinks(ResultCallback2 callback);
    void setCount(byte brightness, ResultCallback2 callback);
    void setMask(byte rangeType, byte value, ResultCallback2 callback);

    /**
     * Three same-typed bytes in a row: the compiler cannot catch swapped arguments, so keep the
     * declared order.
     */
    void setTriple(byte mask, byte second, byte third, ResultCallback2 callback);

    void setWindow(int param1, int param2, int param3, ResultCallback2 callback);
}
