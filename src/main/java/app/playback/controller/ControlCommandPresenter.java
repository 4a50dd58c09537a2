/*
 * Turns flight-controller, network and remote-controller requests into commands, sends them and
 * routes the replies. Each send method builds a new command object (FcCommandBuilder,
 * NetworkCommands or RcUpgradeCommands) that holds this presenter and the caller's callback, then
 * passes the built command to sendCommand. sendJoystickAxes and sendGpsInfo pass a null callback
 * instead. Pending replies arrive with pass true and a message, and incoming results arrive with
 * pass false and only a CommandResult. Both go through onCommandCompleted, which picks a
 * base-class handler by classify and type, while notifications and timeouts do nothing here.
 */
package app.playback.controller;

import com.briritor.x8sdk.entity.GpsInfoCmd;

import app.callback2.ResultCallback2;
import app.drone.command.FcCommandBuilder;
import app.drone.command.NetworkCommands;
import app.drone.command.RcUpgradeCommands;
import app.model3.AckAiScrewParam;
import app.model3.AckAiSetGravitationParam;
import app.playback.view.TelemetryCommands;
import app.connection.CommandResult;
import app.params.AiMissionParams;
import app.params.CommandListener;
import app.params.CommandPayload;
import app.message.MessageBase;
import x8.control.base.BaseCommandPresenter;

public class ControlCommandPresenter extends BaseCommandPresenter implements TelemetryCommands {

    public ControlCommandPresenter() {
        // Runs once at construction, before any send method can be used.
        unregisterAllListeners();
    }

    @Override
    public void sendConfig(CommandPayload config, ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .sendFcConfigA(config));
    }

    @Override
    public void sendModeSwitchA(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .sendFcCurrentTime());
    }

    @Override
    public void sendPresenterQuery(ResultCallback2 callback) {
        // The char literal is cast to a byte, so the value sent is 67.
        sendCommand(new FcCommandBuilder(this, callback).setFcByteParamFive((byte) 'C'));
    }

    @Override
    public void sendModeSwitchB(ResultCallback2 callback) {
        // sendModeB and sendModeD differ only in the byte they pass to setFcByteParamFour.
        sendCommand(new FcCommandBuilder(this, callback).setFcByteParamFour((byte) 19));
    }

    @Override
    public void sendInitialise(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback).queryFcStatusO());
    }

    @Override
    public void sendSetValue(int type, int action, ResultCallback2 callback) {
        // action is narrowed to a short, which keeps its low 16 bits: 40000 becomes -25536, while
        // values from 0 to 32767 pass unchanged.
        sendCommand(new FcCommandBuilder(this, callback)
                .queryFcStatusAo(type, (short) action)
        );
    }

    @Override
    public void sendModeC(ResultCallback2 callback) {
        // sendModeC and sendModeF both call setFcIntParamThree and differ only in the int they
        // pass.
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcIntParamThree(0x001D));
    }

    @Override
    public void sendQueryStatus(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .queryFcStatusAd());
    }

    @Override
    public void sendJoystickAxes(float aileron, float elevator) {
        // Built with a null callback, unlike most send methods here; each call carries one aileron
        // and elevator pair.
        sendCommand(new FcCommandBuilder(this, null).setFcFloatPair(aileron,
                elevator));
    }

    @Override
    public void sendIndexedCommand(int cmd, ResultCallback2 callback) {
        // sendIndexedCommand and sendIntCommand both take one int but use different builder
        // methods, setFcSubCommandA and setFcSubCommandB.
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcSubCommandA(cmd));
    }

    @Override
    public void sendGpsInfo(GpsInfoCmd gpsInfo) {
        // Also built with a null callback; the GPS object is handed to the builder as it is.
        sendCommand(new FcCommandBuilder(this, null).sendGpsInfo(gpsInfo));
    }

    @Override
    public void sendModeD(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback).setFcByteParamFour((byte) 0x10));
    }

    @Override
    public void sendPowerCommand(ResultCallback2 callback) {
        // sendPowerCommand and sendQueryE use setFcParamFive and setFcParamSix, and neither takes
        // an argument.
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcParamFive());
    }

    @Override
    public void sendRawBlock(int dataByte, byte[] dataBytes, ResultCallback2 callback) {
        // A null array returns at once, so no command is sent and callback is never called.
        if (dataBytes == null) {
            return;
        }
        // dataByte is narrowed to a short, so only its low 16 bits are kept; 65537 is sent as 1.
        sendCommand(new FcCommandBuilder(this, callback)
                .sendFcRawData((short) dataByte, dataBytes));
    }

    @Override
    public void sendPositionTelemetry(float altitude, double latitude, double longitude, int heading, float verticalSpeed, ResultCallback2 callback) {
        // The values are passed in the order altitude, latitude, longitude, heading,
        // verticalSpeed, whereas sendCoordinates puts latitude first and takes altitude as an int.
        sendCommand(new FcCommandBuilder(this, callback)
                .sendFcLocationTarget(altitude, latitude, longitude, heading, verticalSpeed));
    }

    @Override
    public void sendStop(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .queryFcStatusB());
    }

    @Override
    public void sendLevelCommand(ResultCallback2 callback, int extra) {
        sendCommand(new FcCommandBuilder(this, callback)
                .sendFcEmptyTransmit(extra));
    }

    @Override
    public void sendCalibrate(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .queryFcStatusN());
    }

    @Override
    public void sendFormat97(ResultCallback2 callback) {
        // sendFormat97, sendFormat98 and sendQueryF all call setFcIntParamTwo and differ only in
        // the int argument.
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcIntParamTwo(0x0061));
    }

    @Override
    public void sendChannelSelect(int mode, ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback).setFcMode(mode));
    }

    @Override
    public void sendIntCommand(int cmd, ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcSubCommandB(cmd));
    }

    @Override
    public void sendNamedParams(short wifiChannel, short rcChannel, byte signalPower, byte wifiGroupId, String wifiPassword, ResultCallback2 callback) {
        // Network settings go through NetworkCommands rather than FcCommandBuilder, and all five
        // values are passed in the order given.
        sendCommand(new NetworkCommands(this, callback)
                .setNetworkConfig(wifiChannel, rcChannel, signalPower,
                        wifiGroupId, wifiPassword));
    }

    @Override
    public void sendFormat98(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcIntParamTwo(0x0062));
    }

    @Override
    public void sendRequestInfo(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .queryNfzInfo());
    }

    @Override
    public void sendReset(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .queryFcStatusL());
    }

    @Override
    public void sendNamedString(short wifiChannel, String fcid, ResultCallback2 callback) {
        sendCommand(new NetworkCommands(this, callback)
                .setNetworkName(wifiChannel, fcid));
    }

    @Override
    public void sendWithGroup(AckAiScrewParam date, ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcDateInfo(date));
    }

    @Override
    public void sendAck(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .queryFcStatusAm());
    }

    @Override
    public void sendWrapped(AiMissionParams dataByte, ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .sendFcLocationConfig(dataByte));
    }

    @Override
    public void sendModeE(ResultCallback2 callback) {
        // sendModeE and sendFormat96 both call setFcByteParam and differ only in the byte.
        sendCommand(new FcCommandBuilder(this, callback).setFcByteParam((byte) 0x18));
    }

    @Override
    public void sendModeF(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcIntParamThree(0x001A));
    }

    @Override
    public void sendOptionInt(int index, ResultCallback2 callback) {
        // The first argument is fixed at 70; only index changes between calls.
        sendCommand(new FcCommandBuilder(this, callback)
                .queryFcStatusAp((byte) 70, index));
    }

    @Override
    public void sendCoordinates(double latitude, double longitude, int altitude, int index, ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .sendFcLocation(latitude, longitude, altitude, index));
    }

    @Override
    public void sendEnvelope(CommandListener config, ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .sendFcConfigC(config));
    }

    @Override
    public void sendTarget(AckAiSetGravitationParam date, ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback).setFcDateTime(date));
    }

    @Override
    public void sendQueryB(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcFlagNine());
    }

    @Override
    public void sendModeG(ResultCallback2 callback) {
        // sendModeG, sendModeH and sendModeI differ only in the byte they give to
        // setFcByteParamThree.
        sendCommand(new FcCommandBuilder(this, callback).setFcByteParamThree((byte) 51));
    }

    @Override
    public void sendModeH(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback).setFcByteParamThree((byte) 48));
    }

    @Override
    public void sendQueryC(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .queryFcStatusAa());
    }

    @Override
    public void sendQueryD(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .queryFcStatusAn());
    }

    @Override
    public void sendModeI(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback).setFcByteParamThree((byte) 53));
    }

    @Override
    public void sendQueryE(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcParamSix());
    }

    @Override
    public void sendQueryF(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcIntParamTwo(0x0060));
    }

    @Override
    public void sendQueryG(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcFlagThree());
    }

    @Override
    public void sendModeK(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcFlagFourB());
    }

    @Override
    public void sendParamInt(int index, ResultCallback2 callback) {
        // The leading byte is fixed at 0x48, and index is passed through unchanged.
        sendCommand(new FcCommandBuilder(this, callback).setFcByteIntParam((byte) 0x48, index));
    }

    @Override
    public void sendQueryH(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .sendFcTimeConfig());
    }

    @Override
    public void sendLongParams(double param1, double param2, float param3, double param4, double param5, float param6, int param7, ResultCallback2 callback) {
        // The first argument is always 0x44, and the seven caller values follow it in the order of
        // the parameter list.
        sendCommand(new FcCommandBuilder(this, callback)
                .sendFcFullTarget(0x44, param1, param2, param3, param4, param5, param6, param7));
    }

    @Override
    public void sendIndexCommand(int cmd, ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .queryFcStatusAb(cmd));
    }

    @Override
    public void sendModeJ(ResultCallback2 callback) {
        // sendPresenterQuery and sendModeJ both call setFcByteParamFive and differ only in the
        // byte.
        sendCommand(new FcCommandBuilder(this, callback).setFcByteParamFive((byte) 0x40));
    }

    @Override
    public void sendPairShort(short wifiChannel, short rcChannel, ResultCallback2 callback) {
        // Sends only the two channel values through NetworkCommands, without the power, group id
        // or password that sendNamedParams sends.
        sendCommand(new NetworkCommands(this, callback)
                .setNetworkPair(wifiChannel, rcChannel));
    }

    @Override
    public void sendQueryI(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcFlagEleven());
    }

    /**
     * sendCode80 alone uses setFcIntParam, which is separate from setFcIntParamTwo and
     * setFcIntParamThree.
     */
    @Override
    public void sendCode80(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .setFcIntParam(0x0050));
    }

    @Override
    public void sendQueryJ(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback)
                .createEmptyCommand());
    }

    @Override
    public void requestVersion(byte module, byte type, ResultCallback2 callback) {
        // module and type are bytes, so a caller holding ints must narrow them first, which keeps
        // only the low 8 bits.
        sendCommand(new FcCommandBuilder(this, callback).queryVersion(module, type));
    }

    /**
     * Asks the repeater for its heartbeat, which DevicePoller waits for.
     */
    @Override
    public void requestState(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback).queryRepeaterRc());
    }

    @Override
    public void requestDeviceSn(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback).queryDeviceSn());
    }

    @Override
    public void sendFlightStatusRequest(ResultCallback2 callback) {
        // Goes through RcUpgradeCommands rather than the flight-controller builder, as do
        // sendBytePair and sendTriple.
        sendCommand(new RcUpgradeCommands(this, callback).queryStatus());
    }

    @Override
    protected void onCommandCompleted(boolean pass, int classify, int type, MessageBase messageBase, CommandResult errorInfo) {
        // Routing by classify works as follows. Classify 0x03 uses the toast handlers, with the
        // alternate one only for type 0x67. Classify 0x10 reacts only to types 0xB1 and 0xB2, and
        // every type under 0x11 uses the checked error-code handler. Classify 0x15 goes to
        // handleAckWithResult, and any other classify, or any other type under 0x10, gets no
        // handling here.
        if (classify == 0x03) {
            if (type == 0x67) {
                handleErrorWithToastAlt(pass, messageBase, errorInfo);
            } else if (type == 0x24) {
                handleErrorWithToast(pass, messageBase, errorInfo);
            } else {
                handleErrorWithToast(pass, messageBase, errorInfo);
            }
        } else if (classify == 0x10) {
            if (0xB1 == type) {
                handleErrorCodeChecked(pass, messageBase, errorInfo);
            } else if (0xB2 == type) {
                handleErrorCodeChecked(pass, messageBase, errorInfo);
            }
        } else if (classify == 0x11) {
            handleErrorCodeChecked(pass, messageBase, errorInfo);
        } else if (classify == 0x15) {
            handleAckWithResult(pass, messageBase, errorInfo);
        }
    }

    @Override
    public void deliverPending(int classify, int type, MessageBase messageBase) {
        // Replies arrive on this path with pass true and no error object.
        onCommandCompleted(true, classify, type, messageBase, null);
    }

    /**
     * Left empty, so timed-out commands get no handling in this presenter.
     */
    @Override
    public void onCommandTimeout(int classify, int type, CommandResult command) {
    }

    @Override
    public void deliverIncoming(int classify, int type, CommandResult command) {
        // The message is null on this path, so each handler sees pass false and only the error
        // CommandResult.
        onCommandCompleted(false, classify, type, null, command);
    }

    /**
     * Left empty, so notifications are not routed into onCommandCompleted here, unlike pending and
     * incoming replies.
     */
    @Override
    public void onNotify(int classify, int type, MessageBase messageBase) {
    }

    @Override
    public void sendBytePair(byte cmd, byte payload, ResultCallback2 callback) {
        sendCommand(new RcUpgradeCommands(this, callback).setBytePair(cmd, payload));
    }

    @Override
    public void sendFormat96(ResultCallback2 callback) {
        sendCommand(new FcCommandBuilder(this, callback).setFcByteParam((byte) 0x15));
    }

    @Override
    public void sendTriple(byte cmd, byte payload, int extra, ResultCallback2 callback) {
        sendCommand(new RcUpgradeCommands(this, callback).setByteTriple(cmd, payload, extra));
    }

}
