package poster;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a task on a handler's thread. A null handler means the calling thread.
 */
public class HandlerPoster {

    /**
     * Posts the task and returns at once; false when it could not be posted.
     */
    public static boolean postAsync(Handler handler, Runnable runnable) {
        if (runnable == null) {
            return false;
        }
        if (handler == null) {
            runnable.run();
            return true;
        }
        return handler.post(runnable);
    }

    /**
     * Runs the task on the handler's thread and waits until it has run; on that thread itself it
     * runs at once.
     */
    public static boolean postSync(Handler handler, Runnable runnable) {
        if (runnable == null) {
            return false;
        }
        if (handler == null || handler.getLooper() == Looper.myLooper()) {
            runnable.run();
            return true;
        }
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = handler.post(() -> {
            try {
                runnable.run();
            } finally {
                done.countDown();
            }
        });
        if (!posted) {
            return false;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }
}
