/*
 * Routes device events to app listeners along two paths. Target completion and progress events
 * arrive through the TargetListener methods. They are posted to a main-looper Handler and passed
 * on the main thread to every registered TargetListener. Byte and sensor data go synchronously, on
 * the caller's thread, either to the data listener list or to a single-slot listener per kind. The
 * register methods both add a TargetListener and fill a slot, and a later call replaces that slot.
 * The send methods instead package an event with its connection and hand it to a MessageSender.
 */
package app.events;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.connection.CommandResult;
import app.connection.MessageSender;
import app.connection.Connection;
import app.listener.TargetListener;
import app.message.MessageBase;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventHub implements TargetListener {
    /**
     * Each single-slot listener holds at most one receiver; setting or registering again replaces
     * it, and the matching dispatch method drops data while the slot is null.
     */
    private RawListener rawListener;
    private SensorListener sensorListener;
    private ReplyListener replyListener;
    private StatusListener statusListener;
    private FrameListener frameListener;

    private ProgressListener progressListener;
    /**
     * Copy-on-write lists let dispatch iterate a snapshot while other threads add or remove
     * listeners, so no ConcurrentModificationException is raised mid-loop.
     */
    private CopyOnWriteArrayList<TargetListener> listeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final MessageSender sender = new MessageSender();

    private final int MSG_TARGET_COMPLETE = 0;
    private final int MSG_TARGET_PROGRESS = 1;
    /**
     * Bound to the main looper, so target callbacks run on the UI thread whichever thread posted
     * them; obj must hold the type each case casts it to.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_TARGET_COMPLETE:
                    for(TargetListener listener : listeners){
                        listener.onTargetComplete(msg.arg1,msg.arg2, (MessageBase) msg.obj);
                    }
                    break;
                case MSG_TARGET_PROGRESS:
                    for(TargetListener listener : listeners){
                        listener.onTargetProgress(msg.arg1,msg.arg2, (CommandResult) msg.obj);
                    }
                    break;
                // Message code 3 forwards arg1 and arg2 to the progress slot as current and max.
                case 3:
                    if (progressListener != null) progressListener.onProgress(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };

    public EventHub(){ }
    private static class InstanceHolder{
        static final EventHub INSTANCE = new EventHub();
    }
    /**
     * The holder class is initialised on the first call, giving one lazily built shared hub; the
     * public constructor still allows separate hubs with their own listeners.
     */
    public static EventHub getInstance(){
        return InstanceHolder.INSTANCE;
    }
    /**
     * No duplicate check: adding the same listener twice makes it receive each target event twice.
     */
    public void addListener(TargetListener listener){
        listeners.add(listener);
    }
    public void registerReplyListener(TargetListener listener,ReplyListener replyListener){
        listeners.add(listener);
        this.replyListener = replyListener;
    }
    public void registerStatusListener(TargetListener listener,StatusListener statusListener){
        listeners.add(listener);
        this.statusListener = statusListener;
    }
    public void removeListener(TargetListener target){
        TargetListener listener = null;
        for(TargetListener registered : listeners){
            // Matches by identity, so an equal but distinct listener is not removed, and only one
            // occurrence of a listener added twice goes.
            if(registered!=null && registered==target){
                listener = registered;
                break;
            }
        }
        if (listener != null) {
            listeners.remove(listener);
        }
        // The reply slot is cleared on every call, even when target was not registered, while the
        // status and frame slots are left as they are.
        if(replyListener!=null)replyListener = null;
    }
    @Override
    public void onTargetComplete(int group, int msgId, MessageBase msg) {
        // Marshals onto the main thread: group and msgId ride in arg1 and arg2 and the message in
        // obj, which handleMessage casts back to MessageBase.
        handler.obtainMessage(MSG_TARGET_COMPLETE,group,msgId,msg).sendToTarget();
    }
    public void sendTargetComplete(int group, int msgId, MessageBase msg, Connection connection){
        Message message = new Message();
        Bundle bundle = new Bundle();
        // Here the payload travels in the bundle under "target" and obj carries the connection, so
        // this message goes to sender rather than to handler.
        bundle.putSerializable("target", msg);
        message.setData(bundle);
        message.obj = connection;
        message.what = MSG_TARGET_COMPLETE;
        message.arg1 = group;
        message.arg2 = msgId;
        sender.sendMessage(message);
    }
    public void sendTargetProgress(int group, int msgId, CommandResult msg, Connection connection){
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("target", msg);
        message.setData(bundle);
        message.obj = connection;
        message.what = MSG_TARGET_PROGRESS;
        message.arg1 = group;
        message.arg2 = msgId;
        sender.sendMessage(message);
    }
    @Override
    public void onTargetProgress(int group, int msgId, CommandResult msg) {
        handler.obtainMessage(MSG_TARGET_PROGRESS,group,msgId,msg).sendToTarget();
    }
    public void addDataListener(DataListener listener){
        // contains compares with equals, so each equal listener is stored at most once.
        if(!dataListeners.contains(listener)) dataListeners.add(listener);
    }

    public void removeDataListener(DataListener l){ dataListeners.remove(l); }

    public void clearDataListeners(){ dataListeners.clear(); }

    public void setProgressListener(ProgressListener l){ this.progressListener = l; }

    public void setRawListener(RawListener l){ this.rawListener = l; }

    public void setSensorListener(SensorListener l){ this.sensorListener = l; }

    /**
     * Runs on the caller's thread and hands the same array to each listener, so a listener that
     * changes it changes what later listeners see.
     */
    public void dispatchData(byte[] bytes){
        if(dataListeners!=null && dataListeners.size()>0){
            for(DataListener listener : dataListeners){
                listener.onData(bytes);
            }
        }
    }
    public void dispatchRaw(byte[] data){ if (rawListener != null) rawListener.onRaw(data); }
    public void dispatchSensor(int channel, int type, int id, int heading, int status) {
        if (sensorListener != null) sensorListener.onSensor(channel, type, id, heading, status);
    }
    public void dispatchReply(byte[] data){ if (replyListener != null) replyListener.onReply(data); }
    public void dispatchStatus(byte[] data){ if (statusListener != null) statusListener.onStatus(data); }

    /**
     * Like the other register methods, this also adds listener to the target list without a
     * duplicate check.
     */
    public void registerFrameListener(TargetListener listener,FrameListener frameListener){
        listeners.add(listener);
        this.frameListener = frameListener;
    }

    public void dispatchFrame(byte[] data){ if (frameListener != null) frameListener.onFrame(data); }
}
