package app.playback.view;

import app.callback2.ResultCallback2;

import com.briritor.x8sdk.entity.GpsInfoCmd;

import app.model3.AckAiScrewParam;
import app.model3.AckAiSetGravitationParam;
import app.params.AiMissionParams;
import app.params.CommandListener;
import app.params.CommandPayload;

/**
 * Every result returns through the callback except setGains and sendGpsInfo, which report nothing
 * back.
 */
public interface TelemetryCommands {

    void queryAltitude(ResultCallback2 callback);
    void queryHome(ResultCallback2 callback);
    void queryPosition(ResultCallback2 callback);
    void queryVelocity(ResultCallback2 callback);
    void queryAttitude(ResultCallback2 callback);
    void queryHeading(ResultCallback2 callback);
    void queryBearing(ResultCallback2 callback);
    void queryAirspeed(ResultCallback2 callback);
    void queryCompass(ResultCallback2 callback);
    void queryBatteryLevel(ResultCallback2 callback);
    void queryAirPressure(ResultCallback2 callback);
    void queryTemperatureSensor(ResultCallback2 callback);
    void queryElevation(ResultCallback2 callback);
    void queryDistance(ResultCallback2 callback);
    void queryWind(ResultCallback2 callback);
    void queryAcceleration(ResultCallback2 callback);
    void queryMagnet(ResultCallback2 callback);
    void queryHeight(ResultCallback2 callback);
    void queryPressure(ResultCallback2 callback);
    void queryGroundSpeed(ResultCallback2 callback);

    void queryFlightMode(ResultCallback2 callback);

    void queryTarget(ResultCallback2 callback);
    void queryWaypoint(ResultCallback2 callback);
    void queryMission(ResultCallback2 callback);
    void queryFence(ResultCallback2 callback);
    void queryRoute(ResultCallback2 callback);
    void queryName(ResultCallback2 callback);
    void queryYaw(ResultCallback2 callback);

    void queryRoll(ResultCallback2 callback);
    void queryPitch(ResultCallback2 callback);

    void queryCalibrationState(ResultCallback2 callback);
    void queryGpsInfo(ResultCallback2 callback);
    void queryAttitudeRate(ResultCallback2 callback);
    void queryPid(ResultCallback2 callback);

    void setWaypoint(int param1, int param2, ResultCallback2 callback);
    void setYaw(int yawTenths, ResultCallback2 callback);
    void setThreshold(int threshold, ResultCallback2 callback);
    /**
     * type is a short, which limits it to -32768 to 32767.
     */
    void setName(short type, String name, ResultCallback2 callback);
    /**
     * No callback, so the caller gets no confirmation that the gains were applied.
     */
    void setGains(float gain1, float gain2);
    void setSpeed(int targetSpeed, ResultCallback2 callback);
    /**
     * The callback comes before the delay here, unlike the neighbouring setters.
     */
    void setTimeoutDelay(ResultCallback2 callback, int delay);
    void setLimit(int limit, ResultCallback2 callback);
    void setHeight(int heightCm, ResultCallback2 callback);

    /**
     * Relative and absolute altitude are both ints, so swapping them still compiles.
     */
    void setCoordinates(double latitude, double longitude, int relativeAltitude, int absoluteAltitude, ResultCallback2 callback);

    void setAltitudeLimit(int altitudeMeters, ResultCallback2 callback);
    /**
     * Precision is mixed: coordinates and horizontal speeds are double, while altitude and
     * vertical speed are float.
     */
    void setFullTelemetry(double latitude, double longitude, float absAltMeters,
                          double speedX, double speedY, float speedZ,
                          int seq, ResultCallback2 callback);

    void registerListener(CommandListener listener, ResultCallback2 callback);
    void sendGpsInfo(GpsInfoCmd cmd);
    void setPid(byte pid1, byte pid2, ResultCallback2 callback);
    void setPair(short value, short value2, ResultCallback2 callback);
    void setRate(byte value, byte value2, int time, ResultCallback2 callback);

    /**
     * index and total are shorts, so values above 32767 cannot be expressed.
     */
    void sendMission(short index, short total, byte shootPhoto, byte videoRecord, String missionData, ResultCallback2 callback);
    void sendMissionParams(AiMissionParams params, ResultCallback2 callback);

    void sendTarget(float roi, double target1, double target2, int range, float offset, ResultCallback2 callback);
    void sendScrewParam(AckAiScrewParam params, ResultCallback2 callback);
    void sendGravitationParam(AckAiSetGravitationParam params, ResultCallback2 callback);

    void sendPayload(CommandPayload payload, ResultCallback2 callback);
    void writeData(int bufId, byte[] data, ResultCallback2 callback);
}
