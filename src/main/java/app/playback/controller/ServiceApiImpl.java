package app.playback.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briritor.x8sdk.R;
import com.briritor.x8sdk.entity.ConectState;

import app.aircraft.DroneManager;
import app.locale.AppConfig;
import app.playback.view.ToggleListener;

/**
 * Watches whether a firmware update may start, once a second while started: onToggle(true, 0)
 * when it may, else onToggle(false, id of the reason's string), on each change; onToggleDone after
 * the first check. The reasons are those the update screen shows: no link to the drone, the drone
 * in the air, an update already running.
 */
public class ServiceApiImpl {

    private static final long PERIOD_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ToggleListener listener;
    private int level;
    private int lastReason = -1;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            report();
            if (level > 0) {
                handler.postDelayed(this, PERIOD_MS);
            }
        }
    };

    public void init(Context context, ToggleListener listener) {
        this.listener = listener;
    }

    public void onStart() {
        handler.removeCallbacks(check);
        level = 1;
        lastReason = -1;
        report();
        if (listener != null) {
            listener.onToggleDone();
        }
        handler.postDelayed(check, PERIOD_MS);
    }

    /**
     * Stops watching; the given listener (null for none) takes the place of the current one.
     */
    public void onStop(ToggleListener listener) {
        setLevel(0);
        this.listener = listener;
    }

    /**
     * Level 0 stops watching.
     */
    public void setLevel(int level) {
        this.level = level;
        if (level == 0) {
            handler.removeCallbacks(check);
        }
    }

    private void report() {
        ConectState state = DroneManager.getInstance().getConnectState();
        int reason = 0;
        if (state == null || !state.isConnectDrone()) {
            reason = R.string.x8_update_err_connect;
        } else if (state.isFlying()) {
            reason = R.string.x8_update_err_insky;
        } else if (AppConfig.updating) {
            reason = R.string.x8_update_err_updating;
        }
        if (reason != lastReason && listener != null) {
            lastReason = reason;
            listener.onToggle(reason == 0, reason);
        }
    }
}
