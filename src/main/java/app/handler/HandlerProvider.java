/*
 * Hands out Android Handler objects from one lazily created shared instance. Main-thread handlers
 * are bound to the main Looper, with or without a callback. Background handlers run their callback
 * on a newly started HandlerThread.
 */
package app.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class HandlerProvider {

    private static HandlerProvider instance = null;

    public Handler newBackgroundHandler(Handler.Callback callback) {
        // Each call starts a separate thread, so every background Handler gets its own Looper and
        // message queue.
        HandlerThread thread = new HandlerThread("otherThreadHandler");
        // The thread must be started first, because getLooper waits for the started thread to
        // prepare its Looper.
        thread.start();
        return new Handler(thread.getLooper(), callback);
    }

    public static HandlerProvider getInstance() {
        if(instance == null) {
            synchronized (HandlerProvider.class) {
                if(instance == null) instance = new HandlerProvider();
            }
        }
        return instance;
    }

    private HandlerProvider() {}

    public Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public Handler mainHandler(Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback);
    }

}
