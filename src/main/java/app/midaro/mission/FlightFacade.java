/*
 * Forwards telemetry and flight commands, with their arguments unchanged and in the same order, to
 * a ControlCommandPresenter created along with the facade, so callers can hold one object behind
 * the TelemetryCommands interface. getInstance hands out one shared instance, but the constructor
 * is public and every new FlightFacade gets its own presenter, so init must be called on the
 * instance actually used. Replies come back only through the ResultCallback2 given to each call,
 * and the delegate is the only state kept. Two methods do more than plain forwarding:
 * requestRemoteInfo goes through this class's own sendRequestInfo, and requestFirmware goes to
 * ControlCommands.
 */
package app.midaro.mission;

import android.content.Context;

import app.model3.AckAiScrewParam;
import app.model3.AckAiSetGravitationParam;
import app.playback.controller.ControlCommandPresenter;
import app.playback.view.TelemetryCommands;
import app.callback2.ResultCallback2;
import com.briritor.x8sdk.entity.GpsInfoCmd;
import app.params.AiMissionParams;
import app.params.CommandListener;
import app.params.CommandPayload;

public class FlightFacade implements TelemetryCommands {

    public static FlightFacade getInstance() {
        return Holder.instance;
    }

    /**
     * The holder class is loaded, and the instance built, on the first call to getInstance; JVM
     * class initialisation runs once and is thread-safe, so no locking is needed.
     */
    private static class Holder {
        static FlightFacade instance = new FlightFacade();
    }

    /**
     * Declared as the interface, but the constructor assigns a ControlCommandPresenter and nothing
     * reassigns it, which is what lets init cast it back.
     */
    private TelemetryCommands delegate;

    public FlightFacade() {
        // Each facade creates its own presenter, so a context given to one facade's init is set
        // only on that facade's presenter.
        delegate = new ControlCommandPresenter();
    }

    @Override
public void sendConfig(CommandPayload payload, ResultCallback2 callback) {
        delegate.sendConfig(payload,callback);
    }

    @Override
public void sendFlightStatusRequest(ResultCallback2 callback) {
        delegate.sendFlightStatusRequest(callback);
    }

    @Override
public void sendModeSwitchA(ResultCallback2 callback) {
        delegate.sendModeSwitchA(callback);
    }

    @Override
    public void sendPresenterQuery(ResultCallback2 callback) {
        delegate.sendPresenterQuery(callback);
    }

    @Override
public void sendModeSwitchB(ResultCallback2 callback) {
        delegate.sendModeSwitchB(callback);
    }

    @Override
public void sendInitialise(ResultCallback2 callback) {
        delegate.sendInitialise(callback);
    }

    @Override
public void sendSetValue(int begin, int end, ResultCallback2 callback) {
        delegate.sendSetValue(begin,end,callback);
    }

    @Override
public void sendModeC(ResultCallback2 callback) {
        delegate.sendModeC(callback);
    }

    @Override
public void sendQueryStatus(ResultCallback2 callback) {
        delegate.sendQueryStatus(callback);
    }

    /**
     * Takes no callback, so nothing reports back through this facade for joystick input.
     */
    @Override
    public void sendJoystickAxes(float x, float y) {
        delegate.sendJoystickAxes(x,y);
    }

    @Override
public void sendIndexedCommand(int index, ResultCallback2 callback) {
        delegate.sendIndexedCommand(index,callback);
    }

    /**
     * Also takes no callback; the GPS command is handed on and nothing comes back through this
     * facade.
     */
    @Override
    public void sendGpsInfo(GpsInfoCmd cmd) {
        delegate.sendGpsInfo(cmd);
    }

    @Override
public void sendModeD(ResultCallback2 callback) {
        delegate.sendModeD(callback);
    }

    @Override
public void sendPowerCommand(ResultCallback2 callback) {
        delegate.sendPowerCommand(callback);
    }

    /**
     * length and buffer go through as a pair, and nothing here compares length with buffer.length.
     */
    @Override
public void sendRawBlock(int length, byte[] buffer, ResultCallback2 callback) {
        delegate.sendRawBlock(length, buffer, callback);
    }

    /**
     * Altitude comes first, then latitude and longitude; swapping the two doubles still compiles,
     * so the order must be kept by hand.
     */
    @Override
public void sendPositionTelemetry(float altitude, double latitude, double longitude, int power, float rotation, ResultCallback2 callback) {
        delegate.sendPositionTelemetry(altitude,latitude,longitude,power,rotation,callback);
    }

    @Override
    public void sendStop(ResultCallback2 callback) {
        delegate.sendStop(callback);
    }

    /**
     * Unlike most methods here, the callback comes first and the count second.
     */
    @Override
public void sendLevelCommand(ResultCallback2 callback, int count) {
        delegate.sendLevelCommand(callback, count);
    }

    @Override
public void sendCalibrate(ResultCallback2 callback) {
        delegate.sendCalibrate(callback);
    }

    @Override
public void sendFormat97(ResultCallback2 callback) {
        delegate.sendFormat97(callback);
    }

    @Override
    public void sendChannelSelect(int channel, ResultCallback2 callback) {
        delegate.sendChannelSelect(channel, callback);
    }

    @Override
public void sendIntCommand(int value, ResultCallback2 callback) {
        delegate.sendIntCommand(value, callback);
    }

    /**
     * version and count are shorts, and mode and quality are bytes, so an int argument needs an
     * explicit cast at the call site.
     */
    @Override
    public void sendNamedParams(short version, short count, byte mode, byte quality, String client, ResultCallback2 callback) {
        delegate.sendNamedParams(version, count, mode, quality, client, callback);
    }

    @Override
public void sendFormat98(ResultCallback2 callback) {
        delegate.sendFormat98(callback);
    }

    @Override
public void sendRequestInfo(ResultCallback2 callback) {
        delegate.sendRequestInfo(callback);
    }

    @Override
public void sendReset(ResultCallback2 callback) {
        delegate.sendReset(callback);
    }

    @Override
public void sendNamedString(short flag, String text, ResultCallback2 callback) {
        delegate.sendNamedString(flag,text,callback);
    }

    @Override
    public void sendWithGroup(AckAiScrewParam body, ResultCallback2 callback) {
        delegate.sendWithGroup(body,callback);
    }

    /**
     * Reaches setContext through the concrete presenter type. Only this instance's presenter gets
     * the context, so a separately constructed facade needs its own init call, apart from the one
     * made on getInstance.
     */
    public void init(Context context) {
        ControlCommandPresenter presenter = (ControlCommandPresenter) this.delegate;
        presenter.setContext(context);
    }

    @Override
public void sendAck(ResultCallback2 callback) {
        delegate.sendAck(callback);
    }

    @Override
public void sendWrapped(AiMissionParams wrapper, ResultCallback2 callback) {
        delegate.sendWrapped(wrapper,callback);
    }

    @Override
public void sendModeE(ResultCallback2 callback) {
        delegate.sendModeE(callback);
    }

    @Override
public void sendModeF(ResultCallback2 callback) {
        delegate.sendModeF(callback);
    }

    @Override
public void sendOptionInt(int value, ResultCallback2 callback) {
        delegate.sendOptionInt(value,callback);
    }

    /**
     * Here the altitude and satellite count are ints, unlike the float altitude of
     * sendPositionTelemetry.
     */
    @Override
public void sendCoordinates(double lat, double lon, int alt, int sats, ResultCallback2 callback) {
        delegate.sendCoordinates(lat,lon,alt,sats,callback);
    }

    @Override
public void sendEnvelope(CommandListener inner, ResultCallback2 callback) {
        delegate.sendEnvelope(inner,callback);
    }

    @Override
public void sendTarget(AckAiSetGravitationParam params, ResultCallback2 callback) {
        delegate.sendTarget(params,callback);
    }

    @Override
    public void sendQueryB(ResultCallback2 callback) {
        delegate.sendQueryB(callback);
    }

    @Override
    public void sendModeG(ResultCallback2 callback) {
        delegate.sendModeG(callback);
    }

    @Override
    public void sendModeH(ResultCallback2 callback) {
        delegate.sendModeH(callback);
    }

    @Override
    public void sendQueryC(ResultCallback2 callback) {
        delegate.sendQueryC(callback);
    }

    @Override
    public void sendQueryD(ResultCallback2 callback) {
        delegate.sendQueryD(callback);
    }

    @Override
    public void sendModeI(ResultCallback2 callback) {
        delegate.sendModeI(callback);
    }

    @Override
    public void sendQueryE(ResultCallback2 callback) {
        delegate.sendQueryE(callback);
    }

    @Override
    public void sendBytePair(byte b1, byte b2, ResultCallback2 callback) {
        delegate.sendBytePair( b1,  b2,  callback);
    }

    @Override
    public void sendFormat96(ResultCallback2 callback) {
        delegate.sendFormat96(callback);
    }

    @Override
    public void sendQueryF(ResultCallback2 callback) {
        delegate.sendQueryF(callback);
    }

    @Override
    public void sendQueryG(ResultCallback2 callback) {
        delegate.sendQueryG(callback);
    }

    @Override
    public void sendModeK(ResultCallback2 callback) {
        delegate.sendModeK(callback);
    }

    @Override
    public void sendParamInt(int id, ResultCallback2 callback) {
        delegate.sendParamInt( id,  callback);
    }

    @Override
    public void sendQueryH(ResultCallback2 callback) {
        delegate.sendQueryH(callback);
    }

    /**
     * The compiler catches only some mistakes in the order of these seven values: a float passed
     * into a double slot, such as homeAlt in azimuth's place, widens without complaint.
     */
    @Override
    public void sendLongParams(double homeLat, double homeLon, float homeAlt, double azimuth, double speed, float zspeed, int mode, ResultCallback2 callback) {
        delegate.sendLongParams( homeLat,  homeLon,  homeAlt,  azimuth,  speed,  zspeed,  mode,  callback);
    }

    @Override
    public void sendIndexCommand(int id, ResultCallback2 callback) {
        delegate.sendIndexCommand( id,  callback);
    }

    @Override
    public void sendModeJ(ResultCallback2 callback) {
        delegate.sendModeJ(callback);
    }

    @Override
    public void sendTriple(byte b1, byte b2, int id, ResultCallback2 callback) {
        delegate.sendTriple( b1,  b2,  id,  callback);
    }

    @Override
    public void sendPairShort(short b1, short b2, ResultCallback2 callback) {
        delegate.sendPairShort( b1,  b2,  callback);
    }

    @Override
    public void sendQueryI(ResultCallback2 callback) {
        delegate.sendQueryI(callback);
    }

    @Override
    public void sendCode80(ResultCallback2 callback) {
        delegate.sendCode80(callback);
    }

    @Override
    public void sendQueryJ(ResultCallback2 callback) {
        delegate.sendQueryJ(callback);
    }



    @Override
    public void requestVersion(byte module, byte type, ResultCallback2 callback) {
        delegate.requestVersion(module, type, callback);
    }

    @Override
    public void requestState(ResultCallback2 callback) {
        delegate.requestState(callback);
    }

    public void requestDeviceSn(ResultCallback2 callback) {
        delegate.requestDeviceSn(callback);
    }

    public void requestRemoteInfo(ResultCallback2 callback) {
        // Goes through this class's sendRequestInfo rather than straight to the delegate, so both
        // names send the same request and a change to sendRequestInfo applies to both.
        sendRequestInfo(callback);
    }

    /** The camera's FPV info (2/115), asked for on connect before the FPV size is set. */
    public void requestFirmware(ResultCallback2 callback) {
        // Handled by the ControlCommands singleton, not by this facade's presenter, so init on
        // this facade has no bearing on it.
        ControlCommands.getInstance().queryFpvInfo(callback);
    }
}
