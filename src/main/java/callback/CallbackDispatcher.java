package callback;

import com.briritor.x8sdk.entity.GpsInfoCmd;

import android.os.Handler;
import android.os.Looper;

import app.flight.GpsPressureInfo;
import app.midaro.mission.FlightFacade;

/**
 * Pushes the phone's GPS fix (kept in GpsPressureInfo by the main screen's location listener) to
 * the drone every 50 ms while started, through the registered flight facade.
 */
public class CallbackDispatcher {
    private FlightFacade facade;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable push = new Runnable() {
        @Override
        public void run() {
            sendGpsInfo();
            handler.postDelayed(this, 50);
        }
    };
    private boolean started;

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
     * A start while running is ignored; stop ends the pushes on the main thread's queue.
     */
    public synchronized void start() {
        if (!started) {
            started = true;
            handler.postDelayed(push, 50);
        }
    }

    public synchronized void stop() {
        started = false;
        handler.removeCallbacks(push);
    }
}
