// Stand-in for ijkplayer's IjkMediaPlayer (native ffmpeg decoder, not served): it decodes and shows nothing; prepareAsync reports prepared and start reports completion, both on the main looper, so the player's screens run.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private boolean playing;

    /** Decoder options have nothing to act on here. */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setDataSource(String path) {
    }

    /** Request headers, like the path, have no decoder to go to. */
    public void setDataSource(String path, Map<String, String> headers) {
    }

    @Override
    public void prepareAsync() {
        handler.post(() -> {
            if (onPrepared != null) {
                onPrepared.onPrepared(this);
            }
        });
    }

    /** Nothing is decoded, so the stream ends as soon as it starts. */
    @Override
    public void start() {
        playing = true;
        handler.post(() -> {
            if (!playing) {
                return;
            }
            playing = false;
            if (onCompletion != null) {
                onCompletion.onCompletion(this);
            }
        });
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void stop() {
        playing = false;
    }

    @Override
    public void reset() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void release() {
        reset();
        onPrepared = null;
        onCompletion = null;
    }

    @Override
    public void seekTo(long msec) {
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    /** No video size is ever known, so this listener is never called. */
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }
}
