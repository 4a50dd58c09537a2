/*
 * Wraps a TelemetryPoller, held as a SensorCommands, and forwards every method to it. The calls
 * cover reading a short status and a sample array, sending byte, int and flag commands with a
 * DataCallback, setting a state listener, and starting and stopping. init gives the poller its
 * Context, reset calls onStart and release calls onStop.
 */
package app.midaro.mission;

import android.content.Context;

import app.callback2.DataCallback;
import app.playback.controller.TelemetryPoller;
import app.playback.view.SensorCommands;
import app.playback.view.StateListener;

public class FigureQualityManager {

    public final String qualityKey = "figure_quality_key";
    private SensorCommands delegate;

    public FigureQualityManager() {
        this.delegate = new TelemetryPoller();
    }


    public short getQuality() {
        return delegate.readStatus();
    }


    public short[] getQualityHistory() {
        return delegate.readSamples();
    }

    public void reset() {
        delegate.onStart();
    }

    public void setCallback(DataCallback callback) {
        delegate.sendAck(callback);
    }


    /**
     * The cast holds because the constructor always creates a TelemetryPoller and nothing
     * reassigns it.
     */
    public void init(Context context) {
        ((TelemetryPoller) delegate).setContext(context);
    }


    public void setQualityMode(byte value, DataCallback callback) {
        delegate.sendByteCommand(value, callback);
    }

    public void queryQuality(int one, DataCallback callback) {
        delegate.sendIntCommand(one, callback);
    }

    public void setQualityFlag(byte qualityFlag, DataCallback callback) {
        delegate.sendFlagCommand(qualityFlag, callback);
    }

    public void setListener(StateListener listener) {
        delegate.setStateListener(listener);
    }

    public void release() {
        delegate.onStop();
    }

}
