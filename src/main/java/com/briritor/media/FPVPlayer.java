/*
 * Plays a video stream through native libraries. H.264 packets go straight to native decoding.
 * H.265 packets go to an FPVDecoder, whose decoded bytes come back on a private handler thread and
 * are passed to native rendering with the last reported size and color format. start must run
 * before packets are accepted; stop blocks new packets, stops the decoder and thread, then frees
 * the native handle.
 */
package com.briritor.media;

import android.media.MediaCodecInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

public class FPVPlayer {

    private static final String TAG = "FPVPlayer";
    /**
     * Native player handle from native_init; 0 means none, and each native call is skipped while
     * it is 0.
     */
    private long mPlayerHandle = 0;
    private HandlerThread mPlayerThread;
    private boolean mStarted;

    /**
     * Defaults used until the decoder reports its output format.
     */
    private int playerWidth = 1280;
    private int playerHeight = 720;
    private int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

    /**
     * Never given a surface here, so it delivers decoded frames as byte arrays through
     * onOutputFrameData.
     */
    private final FPVDecoder mFpvDecoder = new FPVDecoder("fpvDecoder");

    static {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("fpvplayer");
    }

    private native long native_init(Surface surface);
    private native boolean native_decodeData(byte[] data, int length, long handle);
    private native boolean native_renderData(byte[] data, int length, int width, int height, int colorFormat, long handle);
    private native void native_unInit(long handle);

    private final FPVDecoder.ObserverAdapter fpvDecoderObserver = new FPVDecoder.ObserverAdapter() {
        @Override
        public void onOutputFormatChanged(int width, int height, int _colorFormat) {
            pushFormatChanged(width, height, _colorFormat);
        }

        @Override
        public void onOutputFrameData(FPVDecoder.FPVFrame frame) {
            renderData(frame.getData());
        }

    };

    private void pushFormatChanged(int width, int height, int _colorFormat)
    {
        playerWidth = width;
        playerHeight = height;
        colorFormat = _colorFormat;
    }

    /**
     * Synchronized with the release block in stop, so the handle cannot be freed while a frame is
     * being rendered.
     */
    private synchronized void renderData(byte[] data)
    {
        if (0 != mPlayerHandle)
            native_renderData(data, data.length, playerWidth, playerHeight, colorFormat, mPlayerHandle);
    }

    /**
     * The packet must be non-null; getData returns a copy of its readable bytes.
     */
    public void decodeH264Packet(final FPVUnpack.FPVPacket packet)
    {
        if (mStarted) {
            if (0 != mPlayerHandle) {

                byte[] bytes = packet.getData();
                native_decodeData(bytes, bytes.length, mPlayerHandle);
            }
        }
    }

    /**
     * Empty, lost and rect packets are filtered out inside FPVDecoder.pushFrameData.
     */
    public void decodeH265Packet(final FPVUnpack.FPVPacket packet)
    {
        if (mStarted) {
            mFpvDecoder.pushFrameData(packet);
        }
    }

    public void start(Surface surface) {
        mPlayerHandle = native_init(surface);

        mPlayerThread = new HandlerThread("fpv_player_thread");
        mPlayerThread.start();
        // The observer is subscribed with this thread's handler, so decoded frames are delivered
        // off the caller's thread.
        mFpvDecoder.subscribe(new Handler(mPlayerThread.getLooper()), fpvDecoderObserver);
        mFpvDecoder.start();
        mStarted = true;
    }

    public void stop() {
        // Cleared first so no new packets reach the decoder or native code during shutdown.
        mStarted = false;
        mFpvDecoder.stop();
        if (null != mPlayerThread)
            mPlayerThread.quit();
        synchronized (this) {
            if (0 != mPlayerHandle) {
                native_unInit(mPlayerHandle);
                mPlayerHandle = 0;
            }
        }
    }
}
