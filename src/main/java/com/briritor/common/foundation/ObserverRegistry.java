/*
 * Keeps a set of observers, each paired with the Handler it subscribed with, and runs a callback
 * for every observer on that observer's own handler. subscribe and unsubscribe change the map
 * while holding its monitor and call overridable will/did hooks around the change, so the hooks
 * also run under that lock. foreachObservers copies the map under the lock and then, outside it,
 * posts one task per observer through HandlerPoster, using postSync or postAsync.
 */
package com.briritor.common.foundation;

import android.os.Handler;

import poster.HandlerPoster;

import java.util.HashMap;
import java.util.Map;

public class ObserverRegistry<T extends ObserverRegistry.Observer> {

    /**
     * Observer to subscribing Handler, keyed by the observer's equals/hashCode; every read and
     * write synchronizes on this map.
     */
    private final HashMap<T, Handler> observers;

    public interface Observer {

    }

    public static abstract class SimpleObserver implements Observer {

    }

    public interface ObserverCallback<T extends Observer> {
        void call(T observer);
    }

    public ObserverRegistry() {
        observers = new HashMap<>();
    }

    /**
     * Defaults to postAsync dispatch.
     */
    public void foreachObservers(final ObserverCallback<T> callback) {
        foreachObservers(false, callback);
    }

    /**
     * Returns true only if the observer was not yet present; subscribing it again with another
     * handler returns false and keeps the first handler.
     */
    public boolean subscribe(final Handler subscribeHandler, final T observer) {
        synchronized (observers) {
            if (!observers.containsKey(observer)) {
                onWillSubscribe(subscribeHandler, observer);
                observers.put(observer, subscribeHandler);
                onDidSubscribe(subscribeHandler, observer);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the observer is not registered, in which case neither hook runs.
     */
    public boolean unsubscribe(final T observer) {
        synchronized (observers) {
            if (observers.containsKey(observer)) {
                onWillUnsubscribe(observer);
                observers.remove(observer);
                onDidUnsubscribe(observer);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs while the map lock is held, before the observer is added.
     */
    protected void onWillSubscribe(Handler subscribeHandler, T observer) {

    }

    protected void onDidSubscribe(Handler subscribeHandler, T observer) {

    }

    protected void onWillUnsubscribe(T observer) {

    }

    protected void onDidUnsubscribe(T observer) {

    }

    /**
     * The map is shallow-copied so callbacks can subscribe or unsubscribe without concurrent
     * modification and without posting under the lock; an observer removed after the copy may
     * still be called once.
     */
    public void foreachObservers(final boolean sync, final ObserverCallback<T> callback) {
        HashMap<T, Handler> tempDelegates;
        synchronized (observers) {
            tempDelegates = (HashMap<T, Handler>) observers.clone();
        }

        // Each callback runs on the handler the observer subscribed with
        for (final Map.Entry<T, Handler> entry : tempDelegates.entrySet()) {
            // Each task captures its own entry, so every observer receives its own call.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    callback.call(entry.getKey());
                }
            };
            if (sync) {
                HandlerPoster.postSync(entry.getValue(), task);
            } else {
                HandlerPoster.postAsync(entry.getValue(), task);
            }
        }
    }

}
