/*
 * Encodes 8 kHz mono PCM into Opus frames on its own HandlerThread and passes each encoded frame,
 * with a running frame index, to a listener. start() creates the thread once and queues CREATE;
 * enqueueEncode and enqueueFile queue ENCODE and ENCODE_FILE work; stop() queues DESTROY. Because
 * messages run one at a time on that thread, encoderHandle and frameIndex are only changed there.
 * resendFile is the exception: it runs on the caller's thread with its own short-lived encoder.
 * requestStop sets a volatile flag that the file loop checks between frames.
 */
package app.audio;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.WorkerThread;

import app.util.LogUtils;

import com.briritor.media.OpusHelper;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 读PCM文件 编码为opus 回调给调用者
 */

public class AudioEncoder {
    /**
     * Receives a buffer FRAME_SIZE bytes long, of which only the first size bytes hold the encoded
     * frame; index is the frame's position in the source PCM.
     */
    public interface EncodedFrameListener {
        void onFrameEncoded(byte[] data, int size, int index);
    }

    private EncodedFrameListener frameListener;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Index reported with the next frame. encodeFile sets it from its start offset, and it
     * advances only when a frame is actually delivered to the listener.
     */
    private int    frameIndex;

    /**
     * Native encoder handle from OpusHelper; 0 means no encoder exists, and encodeFile returns at
     * once in that case.
     */
    private long    encoderHandle;
    /**
     * 1600 bytes of 16-bit mono at 8000 Hz is 800 samples, or 100 ms. The same size is used for
     * each Opus output buffer.
     */
    private final static int FRAME_SIZE = 1600;
    private byte[] pcmBuffer = new byte[FRAME_SIZE];
    /**
     * Volatile because requestStop is called from other threads while encodeFile polls it on the
     * encoder thread.
     */
    private volatile boolean stopRequested;

    /**
     * Message codes that the Handler built in start() switches on.
     */
    public interface Actions {
        int CREATE = 1001;
        int DESTROY = 1002;
        int ENCODE = 1003;
        int ENCODE_FILE = 1004;
    }

    @WorkerThread
    private void createEncoder() {
        // Destroys any existing encoder first, so each repeated start(), which queues another
        // CREATE, replaces the handle instead of leaking the old one.
        if (encoderHandle != 0) {
            OpusHelper.getInstance().destroyEncoder(encoderHandle);
        }
        encoderHandle = OpusHelper.getInstance().createEncoder(8000, 1);
    }

    @WorkerThread
    private void encodeChunk(byte[] buf, int offset, int end) {
        byte[] out = new byte[FRAME_SIZE];
        int encoded = OpusHelper.getInstance().encode(encoderHandle, buf, out);
        LogUtils.logVerbose("AudioEncoder", "实时编码pcm返回值：" + encoded);
        // A result of zero or less is dropped silently and does not advance frameIndex.
        if (frameListener != null && encoded > 0) {
            frameListener.onFrameEncoded(out, encoded, frameIndex);
            frameIndex++;
        }
    }

    @WorkerThread
    private void releaseEncoder() {
        OpusHelper.getInstance().destroyEncoder(encoderHandle);
        encoderHandle = 0;
        // Uses the same monitor as start(), so start() cannot post CREATE between the check below
        // and the teardown.
        synchronized (this) {
            // A start queued after stop keeps the thread so its CREATE still runs.
            if (handler.hasMessages(Actions.CREATE)) {
                return;
            }
            // Drops every pending encode job. Nulling the fields afterwards makes enqueueEncode
            // and enqueueFile no-ops and makes the next start() build a fresh thread.
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
            handlerThread = null;
            handler = null;
        }
        LogUtils.logVerbose("AudioEncoder", "Encoder released");
    }

    @WorkerThread
    private void encodeFile(String pcmPath, int index) {
        if (encoderHandle == 0) {
            return;
        }
        // Clears any earlier requestStop, so each new file job starts out running.
        stopRequested = false;
        this.frameIndex = index;

        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(pcmPath, "r");
            // Treats index as a frame number, not a byte offset: index 3 seeks to byte 4800.
            file.seek(index * FRAME_SIZE);
            int read;
            // The last read may return fewer than 1600 bytes, and that shorter frame is still
            // encoded.
            while ((read = file.read(pcmBuffer, 0, FRAME_SIZE)) > 0) {
                // The stop flag is checked after a read, so the frame just read is discarded.
                if (stopRequested) {
                    break;
                }
                byte[] pcmFrame = new byte[read];
                System.arraycopy(pcmBuffer, 0, pcmFrame, 0, read);
                byte[] opusFrame = new byte[FRAME_SIZE];
                int encoded = OpusHelper.getInstance().encode(encoderHandle, pcmFrame, opusFrame);
                if (frameListener != null && encoded > 0) {
                    frameListener.onFrameEncoded(opusFrame, encoded, frameIndex);
                    frameIndex++;
                } else {
                    LogUtils.logDebug("AudioEncoder", "编码pcm返回值：" + encoded + " index:" + frameIndex);
                }
                try {
                    // Sleeps one frame's length (100 ms) per frame, so the file is fed out at
                    // roughly playback speed.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reached after a normal end or a stop, but not after an exception, which skips
            // straight to the catch.
            frameIndex = 0;
            LogUtils.logVerbose("AudioEncoder", "need PCM文件编码完成");
        } catch (Exception e) {
            LogUtils.logError("AudioEncoder", "编码pcm文件异常", e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setFrameListener(EncodedFrameListener listener) {
        this.frameListener = listener;
    }

    public void enqueueEncode(byte[] buf, int offset, int end) {
        // Reads the field once, so the null check and the use see the same Handler even if
        // releaseEncoder clears it meanwhile.
        Handler h = handler;
        if (h == null) {
            return;
        }
        Message msg = h.obtainMessage();
        msg.obj = buf;
        msg.arg1 = offset;
        msg.arg2 = end;
        msg.what = Actions.ENCODE;
        msg.sendToTarget();
    }

    public void enqueueFile(String path, int offset) {
        // Dropped when start() has not run or the thread was torn down; offset travels as a frame
        // index in arg1.
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.obj = path;
        msg.what = Actions.ENCODE_FILE;
        msg.arg1 = offset;
        msg.sendToTarget();
    }

    public synchronized void start() {
        // The thread and Handler are built only on the first call after a teardown; every call
        // queues CREATE, which recreates the encoder.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("audio_encode");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), msg -> {
                switch (msg.what) {
                    case Actions.CREATE:
                        createEncoder();
                        break;
                    case Actions.ENCODE:
                        byte[] buf = (byte[]) msg.obj;
                        int offset = msg.arg1;
                        int end = msg.arg2;
                        encodeChunk(buf, offset, end);
                        break;
                    case Actions.DESTROY:
                        releaseEncoder();
                        break;
                    case Actions.ENCODE_FILE:
                        String path = (String) msg.obj;
                        int index = msg.arg1;
                        encodeFile(path, index);
                        break;
                }
                // Every message counts as handled; a what value matching no case does nothing.
                return true;
            });
        }
        Message message = handler.obtainMessage();
        message.what = Actions.CREATE;
        message.sendToTarget();
    }

    /**
     * DESTROY runs after work already queued. An encodeFile in progress holds the thread until it
     * finishes or requestStop ends it.
     */
    public void stop() {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = Actions.DESTROY;
            message.sendToTarget();
        }
    }

    /**
     * 用于单次重发，使用独立的编码器且不经过编码线程
     */
    public void resendFile(String path, int index) {
        // Runs on the caller's thread with a fresh encoder, so it never waits behind the encode
        // queue. The single frame is reported with the requested index, not with frameIndex.
        long handle = OpusHelper.getInstance().createEncoder(8000, 1);
        if (handle == 0) {
            return;
        }

        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            file.seek(index * FRAME_SIZE);
            int read;
            byte[] buffer = new byte[FRAME_SIZE];
            if ((read = file.read(buffer, 0, FRAME_SIZE)) > 0) {
                byte[] pcmFrame = new byte[read];
                System.arraycopy(buffer, 0, pcmFrame, 0, read);
                byte[] opusFrame = new byte[FRAME_SIZE];
                int encoded = OpusHelper.getInstance().encode(handle, pcmFrame, opusFrame);
                if (encoded > 0) {
                    if (frameListener != null) {
                        frameListener.onFrameEncoded(opusFrame, encoded, index);
                    }
                } else {
                    LogUtils.logDebug("AudioEncoder", "编码pcm返回值：" + encoded + " index:" + index);
                }
            }

            LogUtils.logVerbose("AudioEncoder", "重发 PCM文件编码完成");
        } catch (Exception e) {
            LogUtils.logError("AudioEncoder", "编码pcm文件异常", e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Exceptions are caught above, so the temporary encoder is destroyed whenever creation
        // succeeded.
        OpusHelper.getInstance().destroyEncoder(handle);
    }

    /**
     * Only the encodeFile loop reads this flag; queued ENCODE chunks and resendFile ignore it.
     */
    public void requestStop() {
        stopRequested = true;
    }
}
