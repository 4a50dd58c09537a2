/*
 * Wraps an IjkMediaPlayer in a FrameLayout that holds a full-size SurfaceView: the caller sets a
 * path with optional headers, and load() builds a fresh player, binds the surface and prepares it
 * asynchronously. Path, headers and the MediaCodec flag are read only inside load(), so they must
 * be set before it. Because start-on-prepared is 0, nothing plays until start() is called;
 * prepared and completion events are forwarded to the FimiVideoListener. An inner helper requests
 * audio focus on start, abandons it on pause, stop, reset and release, and pauses, resumes or
 * lowers the volume as focus changes.
 */
package com.briritor.media;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放器类，用于视频的播放、暂停、停止和恢复播放。
 * <p>
 * FimiVideoPlayer 类实现了 IFmMediaPlayer 接口，提供了视频播放的核心功能，
 * 包括设置视频源、控制播放状态以及处理音频焦点等功能。
 * </p>
 */
public class FimiVideoPlayer extends FrameLayout implements IFmMediaPlayer {
    /**
     * Null until load() runs and again after release(); every control checks it, so calls made
     * without a player do nothing or return 0/false.
     */
    private IMediaPlayer mMediaPlayer = null;
    /**
     * Optional; prepared and completion events are dropped while it is null.
     */
    private FimiVideoListener mListener;
    private SurfaceView mSurfaceView;
    private Context mContext;
    /**
     * Read only in load(); setting a new path takes effect on the next load().
     */
    private String mPath;
    private Map<String, String> mHeader;
    private AudioManager mAudioManager;
    private AudioFocusHelper mAudioFocusHelper;
    /**
     * Read in createPlayer(), so a change applies only to the player built by the next load().
     */
    private boolean mEnableMediaCodec;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public FimiVideoPlayer(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public FimiVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context      上下文
     * @param attrs        属性集
     * @param defStyleAttr 默认样式属性
     */
    public FimiVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super so that addView and setBackgroundColor act on a constructed view.
        init(context);
    }

    /**
     * 创建播放器实例
     *
     * @return IMediaPlayer 实例
     */
    private IMediaPlayer createPlayer() {
        IjkMediaPlayer mIjkPlayer = new IjkMediaPlayer();
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // With 0, reaching the prepared state does not begin playback; start() must be called
        // explicitly.
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,  "http-detect-range-support", 1);
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "min-frames", 100);
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        mIjkPlayer.setVolume(1, 1);
        // The three mediacodec options follow mEnableMediaCodec as it stands at this call.
        setEnableMediaCodec(mIjkPlayer, mEnableMediaCodec);
        return mIjkPlayer;
    }

    /**
     * 创建 SurfaceView
     */
    private void createSurfaceView() {
        mSurfaceView = new SurfaceView(mContext);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // The surface can change before load() has made a player; the check skips binding
                // then, and load() binds the holder itself.
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Index 0 puts the surface beneath any other child views.
        this.addView(mSurfaceView, 0, params);
    }

    /**
     * 初始化方法
     *
     * @param context 上下文
     */
    private void init(Context context) {
        mContext = context;
        setBackgroundColor(Color.BLACK);
        // createSurfaceView builds the view from mContext, so mContext must be assigned first.
        createSurfaceView();
        mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Inner class, so it can reach mAudioManager, mMediaPlayer and this view's start().
        mAudioFocusHelper = new AudioFocusHelper();
    }

    /**
     * 设置是否启用 MediaCodec
     *
     * @param mIjkPlayer            IjkMediaPlayer 实例
     * @param enableMediaCodec 是否启用 MediaCodec
     */
    private void setEnableMediaCodec(IjkMediaPlayer mIjkPlayer, boolean enableMediaCodec) {
        // One value drives all three options; true gives 1 for mediacodec, auto-rotate and
        // resolution-change handling.
        int value = enableMediaCodec ? 1 : 0;
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", value);
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", value);
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", value);
    }

    /**
     * 设置监听器
     *
     * @param mMediaPlayer IMediaPlayer 实例
     */
    private void setListener(IMediaPlayer mMediaPlayer) {
        // Called for each new player from load(), since a newly created instance has none of these
        // listeners set.
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
        mMediaPlayer.setOnCompletionListener(mCompleteListener);
    }

    /**
     * 获取当前播放位置
     *
     * @return 当前播放位置（毫秒）
     */
    @Override
    public long getCurrentPosition() {
        // 0 is returned both with no player and at position zero.
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 获取视频总时长
     *
     * @return 视频总时长（毫秒）
     */
    @Override
    public long getDuration() {
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * 检查是否正在播放
     *
     * @return 如果正在播放返回 true，否则返回 false
     */
    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * 加载并准备播放
     *
     * @throws IOException IO 异常
     */
    public void load() throws IOException {
        // The old player is stopped and released before replacement, so repeated load() calls
        // never leave two players alive.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        mMediaPlayer = createPlayer();
        setListener(mMediaPlayer);
        // Binds the holder now; surfaceChanged binds it again whenever the surface changes.
        mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        ((IjkMediaPlayer) mMediaPlayer).setDataSource(mPath, mHeader);
        // Returns at once; the prepared callback arrives later and is passed to mListener.
        mMediaPlayer.prepareAsync();
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mAudioFocusHelper.abandonFocus();
        }
    }

    /**
     * 释放播放器
     */
    public void release() {
        if (mMediaPlayer != null) {
            // Nulling the field afterwards turns every later control into a no-op until load()
            // builds a new player.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAudioFocusHelper.abandonFocus();
        }
    }

    /**
     * 重置播放器
     */
    public void reset() {
        if (mMediaPlayer != null) {
            // The instance is kept, so mMediaPlayer stays non-null; load() will still stop and
            // release it before creating another.
            mMediaPlayer.reset();
            mAudioFocusHelper.abandonFocus();
        }
    }

    /**
     * 设置播放位置
     *
     * @param timeMs 新的播放位置（毫秒）
     */
    @Override
    public void seekTo(int timeMs) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(timeMs);
        }
    }

    /**
     * 设置视频路径
     *
     * @param path 视频路径
     */
    public void setPath(String path) {
        // Delegates with null headers.
        setPath(path, null);
    }


    /**
     * 设置视频路径
     *
     * @param path 视频路径
     */
    public void setPath(String path, Map<String, String> headers) {
        mPath = path;
        mHeader = headers;
    }

    /**
     * 设置是否启用 MediaCodec
     *
     * @param enableMediaCodec 是否启用 MediaCodec
     */
    public void setEnableMediaCodec(boolean enableMediaCodec) {
        mEnableMediaCodec = enableMediaCodec;
    }

    /**
     * 开始播放
     */
    @Override
    public void start() {
        if (mMediaPlayer != null) {
            // Playback starts before focus is requested; if the request is refused, the helper
            // sets startRequested so the next gain calls start() again.
            mMediaPlayer.start();
            mAudioFocusHelper.requestFocus();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mAudioFocusHelper.abandonFocus();
        }
    }

    /**
     * 销毁播放器
     */
    @Override
    public void onDestroy() {
        release();
    }

    /**
     * 设置监听器
     *
     * @param listener FimiVideoListener 实例
     */
    public void setVideoListener(FimiVideoListener listener) {
        mListener = listener;
    }


    /**
     * 内部类，用于处理音频焦点
     */
    private class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        /**
         * Set when a focus request is refused, so a later gain starts playback.
         */
        boolean startRequested = false;
        /**
         * Set only when a loss paused active playback.
         */
        boolean pausedForLoss = false;
        /**
         * Last focus state seen; 0 means none held.
         */
        int currentFocus = 0;

        /**
         * 放弃音频焦点
         *
         * @return 是否成功放弃音频焦点
         */
        boolean abandonFocus() {
            if (mAudioManager == null) return false;
            // Clearing these drops any pending resume after pause, stop, reset or release.
            startRequested = false;
            currentFocus = 0;
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
        }

        /**
         * 音频焦点变化监听器
         *
         * @param focusChange 焦点变化类型
         */
        public void onAudioFocusChange(int focusChange) {
            // A notification repeating the last value is ignored.
            if (currentFocus == focusChange) {
                return;
            }
            currentFocus = focusChange;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:

                    // Example: a loss while playing sets pausedForLoss; the next gain calls
                    // start() and clears both flags.
                    if (startRequested || pausedForLoss) {
                        start();
                        startRequested = false;
                        pausedForLoss = false;
                    }
                    // Restores full volume after a duck to 0.1.
                    if (mMediaPlayer != null)
                        mMediaPlayer.setVolume(1.0f, 1.0f); //we can be loud
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Only a player that was actually playing is marked, so only that player
                    // resumes on regain. Focus is kept so the gain notification still arrives.
                    if (isPlaying()) {
                        pausedForLoss = true;
                        mMediaPlayer.pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lowers to 10% only while playing; the gain branch sets it back to 1.0.
                    if (mMediaPlayer != null && isPlaying()) {
                        mMediaPlayer.setVolume(0.1f, 0.1f);
                    }
                    break;
            }
        }

        /**
         * 请求音频焦点
         *
         * @return 是否成功请求音频焦点
         */
        boolean requestFocus() {
            // Holding permanent gain skips the system call; a recorded transient gain still leads
            // to a new request.
            if (currentFocus == AudioManager.AUDIOFOCUS_GAIN) {
                return true;
            }

            if (mAudioManager == null) return false;
            // Asks for permanent gain on the music stream.
            int status = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == status) {
                currentFocus = AudioManager.AUDIOFOCUS_GAIN;
                return true;
            }
            startRequested = true;
            return false;
        }
    }

    /**
     * mListener is read when the event fires, so setVideoListener can be called after load().
     */
    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (mListener != null) {
                mListener.onPrepared(mp);
            }
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int w, int h, int sarNum, int sarDen) {
            // Uses the player's reported size rather than the w and h arguments; a zero width or
            // height leaves the surface unchanged.
            int videoWidth = iMediaPlayer.getVideoWidth();
            int videoHeight = iMediaPlayer.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                // Fixes the surface buffer to the video's pixels, e.g. 1920x1080, while the
                // SurfaceView still fills the layout, so frames are scaled to the view.
                mSurfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mCompleteListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Forwarded only when a listener is set.
            if (mListener != null) {
                mListener.onCompletion(mp);
            }
        }
    };
}
