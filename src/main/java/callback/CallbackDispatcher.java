package callback;

import com.briritor.x8sdk.entity.GpsInfoCmd;

import java.util.Timer;
import java.util.TimerTask;

import app.flight.GpsPressureInfo;
import app.midaro.mission.FlightFacade;

/**
 * Pushes the phone's GPS fix (kept in GpsPressureInfo by the main screen's location listener) to
 * the drone every 50 ms while started, through the registered flight facade.
 */
public class CallbackDispatcher {
    private FlightFacade facade;
    private Timer timer;

    public void register(FlightFacade facade) {
        this.facade = facade;
    }

    public void sendGpsInfo() {
        GpsPressureInfo info = GpsPressureInfo.getInstance();
        if (facade != null && info.isLocationAvailable()) {
            GpsInfoCmd cmd = new GpsInfoCmd();
            cmd.mLongitude = info.getLongitude();
            cmd.mLatitude = info.getLatitude();
            cmd.mAltitude = info.getAltitude();
            cmd.mHorizontalAccuracyMeters = (int) info.getHorizontalAccuracyMeters();
            cmd.mVerticalAccuracyMeters = (int) info.getVerticalAccuracyMeters();
            cmd.mSpeed = info.getSpeed();
            cmd.mBearing = (int) info.getBearing();
            facade.sendGpsInfo(cmd);
        }
    }

    /**
     * A start while running is ignored; stop drops the timer, so the next start makes a new one.
     */
    public synchronized void start() {
        if (timer == null) {
            timer = new Timer("gps-push", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendGpsInfo();
                }
            }, 50, 50);
        }
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
