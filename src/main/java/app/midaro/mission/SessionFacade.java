/*
 * Wraps a FiveKeyPresenter built from the device info and drone commands passed to the
 * constructor. start sets its second flag, stop sets its first flag, and configure sends the
 * five-key setting.
 */
package app.midaro.mission;

import app.callback2.ResultCallback2;
import app.playback.controller.FiveKeyPresenter;
import app.playback.view.RecordCommands;
import app.device.DeviceInfo;

public class SessionFacade {

    RecordCommands delegate;

    public SessionFacade(DeviceInfo deviceInfo, DroneCommands droneEventBus) {
        this.delegate = new FiveKeyPresenter(deviceInfo, droneEventBus);
    }

    public void start() {
        delegate.setSecondFlag();
    }

    public void stop() {
        delegate.setFirstFlag();
    }

    public void setPaused(boolean paused) {
        // The paused value is passed straight through as the one-key enable setting.
        delegate.setOneKeyEnable(paused);
    }

    public void configure(boolean fired, ResultCallback2 callback) {
        delegate.sendSetRcFiveKey(fired, callback);
    }
}
