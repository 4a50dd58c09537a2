/*
 * Runs an action again and again on a Handler, with timing driven by one scheduled executor shared
 * by every instance. The Builder collects delays in seconds and returns null from build when the
 * settings are invalid. start schedules a TickTask at a fixed rate or with a fixed delay; each
 * tick, under the task's monitor, skips if stopped, counts itself and posts the action to the
 * handler. A finite task calls stop after maxCount ticks, and stop cancels the schedule and posts
 * the stop action. start after stop schedules again with the count reset.
 */
package com.briritor.common.foundation;

import android.os.Handler;

import poster.HandlerPoster;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class PeriodicTask {

    public static final class Builder {

        /**
         * Seconds; start turns this and the period into whole milliseconds by truncation.
         */
        private double initialDelay;
        private double period;
        private int maxCount;
        private boolean infinite;

        private Handler handler;
        private Runnable action;

        private Handler stopHandler;
        private Runnable stopAction;

        private boolean fixedRate;

        private Builder() {
            this.initialDelay = 0;
            // One millisecond, the smallest period build accepts.
            this.period = 0.001;
            this.maxCount = 0;
            this.infinite = true;

            this.handler = null;
            this.action = null;

            this.stopHandler = null;
            this.stopAction = null;

            this.fixedRate = true;
        }

        public Builder setInitialDelay(double initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public Builder setPeriod(double period) {
            this.period = period;
            return this;
        }

        /**
         * Only maxCount decides when ticking ends, so a setMaxCount(5) made after
         * setInfinite(true) still stops the task after five ticks; setInfinite(false) without a
         * positive maxCount makes build return null.
         */
        public Builder setInfinite(boolean infinite) {
            if (infinite) {
                this.maxCount = 0;
            }
            this.infinite = infinite;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setHandlerAndAction(Handler handler, Runnable action) {
            this.handler = handler;
            this.action = action;
            return this;
        }

        /**
         * Invalid settings yield null rather than an exception, so callers must check the result.
         */
        public PeriodicTask build() {
            if (this.initialDelay < 0) {
                return null;
            }
            // A period under 0.001 s would truncate to 0 ms in start, which scheduleAtFixedRate
            // rejects with IllegalArgumentException.
            if (this.period < 0.001) {
                return null;
            }
            if (!this.infinite && this.maxCount <= 0) {
                return null;
            }
            if (this.action == null) {
                return null;
            }

            return new PeriodicTask(this);
        }
    }

    /**
     * Four threads shared by all tasks, so ticks of different tasks can run at once; each task's
     * state is guarded by its own monitor.
     */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);

    private final double initialDelay;
    private final double period;
    private final int maxCount;
    private final boolean fixedRate;

    private int count;

    private final Handler handler;
    private final Runnable action;

    private final Handler stopHandler;
    private final Runnable stopAction;

    private ScheduledFuture<?> future;

    /**
     * A new task is stopped until start is called.
     */
    private boolean paused = true;
    private boolean stopped = true;

    /**
     * Calling start while running does nothing. Example: initialDelay 1.5 and period 0.25 schedule
     * the first tick after 1500 ms and then every 250 ms, measured from tick starts at fixed rate
     * or from the end of the previous tick otherwise.
     */
    public synchronized void start() {
        if (!stopped) {
            return;
        }
        stopped = false;
        paused = false;
        count = 0;

        if (fixedRate) {
            future = executor.scheduleAtFixedRate(new TickTask(action), (int) (initialDelay * 1000),
                    (int) (period * 1000), TimeUnit.MILLISECONDS);
        } else {
            future = executor.scheduleWithFixedDelay(new TickTask(action), (int) (initialDelay * 1000),
                    (int) (period * 1000), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * cancel(true) may interrupt a tick in progress; the stop action is posted asynchronously, so
     * it can run after stop returns.
     */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        paused = true;

        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }

        HandlerPoster.postAsync(stopHandler, stopAction);
    }

    public static Builder builder() {
        return new Builder();
    }

    private PeriodicTask(Builder builder) {
        this.initialDelay = builder.initialDelay;
        this.period = builder.period;
        this.maxCount = builder.maxCount;
        this.count = 0;

        this.handler = builder.handler;
        this.action = builder.action;

        this.stopHandler = builder.stopHandler;
        this.stopAction = builder.stopAction;

        this.fixedRate = builder.fixedRate;
    }

    private class TickTask implements Runnable {

        /**
         * The user's action, posted to the handler on each tick.
         */
        private Runnable task;

        TickTask(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Holding the task's monitor keeps this check and the count update consistent with
            // start and stop.
            synchronized (PeriodicTask.this) {
                if (paused || stopped) {
                    return;
                }
                PeriodicTask.this.count += 1;
            }

            // Posted outside the lock so the action's work never holds the task's monitor.
            HandlerPoster.postAsync(handler, task);

            // A finite task stops itself once it has ticked maxCount times
            if (maxCount > 0 && PeriodicTask.this.count >= maxCount) {
                PeriodicTask.this.stop();
            }

        }
    }

}
