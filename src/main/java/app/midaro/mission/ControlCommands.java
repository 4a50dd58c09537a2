package app.midaro.mission;

import app.drone.command.BaseCommandBuilder.ModuleType;
import android.content.Context;

import app.callback2.ResultCallback2;
import app.playback.controller.CommandSender;
import app.playback.controller.ConfigCommandSender;
import app.playback.view.CameraCommands;

import app.model3.AckFloatValue;
import app.model3.AckGetFcParam;
import app.model3.AckGetLostAction;

import app.callback2.CmdResult;

/**
 * Singleton via the holder idiom. Every call forwards to one ConfigCommandSender, but the camera's
 * FPV and media-mode messages (set 2) go to a CommandSender, which hands their replies to their
 * callbacks. Argument order varies between methods: some take the callback first and others last,
 * and swapped int arguments still compile. The sender's names are the builder's; where several of
 * its methods share a signature and nothing in the tree tells them apart, each facade name takes
 * the next one in order.
 */
public class ControlCommands {

    private CameraCommands delegate = new ConfigCommandSender();
    private CommandSender camera = new CommandSender();

    public static ControlCommands getInstance() {
        return ControlCommands.Holder.instance;
    }

    /**
     * The JVM initialises Holder on the first getInstance call, which creates exactly one instance
     * without explicit locking.
     */
    private static class Holder {
        static ControlCommands instance = new ControlCommands();
    }

    public void queryState(ResultCallback2 callback) {
        delegate.queryFcStatusJ(callback);
    }

    /**
     * Despite the name, this sends addListener's query with a callback that ignores every result. Any
     * effect on earlier listeners depends on how the delegate treats a newly added one.
     */
    public void clearListeners() {
        delegate.queryRcStatus(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object response) {
            }
        });
    }

    public void addListener(ResultCallback2 callback) {

        delegate.queryRcStatus(callback);
    }

    public void removeListener(ResultCallback2 callback) {
        delegate.queryFcStatusP(callback);
    }

    public void addHeartbeatListener(ResultCallback2<AckFloatValue> callback) {
        delegate.queryFcStatusK(callback);
    }

    public void queryStickExp(ResultCallback2 callback) {
        delegate.queryFcStatusAi(callback);
    }

    public void queryAttitudeSensitivity(ResultCallback2 callback) {
        delegate.queryFcStatusAj(callback);
    }

    public void addEventListener(ResultCallback2 callback) {
        delegate.setFcFlagFour(callback);
    }

    public void queryYawTrip(ResultCallback2 callback) {
        delegate.queryFcStatusAr(callback);
    }

    public void addBatteryListener(ResultCallback2 callback) {
        delegate.queryFcStatusR(callback);
    }

    public void addRemoteListener(ResultCallback2 callback) {
        delegate.queryFcStatusV(callback);
    }

    public void queryIndex(int index, ResultCallback2 callback) {
        delegate.queryFcStatusAt(index, callback);
    }

    public void setIndex(int index) {
        delegate.setRcParam(index);
    }

    public void queryAll(ResultCallback2 callback) {
        delegate.queryRepeaterRc(callback);
    }

    public void queryByIndex(int index, ResultCallback2 callback) {
        delegate.queryFcStatusZ(index, callback);
    }

    /**
     * Order is start, end, minute, then callback. setAttitudeSensitivity and setBrakeSensitivity
     * below take the callback first and then roll and pitch.
     */
    public void queryRange(int start, int end, int minute, ResultCallback2 callback) {
        delegate.startFcCalibrationShort(start, end, minute, callback);
    }

    public void queryFlag(byte timeMinute, ResultCallback2 callback) {
        delegate.queryRepeaterRcB(timeMinute, callback);
    }

    public void queryCurrent(ResultCallback2 callback) {
        delegate.queryRepeaterRcC(callback);
    }

    public void setAttitudeSensitivity(ResultCallback2 callback, int roll, int pitch) {
        // 4/37, read back (4/38) with the yaw sensitivity.
        delegate.setFcParamSix(callback, roll, pitch);
    }

    public void queryId(int i, ResultCallback2 callback) {
        delegate.queryGimbalStatusB(i, callback);

    }

    public void setBrakeSensitivity(ResultCallback2 callback, int roll, int pitch) {
        // 4/35, read back with 4/36.
        delegate.setFcParamEight(callback, roll, pitch);
    }

    public void queryWindow(int offsetX, int offsetY, int offsetZ, ResultCallback2 callback) {
        delegate.setFcCalibrationThree(offsetX, offsetY, offsetZ, callback);
    }

    /**
     * The cast holds because the delegate is initialised to a ConfigCommandSender and this class
     * never reassigns it.
     */
    public void initContext(Context context) {
        ((ConfigCommandSender) delegate).setContext(context);
    }

    public void queryStatus(ResultCallback2 callback) {
        delegate.queryRepeaterRcD(callback);
    }

    public void queryVersion(ResultCallback2 callback) {
        delegate.setFcToggleOff(callback);
    }

    public void queryConfig(int start, int count, ResultCallback2 callback) {
        delegate.setFcParamTwo(start, count, callback);
    }

    public void queryMode(ResultCallback2 callback) {
        delegate.queryRcStatusTwo(callback);
    }

    public void queryLevel(int level, ResultCallback2 callback) {
        delegate.setFcParamTwo(level, callback);
    }

    public void queryImuState(int imu, ResultCallback2 callback) {
        // The IMU check's poll of one IMU (1 or 2): its reply is the 13/8 IMU state.
        delegate.setFcCalibrationTwo(imu, 0, callback);
    }

    public void queryLimits(ResultCallback2 callback) {
        delegate.setFcFlagSeven(callback);
    }

    public void queryHistory(ResultCallback2 callback) {
        delegate.setFcParamNine(callback);
    }

    public void queryTrace(ResultCallback2 callback) {
        delegate.setFcToggleOn(callback);
    }

    public void queryTime(ResultCallback2 callback) {
        delegate.queryRcStatusB(callback);
    }

    public void queryDelay(int start, ResultCallback2 callback) {
        delegate.setFcMode(start, callback);
    }

    public void queryLocation(ResultCallback2 callback) {
        delegate.setFcSwitchZero(callback);
    }

    public void queryAngle(byte index, ResultCallback2 callback) {
        delegate.queryRepeaterRcByte(index, callback);
    }

    /**
     * Starts (0) or stops (1) the gimbal calibration, gimbal message 9/44.
     */
    public void setGimbalCalibration(int action, ResultCallback2 callback) {
        delegate.sendMessage(ModuleType.MODULE_GIMBAL, 9, 44, callback, (byte) action);
    }

    /**
     * The gimbal calibration's progress, gimbal message 9/45; the reply is an AckCloudCaliState2.
     */
    public void queryGimbalCalibration(ResultCallback2 callback) {
        delegate.sendMessage(ModuleType.MODULE_GIMBAL, 9, 45, callback);
    }

    /**
     * The float is passed through unchanged. No range check or rounding happens at this layer, and
     * the same is true of setHeightLimit, setSpeedLimit and setReturnHeight.
     */
    public void setDistanceLimit(ResultCallback2 callback, float distance) {
        // The distance limit is parameter 7.
        delegate.setFcFloatParamSeven(callback, distance);

    }

    public void setFindDroneBeep(boolean on, ResultCallback2 callback) {
        delegate.queryFcStatusAh(on, callback);
    }

    public void setHeightLimit(ResultCallback2 callback, float height) {
        // The height limit is parameter 5.
        delegate.setFcFloatParamFive(callback, height);

    }

    public void queryHeading(ResultCallback2 callback) {
        delegate.queryFcStatusAw(callback);

    }

    public void setBounds(int offsetLatitude, int offsetLongitude, ResultCallback2 callback) {
        delegate.startFcCalibration(offsetLatitude, offsetLongitude, callback);

    }

    public void queryAltitude(ResultCallback2 callback) {
        delegate.setFcFlagFive(callback);

    }

    public void setStickExpRollPitch(ResultCallback2 callback, int roll, int pitch) {
        // 4/25, read back with 4/26.
        delegate.setFcParamFive(callback, roll, pitch);
    }

    public void queryLimit(int relativeAltitude, int absoluteAltitude, ResultCallback2 callback) {
        delegate.setFcCalibrationSend(relativeAltitude, absoluteAltitude, callback);

    }

    public void setSpeedLimit(ResultCallback2 callback, float speed) {
        // The speed limit is parameter 3.
        delegate.setFcFloatParamThree(callback, speed);

    }

    public void queryAttitude(ResultCallback2 callback) {
        delegate.queryFcStatusAv(callback);

    }

    public void setStickExpYaw(ResultCallback2 callback, int yaw) {
        delegate.queryFcStatusAg(callback, yaw);

    }

    public void queryBrakeSensitivity(ResultCallback2 callback) {
        delegate.queryFcStatusC(callback);

    }

    public void setLostAction(ResultCallback2 callback, int action) {
        delegate.queryFcStatusAk(callback, action);

    }

    /**
     * Takes ints, unlike DroneCommands.setPair, which takes bytes. No narrowing happens here.
     */
    public void setPair(int first, int second, ResultCallback2 callback) {
        delegate.setFcCalibrationTwo(first, second, callback);

    }

    public void setQuad(ResultCallback2 callback, int a, int b, int c, int d) {
        delegate.setFcParamFour(callback, a, b, c, d);

    }

    public void queryFindDroneBeep(ResultCallback2 callback) {
        delegate.queryFcStatusD(callback);

    }

    public void setByte(byte index, ResultCallback2 callback) {
        delegate.queryFcStatusU(index, callback);
    }

    public void queryGimbal(ResultCallback2 callback) {
        delegate.queryGimbalStatus(callback);

    }

    public void setGimbal(ResultCallback2 callback, byte speed) {
        delegate.queryFcStatusX(callback, speed);

    }

    public void addTelemetryListener(ResultCallback2<AckGetFcParam> callback) {
        delegate.queryFcStatusSeven(callback);

    }

    public void setTelemetry(ResultCallback2 callback, int distance) {
        delegate.queryFcStatusAl(callback, distance);

    }

    public void queryRemote(ResultCallback2 callback) {
        delegate.queryFcStatusFive(callback);

    }

    public void setRemote(ResultCallback2 callback, byte clientId) {
        delegate.queryFcStatusY(callback, clientId);

    }

    public void queryMotor(int index, ResultCallback2 callback) {
        delegate.setFcTimeout(index, callback);

    }

    public void setShort(ResultCallback2 callback, short minBase) {
        delegate.setFcShortParam(callback, minBase);

    }

    public void queryFrequencyPoints(ResultCallback2 callback) {
        // The radio's frequency points: repeater message 14/37, whose reply is an
        // AckFrequencyPoint.
        delegate.sendMessage(ModuleType.MODULE_REPEATER_RC, 14, 37, callback);

    }

    public void setLightMode(ResultCallback2 callback, byte level) {
        delegate.queryRcStatusC(callback, level);

    }

    public void addBatteryStatusListener(ResultCallback2<AckGetFcParam> callback) {
        delegate.queryFcStatusThree(callback);

    }

    public void setBattery(ResultCallback2 callback, byte minPower) {
        delegate.setFcByteParamTwo(callback, minPower);

    }

    public void queryCamera(int i, ResultCallback2 callback) {
        delegate.queryFcByIndex(i, callback);

    }

    public void setReturnHeight(ResultCallback2 callback, float height) {
        delegate.setFcFloatParamTwo(callback, height);
    }

    public void setCameraMode(ResultCallback2 callback, int value) {
        delegate.queryFcStatusQ(callback, value);
    }

    public void addVideoListener(ResultCallback2<AckGetLostAction> callback) {

        delegate.queryFcStatusE(callback);
    }

    public void setStickExpThrottle(ResultCallback2 callback, int throttle) {
        delegate.queryFcStatusT(callback, throttle);
    }

    public void queryVideo(ResultCallback2 callback) {
        delegate.queryFcStatusF(callback);
    }

    public void queryRecord(ResultCallback2 callback) {
        delegate.queryFcId(callback);
    }

    public void queryPhoto(ResultCallback2 callback) {
        delegate.queryFcSeven(callback);
    }

    public void setYawSensitivity(ResultCallback2 callback, int value) {
        delegate.queryFcStatusW(callback, value);
    }

    public void queryPosition(ResultCallback2 callback) {
        delegate.queryFcStatusK(callback);
    }

    public void setYawTrip(ResultCallback2 callback, int value) {
        // 4/33, read back with 4/34.
        delegate.queryFcStatusAl(callback, value);
    }

    /**
     * Image transmission mode, repeater message 14/12; the reply is an AckGetFpvMode.
     */
    public void queryFpvMode(ResultCallback2 callback) {
        delegate.sendMessage(ModuleType.MODULE_REPEATER_RC, 14, 12, callback);
    }

    /**
     * Sets the image transmission mode, repeater message 14/11.
     */
    public void setFpvMode(byte mode, ResultCallback2 callback) {
        delegate.sendMessage(ModuleType.MODULE_REPEATER_RC, 14, 11, callback, mode);
    }

    /**
     * Sets the pilot mode (0 novice), message 4/1; 4/2 reads it back.
     */
    public void setPilotMode(ResultCallback2 callback, byte mode) {
        delegate.sendMessage(ModuleType.MODULE_FC, 4, 1, callback, mode);
    }

    /**
     * Camera FPV info query, message 2/115; the reply is an AckCameraFpvInfo.
     */
    public void queryFpvInfo(ResultCallback2 callback) {
        camera.sendMessage(ModuleType.MODULE_CAMERA, 2, 115, callback);
    }

    /**
     * Sets the FPV monitor mode and picture size (little-endian shorts), message 2/114.
     */
    public void setFpvInfo(int mode, int width, int height, ResultCallback2 callback) {
        camera.sendMessage(ModuleType.MODULE_CAMERA, 2, 114, callback, (byte) mode,
                (byte) width, (byte) (width >> 8), (byte) height, (byte) (height >> 8));
    }

    /**
     * Sets the camera media mode (1 live view, 0 playback), message 2/116.
     */
    public void setMediaMode(byte mode, ResultCallback2 callback) {
        camera.sendMessage(ModuleType.MODULE_CAMERA, 2, 116, callback, mode);
    }

    /**
     * Resets the trip's control state: the camera goes back to live view.
     */
    public void reset() {
        setMediaMode((byte) 1, (result, response) -> { });
    }
}
