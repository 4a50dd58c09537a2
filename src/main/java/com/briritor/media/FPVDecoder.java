/*
 * Decodes H.265 packets with an asynchronous MediaCodec. pushFrameData posts packets to the
 * running handler, which adds them to a small cache; decode() then pairs cached packets with input
 * buffer indices the codec has reported free. When a Surface was set before start, output buffers
 * are held in renderCache and released to that surface by doRender, paced by a periodic task.
 * Without a surface, each output is copied into an FPVFrame and sent to observers. Codec errors go
 * through onException, which restarts the codec, ignores the error or recreates the codec.
 */
package com.briritor.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import app.util.LogUtils;

import com.briritor.common.foundation.ObserverRegistry;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.common.foundation.ThreadedService;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 图传MediaCodec解码器
 */
public final class FPVDecoder extends ThreadedService<FPVDecoder, FPVDecoder.Observer> {

    private static final String TAG             = "FPVDecoder";
    private static final int    VIDEO_WIDTH     = 1280;
    private static final int    VIDEO_HEIGHT    = 720;
    private static final String MIME            = MediaFormat.MIMETYPE_VIDEO_HEVC;
    /**
     * Maximum number of packets waiting for a free input buffer; when an add makes the cache 11
     * long, the entry at index 0 is dropped, so a backlog keeps only the newest packets.
     */
    private static final int    CACHE_LIMIT     = 10;
    /**
     * Read when the codec is configured and when the render timer is created in doStart, so it
     * must be set before start; at output time it also decides between rendering and copying out
     * bytes.
     */
    private Surface                           surface;
    private MediaCodec                        codec;
    private MediaFormat                       format;
    /**
     * Packets waiting for codec input in arrival order; index 0 is the oldest and is queued first.
     */
    private final ArrayList<FPVUnpack.FPVPacket> cache        = new ArrayList<>();
    /**
     * Input buffer indices the codec has reported free and not yet filled; cleared whenever the
     * codec is stopped, started or released, because old indices are invalid then.
     */
    private final HashSet<Integer>            idleIndexs      = new HashSet<>();
    /**
     * Attached in doStartCodec before configure, which asynchronous MediaCodec mode requires.
     */
    private final MediaCodec.Callback         codecCallback    = new MediaCodec.Callback() {

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            Log.e(TAG, "Thread id: "+ Thread.currentThread()+", onError", e);
            onException(e);
        }

        // Each freed index is recorded and decode runs at once, so cached packets are fed as soon
        // as the codec can take them.
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            idleIndexs.add(index);
            decode();
        }

        @Override
        public void onOutputBufferAvailable(@NonNull final MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            // With a surface the buffer index is only queued for paced rendering; otherwise its
            // bytes are copied out so the buffer can go back to the codec before observers run.
            if (surface != null) {
                doRender(index);
            } else {
                // Records whether the buffer was already returned, so the catch block releases it
                // at most once.
                boolean released = false;
                try {
                    final ByteBuffer buffer = codec.getOutputBuffer(index);
                    final FPVFrame frame = new FPVFrame();
                    frame.data = new byte[info.size];
                    buffer.get(frame.data, 0, info.size);
                    frame.pts = info.presentationTimeUs;
                    // Released before observers are notified; the frame holds its own copy of the
                    // bytes and never refers to the codec buffer.
                    codec.releaseOutputBuffer(index, false);
                    released = true;
                    asyncForeachObservers(new ObserverRegistry.ObserverCallback<Observer>() {
                        @Override
                        public void call(Observer observer) {
                            observer.onOutputFrameData(frame);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.logError(TAG, "onOutputBufferAvailable 异常", e);
                    if (!released) {
                        try {
                            codec.releaseOutputBuffer(index, false);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        // Sends the decoder's reported output width, height and color format to observers, which
        // need them to interpret the raw frames delivered by onOutputFrameData.
        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            final int width = format.getInteger(MediaFormat.KEY_WIDTH);
            final int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            final int color = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);

            LogUtils.logVerbose(TAG, "video width=" + width + ", height=" + height + ", colorFormat="+color);

            asyncForeachObservers(new ObserverRegistry.ObserverCallback<Observer>() {
                @Override
                public void call(Observer observer) {
                    observer.onOutputFormatChanged(width, height, color);
                }
            });
        }
    };
    /**
     * Calls doRender(null) on the running handler so held output buffers still get rendered when
     * no new output arrives; created only when a surface was set at start.
     */
    private       PeriodicTask                renderTimer;
    /**
     * Wall-clock milliseconds of the last render to the surface, used for the 31 ms pacing in
     * doRender.
     */
    private       long                        renderDatePre;
    /**
     * Set by doReleaseCodec and cleared by doStart, so a fatal codec error triggers release and
     * restart only while the current codec is not yet released.
     */
    private       boolean                     isReleased;
    /**
     * Decoded output buffer indices not yet rendered, oldest first.
     */
    private       LinkedList<Integer>       renderCache     = new LinkedList<>();

    public FPVDecoder(String name) {
        super(name);
        // One fixed 1280x720 HEVC format, reused by every configure.
        format = MediaFormat.createVideoFormat(MIME, VIDEO_WIDTH, VIDEO_HEIGHT);
    }

    /**
     * Feeds cached packets into free input buffers until either runs out. A packet leaves the
     * cache only after queueInputBuffer succeeds, so after an exception it stays for the next
     * attempt; any exception also ends the loop and goes to onException.
     */
    private void decode() {
        while (!cache.isEmpty() && !idleIndexs.isEmpty()) {
            // Any free index is accepted; the set gives no order between them.
            Integer index = idleIndexs.iterator().next();
            ByteBuffer buffer = null;
            try {
                buffer = codec.getInputBuffer(index);
            } catch (Exception e) {
                LogUtils.logError(TAG, "get input buffer exception", e);
                onException(e);
                break;
            }

            // A null buffer means the index cannot be used, so it is discarded and the loop tries
            // another index.
            if (buffer == null) {
                idleIndexs.remove(index);
                continue;
            }

            FPVUnpack.FPVPacket packet = cache.get(0);
            byte[] bytes = cache.get(0).getData();
            // clear resets position and limit so the bytes are written from offset 0, which
            // matches the offset passed to queueInputBuffer.
            buffer.clear();
            buffer.put(bytes);

            try {
                codec.queueInputBuffer(index, 0, bytes.length, packet.getPts(), 0);
                cache.remove(0);
                idleIndexs.remove(index);
            } catch (Exception e) {
                LogUtils.logError(TAG, "queue input buffer exception", e);
                onException(e);
                break;
            }
        }
    }

    /**
     * Adds non-empty packets in order and trims the cache to CACHE_LIMIT after each one, then
     * tries to feed the codec; a null list still triggers decode.
     */
    private void doPushFrameData(ArrayList<FPVUnpack.FPVPacket> packets) {
        if (packets != null) {
            for (FPVUnpack.FPVPacket packet : packets) {
                if (packet != null && packet.getData().length > 0) {
                    cache.add(packet);
                }
                if (cache.size() > CACHE_LIMIT) {
                    cache.remove(0);
                }
            }
        }
        decode();
    }

    /**
     * Buffer indices belong to the released instance, so both index queues are emptied; held
     * output buffers are never rendered, and codec stays null until doStart creates a new one.
     */
    private void doReleaseCodec() {
        isReleased = true;
        idleIndexs.clear();
        renderCache.clear();
        try {
            codec.release();
        } catch (Exception e) {
            Log.e(TAG, "release media codec exception", e);
        }
        codec = null;
    }

    /**
     * Queues a new output index (null when the timer calls) and renders at most one buffer, the
     * oldest, per call. It renders when 31 ms have passed since the last render, when more than 3
     * buffers wait, or when no input buffer is free. Example: last render 20 ms ago, 2 waiting and
     * free inputs present, so nothing renders until a later call meets a condition.
     */
    private void doRender(Integer renderIndex) {
        if (renderIndex != null) {
            renderCache.add(renderIndex);
        }

        long timeNow = System.currentTimeMillis();
        boolean shouldRender = !renderCache.isEmpty() &&
                (timeNow - renderDatePre >= 31 || renderCache.size() > 3 || idleIndexs.isEmpty());

        if (shouldRender) {
            renderIndex = renderCache.remove(0);
        } else {
            renderIndex = null;
        }

        if (renderIndex != null) {
            try {
                // true sends the buffer to the configured surface; renderDatePre is updated even
                // if this throws, so pacing continues.
                codec.releaseOutputBuffer(renderIndex, true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            renderDatePre = timeNow;
        }
    }

    private void doResetCodec() {
        idleIndexs.clear();
        try {
            codec.reset();
        } catch (Exception e) {
            Log.e(TAG, "reset media codec exception", e);
        }
    }

    /**
     * Stops, reattaches the callback, reconfigures with the current format and surface, and starts
     * the existing codec. Returns false when there is no codec and true only when start succeeds.
     * Because it stops first, it also serves as the restart after a recoverable error; an
     * exception from stop is only logged.
     */
    private boolean doStartCodec() {
        boolean isStarted = false;
        if (codec == null) {
            return isStarted;
        }
        try {
            doStopCodec();
            codec.setCallback(codecCallback);
            codec.configure(format, surface, null, 0);
            codec.start();
            isStarted = true;
        } catch (Exception e) {
            Log.e(TAG, "start media codec exception", e);
        }
        return isStarted;
    }

    private void doStopCodec() {
        idleIndexs.clear();
        try {
            codec.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop media codec exception", e);
        }
    }

    /**
     * Scans the regular codecs, logs decoder and encoder names, and returns the software HEVC
     * decoder's name if it is listed; otherwise returns null.
     */
    private String getSoftHevcDecoder() {
        final List<String> decoders = new ArrayList<>();
        final List<String> encoders = new ArrayList<>();

        String findHevc = null;
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = list.getCodecInfos();
        for (MediaCodecInfo info : codecInfos) {
            String name = info.getName();
            if (info.isEncoder()) {
                encoders.add(name);
            } else {
                decoders.add(name);
            }

            if ("OMX.google.hevc.decoder".equals(name)) {
                findHevc = "OMX.google.hevc.decoder";
            }
        }

        LogUtils.logVerbose(TAG, "Decoders: " + decoders.toString());
        LogUtils.logVerbose(TAG, "Encoders: " + encoders.toString());
        return findHevc;
    }

    /**
     * Acts only on CodecException: a recoverable error restarts the same codec and a transient one
     * is only logged. Any other kind releases the codec and runs a full doStart unless the codec
     * is already released. Other exception types are only logged.
     */
    private void onException(Exception e) {
        LogUtils.logDebug(TAG, "codec exception :"+e.getMessage());
        if (e instanceof MediaCodec.CodecException) {
            MediaCodec.CodecException ex = (MediaCodec.CodecException) e;
            if (ex.isRecoverable()) {
                doStartCodec();
                LogUtils.logVerbose(TAG, "codec ex.isRecoverable");
            } else if (ex.isTransient()) {
                LogUtils.logVerbose(TAG, "codec ex.isTransient");
            } else {
                if (!isReleased) {
                    doReleaseCodec();
                    // doStart clears isReleased and creates a new codec instance.
                    doStart();
                }
            }

        }
    }

    /**
     * Resets state, creates the named software decoder when getSoftHevcDecoder found it (otherwise
     * any decoder for the HEVC MIME type), and configures and starts it. A creation failure is
     * only logged.
     */
    @Override
    protected void doStart() {
        super.doStart();
        idleIndexs.clear();
        isReleased = false;

        String hevcCodecName = getSoftHevcDecoder();
        try {
            if (TextUtils.isEmpty(hevcCodecName)) {
                codec = MediaCodec.createDecoderByType(MIME);
            } else {
                codec = MediaCodec.createByCodecName("OMX.google.hevc.decoder");
            }

            doStartCodec();
        } catch (Exception e) {
            LogUtils.logError(TAG, "create media codec exception", e);
        }

        // The timer is built once, and only when a surface was set before this start.
        if (renderTimer == null && surface != null) {
            renderTimer = PeriodicTask.builder().setInitialDelay(0).setPeriod(0.005).setHandlerAndAction(getRunningHandler(), new Runnable() {
                @Override
                public void run() {
                    doRender(null);
                }
            }).build();
            renderTimer.start();
        }
    }

    /**
     * The codec is released before the timer and the base service are stopped.
     */
    @Override
    protected void doStop() {
        doReleaseCodec();

        if (renderTimer != null) {
            renderTimer.stop();
            renderTimer = null;
        }

        super.doStop();
    }

    /**
     * Null or empty lists are ignored; the work is posted so the cache is changed on the running
     * handler, not on the caller's thread.
     */
    public void pushFrameData(final ArrayList<FPVUnpack.FPVPacket> packets) {
        if (packets != null && !packets.isEmpty()) {
            asyncOnRunningHandler(new Runnable() {
                @Override
                public void run() {
                    doPushFrameData(packets);
                }
            });
        }
    }

    /**
     * Drops null, empty, rect and lost packets before posting a one-element list.
     */
    public void pushFrameData(final FPVUnpack.FPVPacket packet) {
        if (packet != null && packet.getData().length > 0 && !packet.isRect() && !packet.isLost()) {
            asyncOnRunningHandler(new Runnable() {
                @Override
                public void run() {
                    ArrayList<FPVUnpack.FPVPacket> packets = new ArrayList<>();
                    packets.add(packet);
                    doPushFrameData(packets);
                }
            });
        }
    }

    /**
     * Takes effect at the next doStart, where configure and the render timer creation read it.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Decoded output copied from a codec buffer when no surface is set; data holds exactly
     * info.size bytes, and pts is the buffer's presentation time in microseconds.
     */
    public final static class FPVFrame {
        private byte[] data;
        private long pts;

        public byte[] getData() {
            return data;
        }

        public long getPts() {
            return pts;
        }
    }

    /**
     * Notified through asyncForeachObservers.
     */
    public interface Observer extends ThreadedService.StartObserver<FPVDecoder> {
        void onOutputFrameData(FPVFrame frame);

        void onOutputFormatChanged(int width, int height, int colorFormat);

        @Override
        void onStartChanged(FPVDecoder service, boolean started);
    }

    /**
     * No-op defaults, so subscribers override only the callbacks they need.
     */
    public abstract static class ObserverAdapter extends ThreadedService.StartObserverAdapter<FPVDecoder> implements Observer {
        @Override
        public void onOutputFrameData(FPVFrame frame) {

        }

        @Override
        public void onOutputFormatChanged(int width, int height, int colorFormat) {

        }
    }
}
