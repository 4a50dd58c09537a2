/*
 * Tracks one connection sink for a session and reports session and link changes to SessionListener
 * receivers on the main thread. attach and detach swap the sink under the object lock and post
 * start or remove events. notifyState maps a state code to a connected, error or disconnected
 * event, and sendCommand forwards to the current sink, if there is one. Events are queued on a
 * main-looper Handler, so listeners hear of them only after the calling method has returned.
 */
package app.events;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.connection.BaseConnection;
import app.connection.CommandResult;
import app.listener.SessionListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private BaseConnection sessionSink;
    private final int ACTION_START = 0;
    private final int ACTION_REMOVE = 1;
    private final int ACTION_STATE_3 = 3;
    private final int ACTION_STATE_4 = 4;
    private final int ACTION_STATE_5 = 5;
    private Handler handler;
    public boolean connected = false;
    private CopyOnWriteArrayList<SessionListener> listeners = new CopyOnWriteArrayList<>();
    public SessionManager(){
        // Created in the constructor on the main looper, so every listener callback runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case ACTION_STATE_3:
                        for(SessionListener listener : listeners){
                            listener.onDisconnected();
                        }
                        break;
                    case ACTION_STATE_4:
                        for (SessionListener listener : listeners){
                            listener.onConnected();
                        }
                        break;
                    case ACTION_START:
                        String token = (String) msg.obj;
                        // attach posts an empty message, so obj is null here and listeners receive
                        // the default token.
                        if (token == null) token = "startSession";
                        for(SessionListener listener : listeners){
                            listener.onStarted(token);
                        }
                        break;
                    case ACTION_REMOVE:
                        for(SessionListener listener : listeners){
                            listener.onRemoved("removeSession");
                        }
                        break;
                    case ACTION_STATE_5:
                        for (SessionListener listener : listeners){
                            listener.onError("");
                        }
                        break;
                }
            }
        };
    }
    private static class InstanceHolder{
        private static final SessionManager INSTANCE = new SessionManager();
    }
    public static SessionManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Synchronized with attach and detach, so it sees the sink they last stored.
     */
    public synchronized boolean isAttached() {
        return sessionSink != null;
    }
    public void addListener(SessionListener listener){
        listeners.add(listener);
    }
    public void removeListener(SessionListener l) {
        SessionListener target = null;
        for (SessionListener s : listeners) {
            if (s != null && s == l) { target = s; break; }
        }
        if (target != null) listeners.remove(target);
    }
    /**
     * The start event is delivered later, so with a detach in between, listeners hear start then
     * remove while the sink is already null.
     */
    public synchronized void attach(BaseConnection sink) {
        this.sessionSink = sink;
        handler.sendEmptyMessage(ACTION_START);
    }
    public synchronized void detach() {
        this.sessionSink = null;
        handler.sendEmptyMessage(ACTION_REMOVE);
    }
    /**
     * Reads the field once so the null check and the send use the same sink even if detach runs
     * meanwhile; when detached the command is dropped, and any exception from send is swallowed,
     * so callers get no failure signal.
     */
    public void sendCommand(CommandResult cmd){
        try{
            BaseConnection sink = sessionSink;
            if(sink != null){
                sink.send(cmd);
            }
        } catch (Exception e) {
        }
    }
    /**
     * State 0 gives onConnected, 2 gives onError, and any other value, such as 1 or -1, gives
     * onDisconnected.
     */
    public synchronized void notifyState(int state) {
        if (state == 0) {
            handler.sendEmptyMessage(ACTION_STATE_4);
        } else if (state == 2) {
            handler.sendEmptyMessage(ACTION_STATE_5);
        } else {
            handler.sendEmptyMessage(ACTION_STATE_3);
        }
    }
}
