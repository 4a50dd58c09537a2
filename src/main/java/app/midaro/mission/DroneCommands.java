/*
 * A lazily created singleton that forwards drone commands, each with its callback, to one
 * CommandSender held as the imported playback ControlCommands type. Most methods pass their
 * arguments straight through. setChannel and setTimeout first narrow an int to a byte. setFpvInfo
 * and setMediaMode skip the sender here and call the mission package's ControlCommands singleton
 * instead. initContext hands the Context to the sender by casting the delegate back to
 * CommandSender.
 */
package app.midaro.mission;

import android.content.Context;

import app.callback2.ResultCallback;
import app.callback2.ResultCallback2;
import app.playback.controller.CommandSender;
import app.playback.view.ControlCommands;

import com.briritor.x8sdk.entity.VoiceInitParam;

public class DroneCommands {
    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * partly built instance.
     */
    private static volatile DroneCommands instance;
    /**
     * This is the imported playback ControlCommands, not the class of the same name in this
     * package, which is reached by its full name further down.
     */
    private ControlCommands delegate = new CommandSender();

    private DroneCommands() {
    }


    public static DroneCommands getInstance() {
        // The first check skips the lock once the instance exists. The second, made under the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (DroneCommands.class) {
                if (instance == null) {
                    instance = new DroneCommands();
                }
            }
        }
        return instance;
    }

    public void requestStatus(ResultCallback2 callback) {
        delegate.requestStatus(callback);

    }

    public void requestVersion(ResultCallback2 callback) {
        delegate.requestVersion(callback);

    }

    public void requestConfig(ResultCallback2 callback) {
        delegate.requestConfig(callback);

    }

    public void requestInfo(ResultCallback2 callback) {
        delegate.requestInfo(callback);

    }

    public void requestMode(ResultCallback2 callback) {
        delegate.requestMode(callback);

    }

    public void requestPosition(ResultCallback2 callback) {
        delegate.requestPosition(callback);

    }

    public void setColor(byte r, byte g, byte b, ResultCallback2 callback) {
        delegate.setColor(r, g, b, callback);

    }

    public void requestAltitude(ResultCallback2 callback) {
        delegate.requestAltitude(callback);

    }

    public void requestSpeed(ResultCallback2 callback) {
        delegate.requestSpeed(callback);

    }

    public void requestBattery(ResultCallback2 callback) {
        delegate.requestBattery(callback);

    }

    public void setFlag(byte value, ResultCallback2 callback) {
        delegate.setFlag(value, callback);

    }

    public void requestGps(ResultCallback2 callback) {
        delegate.requestGps(callback);

    }

    public void requestHome(ResultCallback2 callback) {
        delegate.requestHome(callback);

    }

    public void requestCalibration(ResultCallback2 callback) {
        delegate.requestCalibration(callback);

    }

    public void requestPower(ResultCallback2 callback) {
        delegate.requestPower(callback);

    }

    public void initVoice(VoiceInitParam param, ResultCallback2 callback) {
        delegate.initVoice(param, callback);

    }

    public void setLight(byte width, ResultCallback2 callback) {
        delegate.setLight(width, callback);

    }

    public void requestLinks(ResultCallback2 callback) {
        delegate.requestLinks(callback);

    }

    public void setMotor(byte speed, ResultCallback2 callback) {
        delegate.setMotor(speed, callback);

    }

    /**
     * The cast keeps only the low 8 bits, so 200 becomes -56 and 256 becomes 0.
     */
    public void setChannel(int channelFc, ResultCallback2 callback) {
        delegate.setChannel((byte) channelFc, callback);

    }

    public void setRate(byte rate, ResultCallback2 callback) {
        delegate.setRate(rate, callback);

    }

    public void setPair(byte first, byte second, ResultCallback2 callback) {
        delegate.setPair(first, second, callback);

    }

    public void notifyText(String title, String text, ResultCallback callback) {
    }


    public void setRange(byte range, ResultCallback2 callback, int from, int to) {
        delegate.setRange(range, callback, from, to);
    }


    /**
     * The cast holds because this class builds delegate as a CommandSender and never assigns it
     * again.
     */
    public void initContext(Context context) {
        ((CommandSender) delegate).setContext(context);
    }


    public void setTimeout(int timeout, ResultCallback2 callback) {
        // The same narrowing as setChannel: timeouts above 127 turn negative.
        delegate.setTimeout((byte) timeout, callback);
    }

    public void setWindow(int offsetX, int offsetY, int offsetZ, ResultCallback2 callback) {
        delegate.setWindow(offsetX, offsetY, offsetZ, callback);
    }

    public void setRetry(int minHeight, ResultCallback2 callback) {
        delegate.setRetry(minHeight, callback);
    }

    public void setCount(byte countInOneLoop, ResultCallback2 callback) {
        delegate.setCount(countInOneLoop, callback);
    }

    public void setTriple(byte stickMaxDis, byte minAcceleration, byte minJerk, ResultCallback2 callback) {
        delegate.setTriple(stickMaxDis, minAcceleration, minJerk, callback);
    }

    public void setPairMode(byte value, byte remotePanelId, ResultCallback2 callback) {
        delegate.setPairMode(value, remotePanelId, callback);
    }

    public void setMask(byte operation, byte offsetY, ResultCallback2 callback) {
        delegate.setMask(operation, offsetY, callback);

    }

    /**
     * Camera message 2/12 with no fields: formats the SD card.
     */
    public void formatSdCard(ResultCallback2 callback) {
        // This is the same sender call that setTimeout(12, callback) makes, so both send identical
        // messages.
        delegate.setTimeout((byte) 12, callback);
    }

    public void setFpvInfo(int mode, int width, int height, ResultCallback2 callback) {
        // The full name is needed because the short name here means the imported playback type;
        // the call goes to the mission singleton's camera sender.
        app.midaro.mission.ControlCommands.getInstance().setFpvInfo(mode, width, height, callback);
    }

    public void setMediaMode(byte mode, ResultCallback2 callback) {
        app.midaro.mission.ControlCommands.getInstance().setMediaMode(mode, callback);
    }
}
