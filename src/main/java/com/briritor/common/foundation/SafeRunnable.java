/*
 * Wraps a Runnable so any Exception it throws is caught and logged at debug level instead of
 * propagating; Errors still propagate.
 */
package com.briritor.common.foundation;

import android.util.Log;

public class SafeRunnable implements Runnable {

    private final Runnable runnable;

    public SafeRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Exception e) {
            Log.d("SafeRunnable", "SafeRunnable catch exception");
        }
    }
}
