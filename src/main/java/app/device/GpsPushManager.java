/*
 * Every 50 ms pushes the phone's pressure and location readings from the PressureGpsInfo singleton
 * to the aircraft through a FlightFacade. Until setSdk supplies the facade, the timer task runs
 * but sends nothing. startTimer ignores a second call while a timer exists, and stopTimer clears
 * both fields so a later start creates a fresh Timer.
 */
package app.device;

import com.briritor.x8sdk.entity.GpsInfoCmd;

import app.midaro.mission.FlightFacade;
import app.model4.PressureGpsInfo;

import java.util.Timer;
import java.util.TimerTask;

public class GpsPushManager {
    private FlightFacade sdk;
    Timer timer;
    GpsPushTask pushTask;

    public void sendGpsInfo() {
        // Sends only when a fix exists; accuracy and bearing are truncated to int, so 3.9 m
        // becomes 3.
        if (PressureGpsInfo.getInstance().hasLocation()) {
            GpsInfoCmd cmd = new GpsInfoCmd();
            cmd.mLongitude = PressureGpsInfo.getInstance().getLongitude();
            cmd.mLatitude = PressureGpsInfo.getInstance().getLatitude();
            cmd.mAltitude = PressureGpsInfo.getInstance().getAltitude();
            cmd.mHorizontalAccuracyMeters = (int) PressureGpsInfo.getInstance().getHorizontalAccuracyMeters();
            cmd.mVerticalAccuracyMeters = (int) PressureGpsInfo.getInstance().getVerticalAccuracyMeters();
            cmd.mSpeed = PressureGpsInfo.getInstance().getSpeed();
            cmd.mBearing = (int) PressureGpsInfo.getInstance().getBearing();
            sdk.sendGpsInfo(cmd);
        }
    }

    public void sendLocation() {
        // Altitude goes out together with pressure, gated only on a pressure reading.
        if (PressureGpsInfo.getInstance().hasPressure()) {
            sdk.sendPressureInfo(PressureGpsInfo.getInstance().getAltitude(), PressureGpsInfo.getInstance().getPressure());
        }
    }

    /**
     * 每50ms推送一次气压和GPS信息
     */
    public class GpsPushTask extends TimerTask {
        @Override
        public void run() {
            // On every tick pressure is sent before position.
            if (sdk != null) {
                sendLocation();
                sendGpsInfo();
            }
        }
    }

    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            pushTask = new GpsPushTask();
            // First run after 50 ms, then every 50 ms, on the Timer's own thread rather than the
            // main thread.
            timer.schedule(pushTask, 50, 50);
        }
    }

    public void stopTimer() {
        // A cancelled Timer cannot be scheduled again, which is why both fields are set to null
        // below.
        if (timer != null) {
            timer.cancel();
        }
        if (pushTask != null) {
            pushTask.cancel();
        }
        timer = null;
        pushTask = null;
    }

    public void setSdk(FlightFacade sdk) {
        this.sdk = sdk;
    }
}
