package app.midaro.mission;

import android.content.Context;

import app.callback2.ResultCallback2;
import app.playback.controller.ConfigCommandSender;
import app.playback.view.CameraCommands;

import app.model3.AckFloatValue;
import app.model3.AckGetFcParam;
import app.model3.AckIntValue3;

import app.callback2.CmdResult;

/**
 * Singleton via the holder idiom. Every call forwards to one ConfigCommandSender. Argument order
 * varies between methods: some take the callback first and others last, and swapped int arguments
 * still compile.
 */
public class ControlCommands {

    private CameraCommands delegate = new ConfigCommandSender();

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
        delegate.queryState(callback);
    }

    /**
     * Despite the name, this calls addListener with a callback that ignores every result. Any
     * effect on earlier listeners depends on how the delegate treats a newly added one.
     */
    public void clearListeners() {
        delegate.addListener(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object response) {
            }
        });
    }

    public void addListener(ResultCallback2 callback) {

        delegate.addListener(callback);
    }

    public void removeListener(ResultCallback2 callback) {
        delegate.removeListener(callback);
    }

    public void addHeartbeatListener(ResultCallback2<AckFloatValue> callback) {
        delegate.addHeartbeatListener(callback);
    }

    public void addErrorListener(ResultCallback2 callback) {
        delegate.addErrorListener(callback);
    }

    public void addStateListener(ResultCallback2 callback) {
        delegate.addStateListener(callback);
    }

    public void addEventListener(ResultCallback2 callback) {
        delegate.addEventListener(callback);
    }

    public void addAlarmListener(ResultCallback2 callback) {
        delegate.addAlarmListener(callback);
    }

    public void addBatteryListener(ResultCallback2 callback) {
        delegate.addBatteryListener(callback);
    }

    public void addRemoteListener(ResultCallback2 callback) {
        delegate.addRemoteListener(callback);
    }

    public void queryIndex(int index, ResultCallback2 callback) {
        delegate.queryIndex(index, callback);
    }

    public void setIndex(int index) {
        delegate.setIndex(index);
    }

    public void queryAll(ResultCallback2 callback) {
        delegate.queryAll(callback);
    }

    public void queryByIndex(int index, ResultCallback2 callback) {
        delegate.queryByIndex(index, callback);
    }

    /**
     * Order is start, end, minute, then callback. queryPage and queryOffset below take the
     * callback first and then hour and minute.
     */
    public void queryRange(int start, int end, int minute, ResultCallback2 callback) {
        delegate.queryRange(start, end, minute, callback);
    }

    public void queryFlag(byte timeMinute, ResultCallback2 callback) {
        delegate.queryFlag(timeMinute, callback);
    }

    public void queryCurrent(ResultCallback2 callback) {
        delegate.queryCurrent(callback);
    }

    public void queryPage(ResultCallback2 callback, int timeHour, int timeMinute) {
        delegate.queryPage(callback, timeHour, timeMinute);
    }

    public void queryId(int i, ResultCallback2 callback) {
        delegate.queryId(i, callback);

    }

    public void queryOffset(ResultCallback2 callback, int timeHour, int timeMinute) {
        delegate.queryOffset(callback, timeHour, timeMinute);
    }

    public void queryWindow(int offsetX, int offsetY, int offsetZ, ResultCallback2 callback) {
        delegate.queryWindow(offsetX, offsetY, offsetZ, callback);
    }

    /**
     * The cast holds because the delegate is initialised to a ConfigCommandSender and this class
     * never reassigns it.
     */
    public void initContext(Context context) {
        ((ConfigCommandSender) delegate).setContext(context);
    }

    public void queryStatus(ResultCallback2 callback) {
        delegate.queryStatus(callback);
    }

    public void queryVersion(ResultCallback2 callback) {
        delegate.queryVersion(callback);
    }

    public void queryConfig(int start, int count, ResultCallback2 callback) {
        delegate.queryConfig(start, count, callback);
    }

    public void queryMode(ResultCallback2 callback) {
        delegate.queryMode(callback);
    }

    public void queryLevel(int level, ResultCallback2 callback) {
        delegate.queryLevel(level, callback);
    }

    public void queryPower(int level, ResultCallback2 callback) {
        delegate.queryPower(level, callback);
    }

    public void queryLimits(ResultCallback2 callback) {
        delegate.queryLimits(callback);
    }

    public void queryHistory(ResultCallback2 callback) {
        delegate.queryHistory(callback);
    }

    public void queryTrace(ResultCallback2 callback) {
        delegate.queryTrace(callback);
    }

    public void queryTime(ResultCallback2 callback) {
        delegate.queryTime(callback);
    }

    public void queryDelay(int start, ResultCallback2 callback) {
        delegate.queryDelay(start, callback);
    }

    public void queryLocation(ResultCallback2 callback) {
        delegate.queryLocation(callback);
    }

    public void queryAngle(byte index, ResultCallback2 callback) {
        delegate.queryAngle(index, callback);
    }

    public void queryRate(int hasMaxValue, ResultCallback2 callback) {
        delegate.queryRate(hasMaxValue, callback);
    }

    /**
     * The float is passed through unchanged. No range check or rounding happens at this layer, and
     * the same is true of setRatio, setThreshold and setCamera.
     */
    public void setSpeedLimit(ResultCallback2 callback, float maxSpeed) {
        delegate.setSpeedLimit(callback, maxSpeed);

    }

    public void setEnabled(boolean autoShutdown, ResultCallback2 callback) {
        delegate.setEnabled(autoShutdown, callback);
    }

    public void setRatio(ResultCallback2 callback, float minBatteryPercent) {
        delegate.setRatio(callback, minBatteryPercent);

    }

    public void queryHeading(ResultCallback2 callback) {
        delegate.queryHeading(callback);

    }

    public void setBounds(int offsetLatitude, int offsetLongitude, ResultCallback2 callback) {
        delegate.setBounds(offsetLatitude, offsetLongitude, callback);

    }

    public void queryAltitude(ResultCallback2 callback) {
        delegate.queryAltitude(callback);

    }

    public void setRangeLimit(ResultCallback2 callback, int minHeight, int type) {
        delegate.setRangeLimit(callback, minHeight, type);
    }

    public void queryLimit(int relativeAltitude, int absoluteAltitude, ResultCallback2 callback) {
        delegate.queryLimit(relativeAltitude, absoluteAltitude, callback);

    }

    public void setThreshold(ResultCallback2 callback, float maxHeight) {
        delegate.setThreshold(callback, maxHeight);

    }

    public void queryAttitude(ResultCallback2 callback) {
        delegate.queryAttitude(callback);

    }

    public void setDuration(ResultCallback2 callback, int direction) {
        delegate.setDuration(callback, direction);

    }

    public void queryDistance(ResultCallback2 callback) {
        delegate.queryDistance(callback);

    }

    public void setPriority(ResultCallback2 callback, int direction) {
        delegate.setPriority(callback, direction);

    }

    /**
     * Takes ints, unlike DroneCommands.setPair, which takes bytes. No narrowing happens here.
     */
    public void setPair(int first, int second, ResultCallback2 callback) {
        delegate.setPair(first, second, callback);

    }

    public void setQuad(ResultCallback2 callback, int a, int b, int c, int d) {
        delegate.setQuad(callback, a, b, c, d);

    }

    public void queryVelocity(ResultCallback2 callback) {
        delegate.queryVelocity(callback);

    }

    public void setByte(byte index, ResultCallback2 callback) {
        delegate.setByte(index, callback);
    }

    public void queryGimbal(ResultCallback2 callback) {
        delegate.queryGimbal(callback);

    }

    public void setGimbal(ResultCallback2 callback, byte speed) {
        delegate.setGimbal(callback, speed);

    }

    public void addTelemetryListener(ResultCallback2<AckGetFcParam> callback) {
        delegate.addTelemetryListener(callback);

    }

    public void setTelemetry(ResultCallback2 callback, int distance) {
        delegate.setTelemetry(callback, distance);

    }

    public void queryRemote(ResultCallback2 callback) {
        delegate.queryRemote(callback);

    }

    public void setRemote(ResultCallback2 callback, byte clientId) {
        delegate.setRemote(callback, clientId);

    }

    public void queryMotor(int index, ResultCallback2 callback) {
        delegate.queryMotor(index, callback);

    }

    public void setShort(ResultCallback2 callback, short minBase) {
        delegate.setShort(callback, minBase);

    }

    public void queryLight(ResultCallback2 callback) {
        delegate.queryLight(callback);

    }

    public void setLightMode(ResultCallback2 callback, byte level) {
        delegate.setLightMode(callback, level);

    }

    public void addBatteryStatusListener(ResultCallback2<AckGetFcParam> callback) {
        delegate.addBatteryStatusListener(callback);

    }

    public void setBattery(ResultCallback2 callback, byte minPower) {
        delegate.setBattery(callback, minPower);

    }

    public void queryCamera(int i, ResultCallback2 callback) {
        delegate.queryCamera(i, callback);

    }

    public void setCamera(ResultCallback2 callback, float minOverwriteBattery) {
        delegate.setCamera(callback, minOverwriteBattery);
    }

    public void setCameraMode(ResultCallback2 callback, int value) {
        delegate.setCameraMode(callback, value);
    }

    public void addVideoListener(ResultCallback2<AckIntValue3> callback) {

        delegate.addVideoListener(callback);
    }

    public void setVideoMode(ResultCallback2 callback, int value) {
        delegate.setVideoMode(callback, value);
    }

    public void queryVideo(ResultCallback2 callback) {
        delegate.queryVideo(callback);
    }

    public void queryRecord(ResultCallback2 callback) {
        delegate.queryRecord(callback);
    }

    public void queryPhoto(ResultCallback2 callback) {
        delegate.queryPhoto(callback);
    }

    public void setPhoto(ResultCallback2 callback, int value) {
        delegate.setPhoto(callback, value);
    }

    public void queryPosition(ResultCallback2 callback) {
        delegate.queryPosition(callback);
    }

    public void setPosition(ResultCallback2 callback, int value) {
        delegate.setPosition(callback, value);
    }
}
