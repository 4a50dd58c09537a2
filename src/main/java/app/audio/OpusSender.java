/*
 * Queues recorded byte frames onto a dedicated HandlerThread, where each is handed to an
 * AudioRelayPresenter through sendAudioBytes. Frames the presenter reports through its resend
 * listener are forwarded to one FrameListener. start must run before queueFrame takes effect. stop
 * discards pending frames and lets start be called again.
 */
package app.audio;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.util.LogUtils;

import app.playback.controller.AudioRelayPresenter;

/**
 * 录制的音频数据发送
 */

public class OpusSender {
    /**
     * Created once in the constructor and kept across start and stop cycles; flush and release
     * reach it from the caller's thread rather than the send thread.
     */
    private AudioRelayPresenter encoder;
    private HandlerThread sendThread;
    private Handler sendHandler;
    private FrameListener listener;

    public OpusSender() {
        encoder = new AudioRelayPresenter();
        encoder.setResendListener((frame, index) -> dispatchFrame(frame, index));
    }

    /**
     * With no listener set, the report is dropped, so frames reported before setListener are lost.
     */
    private void dispatchFrame(int frame, int index) {
        if (listener != null) {
            listener.onFrame(frame, index);
        }
    }

    private boolean onMessage(Message msg) {
        // Code 110 marks a queued frame: arg1 carries the byte count and arg2 the frame number,
        // which is only logged. Returning false leaves other codes to the Handler's own handling.
        if (msg.what == 110) {
            encodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
            return true;
        }
        return false;
    }

    private void encodeFrame(byte[] data, int count, int index) {
        // Only the first count bytes from offset 0 are passed, so data may be a larger buffer than
        // the frame.
        encoder.sendAudioBytes(data, 0, count);
        LogUtils.logVerbose("AudioSender", "frame index " + index);
    }

    /**
     * Silently drops the frame unless start has run. The array is queued without copying, so it
     * must stay unchanged until it is encoded.
     */
    public void queueFrame(byte[] data, int count, int encodeNum) {
        if (sendHandler == null) {
            return;
        }
        Message msg = sendHandler.obtainMessage();
        msg.what = 110;
        msg.obj = data;
        msg.arg1 = count;
        msg.arg2 = encodeNum;
        msg.sendToTarget();
    }

    public void start() {
        // A second start while running keeps the existing thread and its queue.
        if (sendThread != null) {
            return;
        }
        sendThread = new HandlerThread("send_opus");
        sendThread.start();
        // Binding to the new thread's looper makes onMessage run there, one message at a time in
        // queue order.
        sendHandler = new Handler(sendThread.getLooper(), msg -> onMessage(msg));
    }

    /**
     * Clearing pending messages first discards queued frames without encoding them. Nulling the
     * fields lets start create a fresh thread.
     */
    public void stop() {
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }
        if (sendThread != null) {
            sendThread.quit();
        }
        sendThread = null;
        sendHandler = null;
    }

    public void flush() {
        encoder.attachListener();
    }

    public void release() {
        encoder.restartStream();
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public interface FrameListener {
        void onFrame(int frame, int index);
    }
}
