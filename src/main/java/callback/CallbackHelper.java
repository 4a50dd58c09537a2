/*
 * A self-reposting runnable on the main looper drives the polling: start posts it one period out,
 * each run reads the alarm manager's error codes and reposts itself, and stop clears the flag and
 * removes any queued run.
 */
package callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.aircraft.DroneManager;
import listener.ErrorListener;

/**
 * Hands the drone's current error codes to the listener once a second, on the main thread, while
 * started.
 */
public class CallbackHelper {
    private static final long PERIOD_MS = 1000L;

    private final Context context;
    private final ErrorListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Catches a run already taken off the queue when stop was called, so nothing is
            // reported or reposted after a stop.
            if (!running) {
                return;
            }
            listener.onErrorCodes(DroneManager.getInstance().getAlarmManager().getErrorCodes());
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public CallbackHelper(Context context, ErrorListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, PERIOD_MS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
