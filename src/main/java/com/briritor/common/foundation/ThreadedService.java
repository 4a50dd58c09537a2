/*
 * Owns one worker looper, either a HandlerThread it creates or a Handler given at construction,
 * and routes lifecycle and observer changes through it. start creates the thread if needed, sets
 * the start flag and posts doStart there; stop clears the flag and runs doStop there with
 * postSync, which quits a thread the service created. Subscriptions are posted onto the running
 * handler, each new observer is told the current state on its own handler, and each change of the
 * flag is sent to all observers through onStartChanged.
 */
package com.briritor.common.foundation;

import android.os.Handler;
import android.os.HandlerThread;

import poster.HandlerPoster;

public abstract class ThreadedService<S extends ThreadedService,
        O extends ThreadedService.StartObserver<S>> extends ObserverRegistry<O> {

    public interface StartObserver<S extends ThreadedService> extends ObserverRegistry.Observer {

        /**
         * Called on the observer's own handler with the service and the state reported.
         */
        void onStartChanged(S service, boolean start);
    }

    public static abstract class StartObserverAdapter<S extends ThreadedService> extends
            ObserverRegistry.SimpleObserver implements StartObserver<S> {

        @Override
        public void onStartChanged(S service, boolean start) {

        }
    }

    private final String name;
    /**
     * Null until start when no handler was given; doStop sets it back to null only when the
     * service created the thread.
     */
    private volatile Handler runningHandler;
    /**
     * Non-null only when start created the thread, which lets doStop tell its own looper from a
     * supplied one.
     */
    private volatile HandlerThread runningHandlerThread;

    private volatile boolean start;
    private int priority;

    public ThreadedService(String name) {
        this(name, 0);
    }

    public ThreadedService(String name, int priority) {
        super();

        this.start = false;
        this.name = name;
        this.priority = priority;
    }

    /**
     * With a supplied handler, start never creates a thread and doStop never quits it; a null name
     * becomes an empty string.
     */
    public ThreadedService(String name, Handler handler) {
        super();

        this.start = false;
        this.priority = 0;

        this.name = name == null ? "" : name;
        this.runningHandler = handler;
    }

    public String getName() {
        return name;
    }

    public boolean isStart() {
        return start;
    }

    public Handler getRunningHandler() {
        return runningHandler;
    }

    /**
     * The handler exists before setStart, so the change notification and then doStart are queued
     * in that order on the same looper. A later start after stop builds a fresh thread, because
     * doStop cleared both fields.
     */
    public final synchronized void start() {
        if (start) {
            return;
        }
        if (runningHandlerThread == null && runningHandler == null) {
            runningHandlerThread = new HandlerThread("Service(" + name + ")", priority);
            runningHandlerThread.start();
            runningHandler = new Handler(runningHandlerThread.getLooper());
        }
        setStart(true);
        asyncOnRunningHandler(new Runnable() {
            @Override
            public void run() {
                doStart();
            }
        });
    }

    /**
     * The notification for false is queued before doStop, so on the same looper it runs first.
     */
    public final synchronized void stop() {
        if (!start) {
            return;
        }
        setStart(false);
        syncOnRunningHandler(new Runnable() {
            @Override
            public void run() {
                doStop();
            }
        });
    }

    /**
     * The result tells whether the post was accepted, not whether the observer was new; the
     * registration happens later on the running handler.
     */
    @Override
    public boolean subscribe(final Handler handler, final O observer) {
        if (observer != null) {
            return asyncOnRunningHandler(new Runnable() {
                @Override
                public void run() {
                    ThreadedService.super.subscribe(handler, observer);
                }
            });
        }
        return false;
    }

    @Override
    public boolean unsubscribe(final O observer) {
        if (observer != null) {
            return asyncOnRunningHandler(new Runnable() {
                @Override
                public void run() {
                    ThreadedService.super.unsubscribe(observer);
                }
            });
        }
        return false;
    }

    /**
     * Runs on the running handler under the registry lock; the state is read now and sent to the
     * new observer's handler so it learns the current state.
     */
    @Override
    protected void onDidSubscribe(Handler handler, final O observer) {
        final boolean start = this.start;

        final ThreadedService self = this;

        HandlerPoster.postAsync(handler, new Runnable() {
            @Override
            public void run() {
                observer.onStartChanged((S) self, start);
            }
        });
    }

    /**
     * Iterating on the running handler orders it with the subscriptions, which are posted to the
     * same looper.
     */
    protected final void asyncForeachObservers(final ObserverCallback<O> callback) {
        asyncOnRunningHandler(new Runnable() {
            @Override
            public void run() {
                ThreadedService.super.foreachObservers(false, callback);
            }
        });
    }

    protected final void syncForeachObservers(final ObserverCallback<O> callback) {
        syncOnRunningHandler(new Runnable() {
            @Override
            public void run() {
                ThreadedService.super.foreachObservers(true, callback);
            }
        });
    }

    /**
     * A null handler or the running handler itself falls back to the running handler.
     */
    protected final boolean syncOnSpecifyHandler(final Handler handler, final Runnable runnable) {
        if (runnable == null) {
            return false;
        }
        if (handler == null || handler == runningHandler) {
            return syncOnRunningHandler(runnable);
        } else {
            return HandlerPoster.postSync(handler, runnable);
        }
    }

    protected final boolean asyncOnSpecifyHandler(final Handler handler, final Runnable runnable) {
        if (runnable == null) {
            return false;
        }
        if (handler == null || handler == runningHandler) {
            return asyncOnRunningHandler(runnable);
        } else {
            return HandlerPoster.postAsync(handler, runnable);
        }
    }

    protected final boolean syncOnRunningHandler(final Runnable runnable) {
        return HandlerPoster.postSync(runningHandler, runnable);
    }

    protected final boolean asyncOnRunningHandler(final Runnable runnable) {
        return HandlerPoster.postAsync(runningHandler, runnable);
    }

    protected void doStart() {

    }

    /**
     * An override that skips super leaves a created thread running; when reached from stop,
     * setStart(false) does nothing because the flag is already false.
     */
    protected void doStop() {
        setStart(false);

        if (runningHandlerThread != null && runningHandler != null) {
            // Pending messages are dropped before the looper quits.
            runningHandler.removeCallbacksAndMessages(null);
            runningHandlerThread.quit();
            runningHandlerThread = null;
            runningHandler = null;
        }
    }

    /**
     * Setting the same value returns early, so observers hear only real changes.
     */
    private void setStart(final boolean start) {
        if (start == this.start) {
            return;
        }
        this.start = start;

        notifyObserversWithStart();
    }

    private void notifyObserversWithStart() {
        // Captured so this notification reports the value at the time of the change even if the
        // flag changes again before dispatch.
        final boolean start = this.start;

        final ThreadedService self = this;

        asyncForeachObservers(new ObserverCallback<O>() {
            @Override
            public void call(O observer) {
                observer.onStartChanged((S) self, start);
            }
        });
    }

}
