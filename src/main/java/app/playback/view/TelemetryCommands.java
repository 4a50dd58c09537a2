/*
 * Declares flight commands that mostly answer through a ResultCallback2. They cover parameterless
 * sends, single int or short values, coordinate and velocity blocks, commands carrying strings or
 * parameter objects, raw byte blocks, and version or state requests. sendJoystickAxes and
 * sendGpsInfo take no callback, so they report nothing back to the caller. sendEnvelope takes a
 * CommandListener alongside the callback.
 */
package app.playback.view;

import app.callback2.ResultCallback2;

import com.briritor.x8sdk.entity.GpsInfoCmd;

import app.model3.AckAiScrewParam;
import app.model3.AckAiSetGravitationParam;
import app.params.AiMissionParams;
import app.params.CommandListener;
import app.params.CommandPayload;

public interface TelemetryCommands {

    void sendFlightStatusRequest(ResultCallback2 callback);
    void sendModeSwitchA(ResultCallback2 callback);
    void sendPresenterQuery(ResultCallback2 callback);
    void sendModeSwitchB(ResultCallback2 callback);
    void sendInitialise(ResultCallback2 callback);
    void sendModeC(ResultCallback2 callback);
    void sendQueryStatus(ResultCallback2 callback);
    void sendModeD(ResultCallback2 callback);
    void sendPowerCommand(ResultCallback2 callback);
    void sendStop(ResultCallback2 callback);
    void sendCalibrate(ResultCallback2 callback);
    void sendFormat97(ResultCallback2 callback);
    void sendFormat98(ResultCallback2 callback);
    void sendRequestInfo(ResultCallback2 callback);
    void sendReset(ResultCallback2 callback);
    /**
     * Shares its name with SensorCommands.sendAck but takes a ResultCallback2, so a class
     * implementing both gets two overloads.
     */
    void sendAck(ResultCallback2 callback);
    void sendModeE(ResultCallback2 callback);
    void sendModeF(ResultCallback2 callback);
    void sendQueryB(ResultCallback2 callback);
    void sendModeG(ResultCallback2 callback);

    void sendModeH(ResultCallback2 callback);

    void sendQueryC(ResultCallback2 callback);
    void sendQueryD(ResultCallback2 callback);
    void sendModeI(ResultCallback2 callback);
    void sendQueryE(ResultCallback2 callback);
    void sendFormat96(ResultCallback2 callback);
    void sendQueryF(ResultCallback2 callback);
    void sendQueryG(ResultCallback2 callback);

    void sendModeK(ResultCallback2 callback);
    void sendQueryH(ResultCallback2 callback);

    void sendModeJ(ResultCallback2 callback);
    void sendQueryI(ResultCallback2 callback);
    void sendCode80(ResultCallback2 callback);
    void sendQueryJ(ResultCallback2 callback);

    void sendSetValue(int param1, int param2, ResultCallback2 callback);
    void sendIndexedCommand(int yawTenths, ResultCallback2 callback);
    void sendChannelSelect(int threshold, ResultCallback2 callback);
    void sendNamedString(short type, String name, ResultCallback2 callback);
    /**
     * Two floats and no callback, so nothing reports the success or failure of this send.
     */
    void sendJoystickAxes(float gain1, float gain2);
    void sendIntCommand(int targetSpeed, ResultCallback2 callback);
    void sendLevelCommand(ResultCallback2 callback, int delay);
    void sendOptionInt(int limit, ResultCallback2 callback);
    void sendParamInt(int heightCm, ResultCallback2 callback);

    /**
     * Latitude and longitude are doubles and the two altitudes ints; keep the order, since the
     * compiler cannot catch swapped same-typed values.
     */
    void sendCoordinates(double latitude, double longitude, int relativeAltitude, int absoluteAltitude, ResultCallback2 callback);

    void sendIndexCommand(int altitudeMeters, ResultCallback2 callback);
    /**
     * Eight positional values of mixed width come before the callback, and seq is the only int
     * among them.
     */
    void sendLongParams(double latitude, double longitude, float absAltMeters,
                          double speedX, double speedY, float speedZ,
                          int seq, ResultCallback2 callback);

    void sendEnvelope(CommandListener listener, ResultCallback2 callback);
    void sendGpsInfo(GpsInfoCmd cmd);
    void sendBytePair(byte pid1, byte pid2, ResultCallback2 callback);
    void sendPairShort(short value, short value2, ResultCallback2 callback);
    void sendTriple(byte value, byte value2, int time, ResultCallback2 callback);

    void sendNamedParams(short index, short total, byte shootPhoto, byte videoRecord, String missionData, ResultCallback2 callback);
    void sendWrapped(AiMissionParams params, ResultCallback2 callback);

    void sendPositionTelemetry(float roi, double target1, double target2, int range, float offset, ResultCallback2 callback);
    void sendWithGroup(AckAiScrewParam params, ResultCallback2 callback);
    void sendTarget(AckAiSetGravitationParam params, ResultCallback2 callback);

    void sendConfig(CommandPayload payload, ResultCallback2 callback);
    void sendRawBlock(int bufId, byte[] data, ResultCallback2 callback);

    /**
     * module and type are bytes, so callers holding ints must cast, and values above 127 become
     * negative, such as 200 turning into -56.
     */
    void requestVersion(byte module, byte type, ResultCallback2 callback);

    void requestState(ResultCallback2 callback);

    /**
     * Asks the flight controller for the drone's serial number (16/178, answered as AckDeviceSN).
     */
    void requestDeviceSn(ResultCallback2 callback);
}
