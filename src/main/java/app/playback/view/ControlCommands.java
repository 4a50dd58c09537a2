package app.playback.view;

import app.callback2.ResultCallback2;

import com.briritor.x8sdk.entity.VoiceInitParam;

/**
 * All methods return void, so every result arrives asynchronously through the passed
 * ResultCallback2.
 */
public interface ControlCommands {

    void queryVersion(ResultCallback2 callback);
    void queryBattery(ResultCallback2 callback);
    void queryTemperature(ResultCallback2 callback);

    void queryLink(ResultCallback2 callback);
    void queryGps(ResultCallback2 callback);
    void queryState(ResultCallback2 callback);
    void queryFirmware(ResultCallback2 callback);
    void queryHeartbeat(ResultCallback2 callback);
    void queryMotor(ResultCallback2 callback);

    void queryStatus(ResultCallback2 callback);
    void queryConfig(ResultCallback2 callback);
    void queryCalibration(ResultCallback2 callback);

    void setTimeout(int timeoutMs, ResultCallback2 callback);

    void setAutoMode(byte flightAction, ResultCallback2 callback);
    void setSafety(byte enabled, ResultCallback2 callback);
    void setFlightMode(byte mode, ResultCallback2 callback);
    void setHeadless(byte enabled, ResultCallback2 callback);
    /**
     * The callback sits between type and the key and value pair, so implementers must keep this
     * argument order.
     */
    void setSpeedLimit(byte type, ResultCallback2 callback, int key, int value);

    /**
     * All three are bytes, so any value outside -128 to 127 must be narrowed by the caller first.
     */
    void setOffset(byte value100ths, byte second, byte third, ResultCallback2 callback);
    void setLight(byte brightness, ResultCallback2 callback);

    void calibrate(ResultCallback2 callback);
    void setAxis(byte axis, byte value, ResultCallback2 callback);

    void sendVoiceInit(VoiceInitParam initParam, ResultCallback2 callback);
    void setGimbalAngle(byte pitch10ths, byte flag, ResultCallback2 callback);

    void setRelay(byte relayState, ResultCallback2 callback);
    void resetController(ResultCallback2 callback);
    void setBrightness(byte brightness, ResultCallback2 callback);
    void setRange(byte rangeType, byte value, ResultCallback2 callback);

    void setPosition(byte mask, byte second, byte third, ResultCallback2 callback);

    void setParams(int param1, int param2, int param3, ResultCallback2 callback);
}
