/*
 * Builds the command packets that the ground station sends to the drone's flight controller,
 * remote controller, repeater, gimbal and other modules. Each public method except
 * createEmptyCommand starts from buildCommand or buildRetryCommand. These fill the frame header
 * (source is the ground station, destination is a module ordinal, sequence comes from the base
 * builder) and attach the connection and response callback held since construction. The method
 * then writes a payload, calls pack(), and returns the packet without sending it. Most payloads
 * begin with a group byte and a message id, followed by two zero bytes and then the fields.
 * Multi-byte integers split by hand go low byte first. A few builders change the timeout or resend
 * count after pack, as packet settings outside the encoded bytes.
 */
package app.drone.command;

import android.util.Log;

import app.checksum.HexUtils;
import app.callback2.ResultCallback2;
import app.model3.AckAiScrewParam;
import app.model3.AckAiSetGravitationParam;
import app.util.ByteUtil;
import app.util.CalendarUtil;

import com.briritor.x8sdk.entity.GpsInfoCmd;

import app.connection.CommandResult;
import app.connection.Connection;
import app.params.AiMissionParams;
import app.params.CommandListener;
import app.params.CommandPayload;
import protocol.frame.CommandFrame;

import java.util.Calendar;

/**
 * Adds no state of its own beyond one connection and one response callback. Both are stamped onto
 * each packet made through the two header helpers, so builders can be called in any order and do
 * not affect one another.
 */
public class FcCommandBuilder extends BaseCommandBuilder {

    /**
     * Attached to every framed packet so that the packet carries its link. It is set once in the
     * constructor and never replaced here.
     */
    private Connection connection;
    /**
     * Set as the callback on every framed packet, so one listener receives the results of all
     * commands built by this instance.
     */
    private ResultCallback2 responseListener;

    /**
     * Neither argument is checked here; a null is simply copied onto each packet that the helpers
     * build.
     */
    public FcCommandBuilder(Connection connection, ResultCallback2 listener) {
        this.connection = connection;
        this.responseListener = listener;
    }

    /**
     * Header for an ordinary command: retry count 1, flags 0, source the ground station,
     * destination the caller's module byte (a ModuleType ordinal at every call site here). The
     * sequence is read from the base builder and never changed in this class. The packet leaves
     * here without a payload; callers set one and then pack.
     */
    private CommandPacket buildCommand(byte destModule) {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setRetryCount((byte) 1);
        frame.getHeader().setFlags((byte) 0);
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getHeader().setDestModule(destModule);
        frame.getHeader().setSequence(sequence);

        CommandPacket packet = new CommandPacket(frame);
        packet.setConnection(connection);
        packet.setCallback(responseListener);
        return packet;
    }

    /**
     * Same header as buildCommand except that the caller picks the retry count, and the packet's
     * resend count starts at 0. Every caller here passes 0: sendGpsInfo, setFcFloatPair,
     * sendFcCurrentTime and startFcCalibration.
     */
    private CommandPacket buildRetryCommand(byte destModule, int retryCount) {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setRetryCount((byte) retryCount);
        frame.getHeader().setFlags((byte) 0);
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getHeader().setDestModule(destModule);
        frame.getHeader().setSequence(sequence);

        CommandPacket packet = new CommandPacket(frame);
        packet.setConnection(connection);
        packet.setCallback(responseListener);
        // Starts the packet with no resends. startFcCalibration later raises this to 10, while
        // sendGpsInfo and setFcFloatPair set 0 again after pack.
        packet.setResendCount(0);
        return packet;
    }

    /**
     * Asks a module for its version (group 16, message 177); type names the device asked, in the
     * header's device id too, which the reply echoes (the dispatcher matches vision replies only
     * when it is not 0).
     */
    public CommandPacket queryVersion(byte module, byte type) {
        CommandPacket packet = buildCommand(module);
        packet.getFrame().getHeader().setDeviceId(type);
        packet.setPayload(new byte[]{16, (byte) 177, 0, 0, type});
        packet.pack();
        return packet;
    }

    /**
     * Asks the flight controller for the drone's serial number (group 16, message 178).
     */
    public CommandPacket queryDeviceSn() {
        // Four bytes with no fields: the group, the message id and the two zero bytes are enough
        // to ask for the serial number.
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{16, (byte) 178, 0, 0});
        packet.pack();
        return packet;
    }

    /**
     * Group 14, message 5, addressed to the repeater RC module rather than the flight controller,
     * with no fields.
     */
    public CommandPacket queryRepeaterRc() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_REPEATER_RC.ordinal());
        packet.setPayload(new byte[]{14, 5, 0, 0});
        packet.pack();
        return packet;
    }

    /**
     * Message 4/3 with two single-byte fields. Each int keeps only its low 8 bits, so a paramA of
     * 260 goes out as 4.
     */
    public CommandPacket setFcParamPair(int paramA, int paramB) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[6];
        payload[0] = 4;
        payload[1] = 3;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) paramA;
        payload[5] = (byte) paramB;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusB() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // The route's stop: the end of the AI mode (3/80), as the other run-time panels' exits send it.
        packet.setPayload(new byte[]{3, 80, 0, 0});
        packet.pack();
        return packet;
    }

    /**
     * Picks the message id from mode: 1 sends 4/43 and 0 sends 4/44. Any other mode leaves byte 1
     * at its zero default, so the frame carries message id 0. Byte 4 of the five-byte payload is
     * never written and goes out as 0.
     */
    public CommandResult setFcSwitch(int mode) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[5];
        payload[0] = 4;
        if (mode == 1) {
            payload[1] = 43;
        } else if (mode == 0) {
            payload[1] = 44;
        }
        payload[2] = 0;
        payload[3] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcByIndex(int index) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // The IMU readings of sensor 'index', 12/7, answered as AckGetIMUInfo.
        packet.setPayload(new byte[]{12, 7, 0, 0, (byte) index});
        packet.pack();
        return packet;
    }

    public CommandResult queryFcStatusC() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // The brake sensitivity (set with 4/35), 4/36, answered as AckGetSensitivity.
        packet.setPayload(new byte[]{4, 36, 0, 0});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusD() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // The chirp (find-drone beep) state, 4/60, answered as AckChirpState.
        packet.setPayload(new byte[]{4, 60, 0, 0});
        packet.pack();
        return packet;
    }

    public CommandResult queryFcStatusE() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // The lost-link action (set with 4/12), 4/13, answered as AckGetLostAction.
        packet.setPayload(new byte[]{4, 13, 0, 0});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusF() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // The low-power thresholds and actions (set with 4/24), 4/23, answered as AckGetLowPowerOpt.
        packet.setPayload(new byte[]{4, 23, 0, 0});
        packet.pack();
        return packet;
    }

    /**
     * Same choice as setFcSwitch, on ids 41 (mode 1) and 42 (mode 0), but with a four-byte
     * payload. A mode other than 0 or 1 again leaves message id 0.
     */
    public CommandResult setFcMode(int mode) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 4;
        if (mode == 1) {
            payload[1] = 41;
        } else if (mode == 0) {
            payload[1] = 42;
        }
        payload[2] = 0;
        payload[3] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusG() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryRepeaterRcByte(byte id) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_REPEATER_RC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryNfzInfo() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_NFZ.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Message 4/5: byte 4 names which parameter is set, and bytes 5 to 8 hold the float in the
     * byte order that ByteUtil.floatToBytes returns. The copy length is taken from the returned
     * array, which the nine-byte payload must hold after the level byte.
     */
    public CommandPacket setFcFloatParam(byte level, float value) {
        // The value is logged at info level under the FcParam tag before any packet is built.
        Log.i("FcParam", "paramData:" + value);
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[9];
        payload[0] = 4;
        payload[1] = 5;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = level;
        byte[] valueBytes = ByteUtil.floatToBytes(value);
        System.arraycopy(valueBytes, 0, payload, 5, valueBytes.length);
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusH() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Group 1, message 12, with two single-byte fields. Values outside 0 to 255 keep only their
     * low byte.
     */
    public CommandResult setFcParamTwo(int paramA, int paramB) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[6];
        payload[0] = 1;
        payload[1] = 12;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) paramA;
        payload[5] = (byte) paramB;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusI() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Stick EXP message 4/25 with mask 3 (roll 1 plus pitch 2, in the mask layout described at
     * queryFcStatusT). paramA fills the roll slot at byte 5 and paramB the pitch slot at byte 6;
     * the yaw and throttle slots stay 0.
     */
    public CommandPacket setFcParamThree(int paramA, int paramB) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[9];
        payload[0] = 4;
        payload[1] = 25;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = 3;
        payload[5] = (byte) paramA;
        payload[6] = (byte) paramB;
        payload[7] = 0;
        payload[8] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusJ() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Sends a position fix as message 8/5 in 32 bytes. Longitude sits at 4 to 11 and latitude at
     * 12 to 19 as doubles, altitude as a float at 20 to 23, and horizontal and vertical accuracy
     * as one byte each at 24 and 25. Speed follows as a float at 26 to 29, then bearing as two
     * bytes at 30 to 31.
     */
    public CommandPacket sendGpsInfo(GpsInfoCmd gpsInfo) {
        // Header retry count 0 instead of the 1 that buildCommand uses, as for the other
        // unacknowledged stream, setFcFloatPair.
        CommandPacket packet = buildRetryCommand((byte) ModuleType.MODULE_FC.ordinal(), 0);
        byte[] payload = new byte[32];
        payload[0] = (byte) 8;
        payload[1] = (byte) 5;
        payload[2] = (byte) 0;
        payload[3] = (byte) 0;
        System.arraycopy(HexUtils.doubleToBytes(gpsInfo.mLongitude), 0, payload, 4, 8);
        System.arraycopy(HexUtils.doubleToBytes(gpsInfo.mLatitude), 0, payload, 12, 8);
        System.arraycopy(ByteUtil.floatToBytes(gpsInfo.mAltitude), 0, payload, 20, 4);
        payload[24] = (byte) gpsInfo.mHorizontalAccuracyMeters;
        payload[25] = (byte) gpsInfo.mVerticalAccuracyMeters;
        System.arraycopy(ByteUtil.floatToBytes(gpsInfo.mSpeed), 0, payload, 26, 4);
        // Bearing is split low byte first: 300 becomes 0x2C then 0x01, and any bits above the 16th
        // are dropped.
        payload[30] = (byte) (gpsInfo.mBearing >> 0);
        payload[31] = (byte) (gpsInfo.mBearing >> 8);
        // No ack is awaited for this frame. The resend count is zeroed again after pack, so a fix
        // is not repeated by the packet itself.
        packet.setNeedAck(false);
        packet.setPayload(payload);
        packet.pack();
        packet.setResendCount(0);
        return packet;
    }

    public CommandPacket queryFcStatusK() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // The return height (set with 4/8), 4/9, answered as AckFloatValue.
        packet.setPayload(new byte[]{4, 9, 0, 0});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusL() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // The point-to-point target, 3/104: the reply its caller reads (AckGeoPosition).
        packet.setPayload(new byte[]{3, 104, 0, 0});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusM() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Writes message 3/116 from an AckAiSetGravitationParam. Rotate direction, rotate speed,
     * horizontal distance, rise height, ellipse incline, eccentric wheel and auto video go out one
     * byte each at 4 to 10, and wider values keep only their low byte.
     */
    public CommandPacket setFcDateTime(AckAiSetGravitationParam config) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[11];
        payload[0] = 3;
        payload[1] = 116;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) config.getRotateDirection();
        payload[5] = (byte) config.getRotateSpeed();
        payload[6] = (byte) config.getHorizontalDistance();
        payload[7] = (byte) config.getRiseHeight();
        payload[8] = (byte) config.getEllipseInclinal();
        payload[9] = (byte) config.getEccentricWheel();
        payload[10] = (byte) config.getAutoVideo();
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusN() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusO() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusP() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Message 3/90 in 32 bytes: yaw behaviour at byte 4 and three zero pad bytes, then distance
     * and home altitude as floats at 8 and 12. Home longitude follows at 16 and home latitude at
     * 24. The arguments come as altitude, latitude, longitude, but the wire order puts longitude
     * first, and swapped doubles would not be caught by the types.
     */
    public CommandResult sendFcLocationTarget(float homeAlt, double homeLat, double homeLon, int yawBehavior, float distance) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[32];
        payload[0] = 3;
        payload[1] = 90;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) yawBehavior;
        payload[5] = 0;
        payload[6] = 0;
        payload[7] = 0;
        System.arraycopy(ByteUtil.floatToBytes(distance), 0, payload, 8, 4);
        System.arraycopy(ByteUtil.floatToBytes(homeAlt), 0, payload, 12, 4);
        System.arraycopy(HexUtils.doubleToBytes(homeLon), 0, payload, 16, 8);
        System.arraycopy(HexUtils.doubleToBytes(homeLat), 0, payload, 24, 8);
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Message 4/4 with a five-byte payload whose only field, byte 4, is always 0.
     */
    public CommandPacket setFcFlagFour() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[5];
        payload[0] = 4;
        payload[1] = 4;
        payload[2] = 0;
        payload[3] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusQ(int mode) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusR() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusS(int instance) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * The caller's byte becomes the message id in group 3, and no fields follow. For the same
     * value, setFcByteParamTwo, Three, Four and Five produce these same four bytes.
     */
    public CommandPacket setFcByteParam(byte value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = value;
        payload[2] = 0;
        payload[3] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusT(byte id) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // Stick EXP, 4/25: a mask of the values sent (1 roll, 2 pitch, 4 yaw, 8 throttle, the
        // order AckGetSensitivity reads them back in with 4/26), then the four; here the throttle.
        packet.setPayload(new byte[]{4, 25, 0, 0, 8, 0, 0, 0, id});
        packet.pack();
        return packet;
    }

    public CommandPacket queryRcByMode(int mode) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_RC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Low-power settings message 4/24, which queryFcStatusF's 4/23 reads back. Four single-byte
     * fields sit at bytes 4 to 7 in argument order.
     */
    public CommandPacket setFcParamFour(int paramA, int paramB, int paramC, int paramD) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[8];
        payload[0] = 4;
        payload[1] = 24;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) paramA;
        payload[5] = (byte) paramB;
        payload[6] = (byte) paramC;
        payload[7] = (byte) paramD;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Message 21/0x80 carrying the date and time from CalendarUtil. The first two bytes of
     * ByteUtil.intToBytes(year) go at 4 and 5, then month, day, hour, minute and second one byte
     * each, and a zero byte at 11. The year's byte order is whatever intToBytes yields, whereas
     * sendFcCurrentTime splits the year itself, low byte first.
     */
    public CommandPacket sendFcTimeConfig() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[12];
        payload[0] = 21;
        // As a signed Java byte, -128 is 0x80.
        payload[1] = -128;
        payload[2] = 0;
        payload[3] = 0;
        byte[] yearBytes = ByteUtil.intToBytes(CalendarUtil.getCurrentYear());
        payload[4] = yearBytes[0];
        payload[5] = yearBytes[1];
        payload[6] = (byte) CalendarUtil.getCurrentMonth();
        payload[7] = (byte) CalendarUtil.getCurrentDay();
        payload[8] = (byte) CalendarUtil.getCurrentHour();
        payload[9] = (byte) CalendarUtil.getCurrentMinute();
        payload[10] = (byte) CalendarUtil.getCurrentSecond();
        payload[11] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusU(byte code) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusV() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket setFcByteParamTwo(byte value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = value;
        payload[2] = 0;
        payload[3] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Bypasses both header helpers. No frame, connection or callback is set here, and the raw
     * bytes come straight from buildRaw with an empty body and the code 0x85.
     */
    public CommandPacket createEmptyCommand() {
        CommandPacket packet = new CommandPacket();
        packet.setRawData(packet.buildRaw(new byte[0], 0x85));
        return packet;
    }

    public CommandPacket queryFcStatusW(int code) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // Yaw sensitivity, in the attitude message 4/37 (mask 4, as 4/25), read back with 4/38.
        packet.setPayload(new byte[]{4, 37, 0, 0, 4, 0, 0, (byte) code, 0});
        packet.pack();
        return packet;
    }

    /**
     * An enable of 1 sends 4/51, and every other value, 0 or not, sends 4/52. Unlike setFcMode, no
     * input yields message id 0.
     */
    public CommandPacket setFcToggle51(int enable) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 4;
        if (enable == 1) {
            payload[1] = 51;
        } else {
            payload[1] = 52;
        }
        payload[2] = 0;
        payload[3] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusX(byte instance) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Message 3/56 with no fields; bytes 2 and 3 stay at their zero defaults. A timeout of 100 is
     * set after pack, as a packet setting rather than an encoded byte.
     */
    public CommandPacket setFcParamFive() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = 56;
        packet.setPayload(payload);
        packet.pack();
        packet.setTimeout(100);
        return packet;
    }

    /**
     * Message 4/18 with a 16-bit value at bytes 4 and 5, in the byte order that
     * ByteUtil.shortToBytes returns.
     */
    public CommandPacket setFcShortParam(short value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[6];
        payload[0] = 4;
        payload[1] = 18;
        payload[2] = 0;
        payload[3] = 0;
        byte[] valueBytes = ByteUtil.shortToBytes(value);
        System.arraycopy(valueBytes, 0, payload, 4, valueBytes.length);
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Message 3/59 with no fields and the same timeout of 100 after pack as setFcParamFive.
     */
    public CommandPacket setFcParamSix() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = 59;
        packet.setPayload(payload);
        packet.pack();
        packet.setTimeout(100);
        return packet;
    }

    /**
     * Unacknowledged message 8/6 carrying two floats at bytes 4 to 7 and 8 to 11. It is built like
     * sendGpsInfo: header retry count 0, no ack, and a resend count of 0 after pack.
     */
    public CommandPacket setFcFloatPair(float paramA, float paramB) {
        CommandPacket packet = buildRetryCommand((byte) ModuleType.MODULE_FC.ordinal(), 0);
        byte[] payload = new byte[12];
        payload[0] = (byte) 8;
        payload[1] = (byte) 6;
        payload[2] = (byte) 0;
        payload[3] = (byte) 0;
        byte[] valueBytesA = ByteUtil.floatToBytes(paramA);
        System.arraycopy(valueBytesA, 0, payload, 4, 4);
        byte[] valueBytesB = ByteUtil.floatToBytes(paramB);
        System.arraycopy(valueBytesB, 0, payload, 8, 4);
        packet.setNeedAck(false);
        packet.setPayload(payload);
        packet.pack();
        packet.setResendCount(0);
        return packet;
    }

    /**
     * Message 3/60 in 11 bytes: distance and angle as 16-bit values, low byte first, at 4 to 5 and
     * 6 to 7, then horizontal, auto return and speed one byte each. A distance of 1000 goes out as
     * 0xE8, 0x03. A timeout of 100 is set after pack.
     */
    public CommandResult sendFcLocationConfig(AiMissionParams params) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[11];
        payload[0] = 3;
        payload[1] = 60;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) (params.distance >> 0);
        payload[5] = (byte) (params.distance >> 8);
        payload[6] = (byte) (params.angle >> 0);
        payload[7] = (byte) (params.angle >> 8);
        payload[8] = (byte) params.horizontal;
        payload[9] = (byte) params.autoReturn;
        payload[10] = (byte) params.speed;
        packet.setPayload(payload);
        packet.pack();
        packet.setTimeout(100);
        return packet;
    }

    public CommandPacket queryFcStatusY(byte id) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * The int is cut to a byte and used as the group-3 message id, with no fields. A value of 60
     * sends 3/60, and so does 316, because only the low 8 bits remain.
     */
    public CommandPacket setFcIntParam(int value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = (byte) value;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Return-height setter, message 4/8, which queryFcStatusK's 4/9 reads back. The float goes at
     * bytes 4 to 7.
     */
    public CommandPacket setFcFloatParamTwo(float value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[8];
        payload[0] = 4;
        payload[1] = 8;
        payload[2] = 0;
        payload[3] = 0;
        byte[] valueBytes = ByteUtil.floatToBytes(value);
        System.arraycopy(valueBytes, 0, payload, 4, valueBytes.length);
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Group 14 addressed to the RC module, with paramA's low byte as the message id and no fields.
     */
    public CommandPacket setRcParam(int paramA) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_RC.ordinal());
        packet.setPayload(new byte[]{14, (byte) paramA, 0, 0});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusZ(int mode) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAa() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryGimbalStatus() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_GIMBAL.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAb(int id) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Message 3/103 in 12 bytes from an AckAiScrewParam. Distance takes two bytes, low first, at 4
     * and 5, then cycle period, vertical speed and return-to-start one byte each at 6 to 8. Bytes
     * 9 to 11 stay 0.
     */
    public CommandPacket setFcDateInfo(AckAiScrewParam param) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[12];
        payload[0] = 3;
        payload[1] = 103;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) (param.getDistance() >> 0);
        payload[5] = (byte) (param.getDistance() >> 8);
        payload[6] = (byte) param.getCyclePeriod();
        payload[7] = (byte) param.getVertSpeed();
        payload[8] = (byte) param.getRthToStart();
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAc(int code) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Message 3/52 in 25 bytes, with bytes 2 and 3 left at their zero defaults. Longitude then
     * latitude go as doubles at 4 and 12, the yaw value as two bytes low first at 20 and 21 (so
     * -90 becomes 0xA6, 0xFF), then two zero bytes, and the yaw behaviour at 24.
     */
    public CommandResult sendFcLocation(double longitude, double latitude, int yawValue, int yawBehavior) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[25];
        payload[0] = 3;
        payload[1] = 52;
        System.arraycopy(HexUtils.doubleToBytes(longitude), 0, payload, 4, 8);
        System.arraycopy(HexUtils.doubleToBytes(latitude), 0, payload, 12, 8);
        payload[20] = (byte) (yawValue >> 0);
        payload[21] = (byte) (yawValue >> 8);
        payload[22] = 0;
        payload[23] = 0;
        payload[24] = (byte) yawBehavior;
        packet.setPayload(payload);
        packet.pack();
        HexUtils.bytesToHex(payload);
        return packet;
    }

    public CommandPacket queryFcStatusAd() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // The gravitation parameters, 3/117: the reply its callers read (AckAiGetGravitationParam).
        packet.setPayload(new byte[]{3, 117, 0, 0});
        packet.pack();
        return packet;
    }

    /**
     * Calibration group 13, message 7, with no fields, sent to the flight controller.
     */
    public CommandPacket setFcFlagSeven() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 13;
        payload[1] = 7;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket setFcByteParamThree(byte value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = value;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAe(int code) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryRcStatus() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_RC.ordinal());
        // Reads the stick mode: message 11/18, answered with an AckGetRcMode.
        packet.setPayload(new byte[]{11, 18, 0, 0});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAf(int code) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Takes a single Calendar snapshot so that every field comes from the same instant, then sends
     * message 8/4. The year goes as two bytes, low first, followed by month, day, hour, minute and
     * second one byte each.
     */
    public CommandPacket sendFcCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        short year = (short) calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the +1 sends January as 1 and December as 12.
        byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
        byte day = (byte) calendar.get(Calendar.DATE);
        byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) calendar.get(Calendar.MINUTE);
        byte second = (byte) calendar.get(Calendar.SECOND);

        // Goes through the retry helper with header retry count 0, but unlike sendGpsInfo it does
        // not change needAck or the resend count after pack.
        CommandPacket packet = buildRetryCommand((byte) ModuleType.MODULE_FC.ordinal(), 0);
        byte[] payload = new byte[11];
        payload[0] = 8;
        payload[1] = 4;
        payload[2] = 0;
        payload[3] = 0;
        // Low byte first, then the high byte. Masking with 0xFF00 before the shift keeps only bits
        // 8 to 15 of the year.
        payload[4] = (byte) (year & 0xFF);
        payload[5] = (byte) ((year & 0xFF00) >> 8);
        payload[6] = month;
        payload[7] = day;
        payload[8] = hour;
        payload[9] = minute;
        payload[10] = second;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryRcStatusTwo() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_RC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Same bytes as setFcIntParam: the low 8 bits of value become the group-3 message id.
     */
    public CommandPacket setFcIntParamTwo(int value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = (byte) value;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAg(int code) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // Stick EXP, 4/25 (mask 4, as queryFcStatusT): the yaw.
        packet.setPayload(new byte[]{4, 25, 0, 0, 4, 0, 0, (byte) code, 0});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAh(boolean detail) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // Chirp (find-drone beep) on or off, 4/59, acked as AckSimpleB; 4/60 reads it back.
        packet.setPayload(new byte[]{4, 59, 0, 0, (byte) (detail ? 1 : 0)});
        packet.pack();
        return packet;
    }

    /**
     * Group 3, message 32, with no fields; bytes 2 and 3 are zero by default.
     */
    public CommandPacket setFcFlagThree() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = 32;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandResult queryFcStatusAi() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // Stick EXP, 4/26, answered as AckGetSensitivity.
        packet.setPayload(new byte[]{4, 26, 0, 0});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAj() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // Attitude and yaw sensitivity (set with 4/37), 4/38, answered as AckGetSensitivity.
        packet.setPayload(new byte[]{4, 38, 0, 0});
        packet.pack();
        return packet;
    }

    /**
     * Group 3, message 35, with no fields. It is a different message from the 4/35
     * brake-sensitivity write in setFcParamEight.
     */
    public CommandPacket setFcFlagFourB() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = 35;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAk(int code) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // The lost-link action, 4/12, acked as AckNoPayloadOne; 4/13 reads it back.
        packet.setPayload(new byte[]{4, 12, 0, 0, (byte) code});
        packet.pack();
        return packet;
    }

    /**
     * Message 4/11 in five bytes; field byte 4 is always 0.
     */
    public CommandPacket setFcFlagFive() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[5];
        payload[0] = 4;
        payload[1] = 11;
        payload[2] = 0;
        payload[3] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Message 3/36 in 58 bytes describing a mission. Mode and index come first, then position as
     * doubles, then speed, take-off height and maximum distance as 16-bit values low byte first.
     * Rotate direction, packed action and altitude bytes and yaw settings follow, then horizontal
     * and vertical speed as doubles and the arc radius as 16 bits.
     */
    public CommandPacket sendFcConfigA(CommandPayload config) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[58];
        payload[0] = 3;
        payload[1] = 36;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) config.missionMode;
        payload[5] = (byte) config.missionIndex;
        payload[6] = 0;
        payload[7] = 0;
        System.arraycopy(HexUtils.doubleToBytes(config.longitude), 0, payload, 8, 8);  // longitude
        System.arraycopy(HexUtils.doubleToBytes(config.latitude), 0, payload, 16, 8); // latitude
        payload[24] = (byte) (config.flightSpeed >> 0); // flightSpeed lower byte
        payload[25] = (byte) (config.flightSpeed >> 8); // flightSpeed upper byte
        // Take-off height goes in hundredths: 1.5 becomes 150 (0x96, 0x00). The cast truncates
        // toward zero, so 1.239 gives 123.
        int scaledTakeOffHeight = (int) (config.takeOffHeight * 100);
        payload[26] = (byte) (scaledTakeOffHeight >> 0); // takeOffHeight lower byte
        payload[27] = (byte) (scaledTakeOffHeight >> 8); // takeOffHeight upper byte
        payload[28] = (byte) (config.maxDistance >> 0); // maxDistance lower byte
        payload[29] = (byte) (config.maxDistance >> 8); // maxDistance upper byte
        payload[30] = (byte) config.rotateDirection; // rotateDirection
        payload[31] = 0;
        payload[32] = 0;
        payload[33] = 0;
        // Three action codes share one byte: stationaryAction from bit 4, flightAction in bits 2
        // and 3, and rtlAction in bits 0 and 1. Values 1, 2 and 3 give 16 | 8 | 3 = 27, while a
        // flightAction or rtlAction above 3 spills into its neighbour's bits.
        payload[34] = (byte) ((config.stationaryAction << 4) | (config.flightAction << 2) | config.rtlAction); // stationaryAction | flightAction | rtlAction
        // mustReach sits from bit 4 and the altitude mode in the low bits, so mustReach 1 with
        // mode 1 gives 17.
        payload[35] = (byte) ((config.mustReach << 4) | config.waypointAltitudeMode); // mustReach | waypointAltitudeMode
        // A separate byte that is 1 exactly when the altitude mode is 1, and 0 for every other
        // mode.
        payload[36] = (byte) (config.waypointAltitudeMode != 1 ? 0 : 1);
        payload[37] = 0;
        payload[38] = (byte) config.yawControlRate; // yawControlRate
        payload[39] = (byte) config.yawEndAngle; // yawEndAngle
        // Horizontal and vertical speed go as 8-byte doubles, while flightSpeed above is a 16-bit
        // integer.
        System.arraycopy(HexUtils.doubleToBytes(config.horizontalSpeed), 0, payload, 40, 8); // horizontalSpeed
        System.arraycopy(HexUtils.doubleToBytes(config.verticalSpeed), 0, payload, 48, 8); // verticalSpeed
        payload[56] = (byte) (config.arcRadius >> 0); // arcRadius lower byte
        payload[57] = (byte) (config.arcRadius >> 8); // arcRadius upper byte
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAl(int code) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // Yaw trip, 4/33 (mask 4, as 4/25), read back with 4/34.
        packet.setPayload(new byte[]{4, 33, 0, 0, 4, 0, 0, (byte) code, 0});
        packet.pack();
        return packet;
    }

    public CommandResult queryFcStatusAm() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Message 3/37 in 56 bytes, of which only bytes 4, 5, 8, 9 and 24 to 26 are written. Bytes 10
     * to 23 and 27 to 55 go out as zeros, and each written field keeps only its low byte.
     */
    public CommandPacket sendFcConfigC(CommandListener config) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[56];
        payload[0] = 3;
        payload[1] = 37;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) config.aroundRadius;         // aroundRadius
        payload[5] = (byte) config.nextActionOnFinish;   // nextActionOnFinish
        payload[6] = 0;
        payload[7] = 0;
        payload[8] = (byte) config.aroundRepeatTimes;    // aroundRepeatTimes
        payload[9] = (byte) config.stopIfPauseInMission; // stopIfPauseInMission
        payload[24] = (byte) config.resumeFlightSpeed;   // resumeFlightSpeed
        payload[25] = (byte) config.rthHeight;           // rthHeight
        payload[26] = (byte) config.rthAction;           // rthAction
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * A flight-controller frame with a zero-length payload for which no ack is awaited.
     */
    public CommandPacket sendFcEmptyTransmit(int mode) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[0];
        packet.setNeedAck(false);
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAn() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket setFcIntParamThree(int value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = (byte) value;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket setFcByteParamFour(byte value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = value;
        payload[2] = 0;
        payload[3] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Message 3/38 with the value's low byte at byte 4; bytes 2 and 3 stay at their zero defaults.
     */
    public CommandResult setFcSubCommandA(int value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[5];
        payload[0] = 3;
        payload[1] = 38;
        payload[4] = (byte) value;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket setFcByteParamFive(byte value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = value;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Wraps arbitrary bytes in message 21/0x82. The command id goes as two bytes, low first, at 4
     * and 5, the data length likewise at 6 and 7, and the data from byte 8 on. A 300-byte body
     * gives a length field of 0x2C, 0x01. The length field keeps only the low 16 bits, while every
     * data byte is copied.
     */
    public CommandPacket sendFcRawData(short commandId, byte[] rawData) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[8 + rawData.length];
        payload[0] = 21;
        payload[1] = -126;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) (commandId & 0xFF);
        payload[5] = (byte) ((commandId >> 8) & 0xFF);
        payload[6] = (byte) (rawData.length & 0xFF);
        payload[7] = (byte) ((rawData.length >> 8) & 0xFF);
        System.arraycopy(rawData, 0, payload, 8, rawData.length);
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Message 3/39, laid out like setFcSubCommandA: the value's low byte at byte 4, with bytes 2
     * and 3 zero.
     */
    public CommandResult setFcSubCommandB(int value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[5];
        payload[0] = 3;
        payload[1] = 39;
        payload[4] = (byte) value;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Group 3 with the caller's message id, then value's low byte at 4 and three zero bytes, eight
     * bytes in all.
     */
    public CommandPacket setFcByteIntParam(byte code, int value) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[8];
        payload[0] = 3;
        payload[1] = code;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) value;
        payload[5] = 0;
        payload[6] = 0;
        payload[7] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Message 21/0x81: subId as four bytes, low first, at 4 to 7, and param as two bytes, low
     * first, at 8 and 9. A subId of 0x01020304 becomes 04 03 02 01.
     */
    public CommandPacket queryFcStatusAo(int subId, short param) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[10];
        payload[0] = 21;
        payload[1] = -127;
        payload[4] = (byte) (subId & 0xFF);
        payload[5] = (byte) ((subId >> 8) & 0xFF);
        payload[6] = (byte) ((subId >> 16) & 0xFF);
        payload[7] = (byte) ((subId >> 24) & 0xFF);
        payload[8] = (byte) (param & 0xFF);
        payload[9] = (byte) ((param >> 8) & 0xFF);
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Group 3, message 69, with no fields.
     */
    public CommandPacket setFcFlagNine() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = 69;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Group 3 with the caller's message id and a 44-byte target. It holds target longitude and
     * latitude as doubles, ground height in tenths as 16 bits, two zero bytes, home longitude and
     * latitude as doubles, take-off altitude in tenths, and the never-stop flag at byte 42.
     */
    public CommandResult sendFcFullTarget(int msgId, double longitude, double latitude, float groundHeight,
                                          double homeLongitude, double homeLatitude, float takeOffAlt, int neverStopInHp) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[44];
        payload[0] = 3;
        payload[1] = (byte) msgId;
        System.arraycopy(HexUtils.doubleToBytes(longitude), 0, payload, 4, 8); // longitude
        System.arraycopy(HexUtils.doubleToBytes(latitude), 0, payload, 12, 8); // latitude
        // Tenths, truncated toward zero: 12.34 becomes 123 (0x7B, 0x00), and -1.5 becomes -15
        // (0xF1, 0xFF). Heights beyond what 16 bits hold lose their high bits.
        int scaledGroundHeight = (int) (groundHeight * 10.0f);
        payload[20] = (byte) (scaledGroundHeight >> 0); // groundHeight lower byte
        payload[21] = (byte) (scaledGroundHeight >> 8); // groundHeight upper byte
        payload[22] = 0;
        payload[23] = 0;
        System.arraycopy(HexUtils.doubleToBytes(homeLongitude), 0, payload, 24, 8); // homeLongitude
        System.arraycopy(HexUtils.doubleToBytes(homeLatitude), 0, payload, 32, 8); // homeLatitude
        int scaledTakeOffAlt = (int) (takeOffAlt * 10.0f);
        payload[40] = (byte) (scaledTakeOffAlt >> 0); // takeOffAlt lower byte
        payload[41] = (byte) (scaledTakeOffAlt >> 8); // takeOffAlt upper byte
        payload[42] = (byte) neverStopInHp;
        payload[43] = 0;
        packet.setPayload(payload);
        packet.pack();
        HexUtils.bytesToHex(payload);
        return packet;
    }

    /**
     * Group 3, message 71, with no fields.
     */
    public CommandPacket setFcFlagEleven() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = 71;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAp(byte x, int y) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Calibration message 13/6 with two byte fields, built through the retry helper with header
     * retry count 0. After pack it gets a timeout of 60000 and a resend count of 10, replacing the
     * 0 the helper set.
     */
    public CommandResult startFcCalibration(int valueA, int valueB) {
        CommandPacket packet = buildRetryCommand((byte) ModuleType.MODULE_FC.ordinal(), 0);
        byte[] payload = new byte[6];
        payload[0] = 13;
        payload[1] = 6;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) valueA;
        payload[5] = (byte) valueB;
        packet.setPayload(payload);
        packet.pack();
        packet.setTimeout(60000);
        packet.setResendCount(10);
        return packet;
    }

    /**
     * Message 13/5 with three byte fields and a timeout of 5000 set after pack.
     */
    public CommandResult startFcCalibrationShort(int valueA, int valueB, int valueC) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[7];
        payload[0] = 13;
        payload[1] = 5;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) valueA;
        payload[5] = (byte) valueB;
        payload[6] = (byte) valueC;
        packet.setPayload(payload);
        packet.pack();
        packet.setTimeout(5000);
        return packet;
    }

    public CommandPacket queryFcStatusAq() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryRepeaterRcB(byte mode) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_REPEATER_RC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAr() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // Yaw trip, 4/34, answered as AckGetSensitivity.
        packet.setPayload(new byte[]{4, 34, 0, 0});
        packet.pack();
        return packet;
    }

    public CommandPacket queryRepeaterRcC() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_REPEATER_RC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Same payload as startFcCalibration, but with the ordinary header (retry count 1) and no
     * timeout or resend settings of its own.
     */
    public CommandResult setFcCalibrationSend(int valueA, int valueB) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[6];
        payload[0] = 13;
        payload[1] = 6;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) valueA;
        payload[5] = (byte) valueB;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Calibration group 13 like its siblings (5 and 6); id 8 is the remaining calibration reply
     * of the dispatch table (CheckIMUException), the plainest reading of this step.
     */
    public CommandResult setFcCalibrationTwo(int valueA, int valueB) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[6];
        payload[0] = 13;
        payload[1] = 8;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) valueA;
        payload[5] = (byte) valueB;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }
    /**
     * Attitude sensitivity message 4/37 with mask 3, the roll and pitch slots, which
     * queryFcStatusAj's 4/38 reads back. The yaw and throttle slots stay 0.
     */
    public CommandPacket setFcParamSeven(int paramA, int paramB) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[9];
        payload[0] = 4;
        payload[1] = 37;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = 3;
        payload[5] = (byte) paramA;
        payload[6] = (byte) paramB;
        payload[7] = 0;
        payload[8] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAs() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAt(int id) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryRcStatusB() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_RC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Brake sensitivity message 4/35, which queryFcStatusC's 4/36 reads back, with mask 3 and
     * paramA and paramB in the roll and pitch slots.
     */
    public CommandPacket setFcParamEight(int paramA, int paramB) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[9];
        payload[0] = 4;
        payload[1] = 35;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = 3;
        payload[5] = (byte) paramA;
        payload[6] = (byte) paramB;
        payload[7] = 0;
        payload[8] = 0;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    /**
     * Same payload as startFcCalibrationShort, message 13/5 with three byte fields, but without
     * the timeout of 5000.
     */
    public CommandResult setFcCalibrationThree(int valueA, int valueB, int valueC) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[7];
        payload[0] = 13;
        payload[1] = 5;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) valueA;
        payload[5] = (byte) valueB;
        payload[6] = (byte) valueC;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandPacket queryGimbalStatusB(int id) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_GIMBAL.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryRepeaterRcD() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_REPEATER_RC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    public CommandPacket queryRcStatusC(byte status) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_RC.ordinal());
        // Sets the stick mode (1 America, 2 Japan, 3 China): message 11/17, a plain ack.
        packet.setPayload(new byte[]{11, 17, 0, 0, status});
        packet.pack();
        return packet;
    }

    public CommandPacket queryFcStatusAu(byte status) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        // Reads flight-controller parameter 'status' (3 speed, 5 height, 7 distance limit): message
        // 4/6, answered with an AckGetFcParam.
        packet.setPayload(new byte[]{4, 6, 0, 0, status});
        packet.pack();
        return packet;
    }

    public CommandResult queryFcStatusAv() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * Group 1, message 21, with the timeout's low byte at byte 4. A value of 300 goes out as 44,
     * and bytes 2 and 3 stay zero.
     */
    public CommandResult setFcTimeout(int timeout) {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        byte[] payload = new byte[5];
        payload[0] = 1;
        payload[1] = 21;
        payload[4] = (byte) timeout;
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }

    public CommandResult queryFcStatusAw() {
        CommandPacket packet = buildCommand((byte) ModuleType.MODULE_FC.ordinal());
        packet.setPayload(new byte[]{});
        packet.pack();
        return packet;
    }

    /**
     * A message to one module: group, message id, two header bytes, then the fields.
     */
    public CommandPacket buildMessage(ModuleType module, int group, int msgId, byte... fields) {
        CommandPacket packet = buildCommand((byte) module.ordinal());
        // Bytes 2 and 3 stay zero and the fields are copied as given, so callers order any
        // multi-byte values themselves. With no fields, the payload is just the four leading
        // bytes.
        byte[] payload = new byte[4 + fields.length];
        payload[0] = (byte) group;
        payload[1] = (byte) msgId;
        System.arraycopy(fields, 0, payload, 4, fields.length);
        packet.setPayload(payload);
        packet.pack();
        return packet;
    }
}
