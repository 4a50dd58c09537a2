/*
 * Declares the playback contract a player implementation must meet, shaped like
 * android.media.MediaPlayer. A caller gives it a data source with optional request headers and an
 * output SurfaceHolder or Surface, then drives playback and reads back position, duration and
 * video dimensions. Events come back through seven nested single-method listener types, each
 * receiving the player that raised the event. The info and error listeners return a boolean that
 * reports whether they handled it.
 */
package com.briritor.soul.media.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * An interface representing the base functionalities offered by a MediaPlayer.
 * Similar to android.media.MediaPlayer
 */
public interface PlayerCore {

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    /**
     * Takes a long offset, the same type that getCurrentPosition and getDuration return.
     */
    void seekTo(long msec) throws IllegalStateException;

    long getCurrentPosition();

    long getDuration();

    void release();

    void reset();

    int selectTrack(int[] streamNums);

    void setScreenOnWhilePlaying(boolean screenOn);

    boolean isPlaying();

    void setOnInfoListener(InfoListener listener);

    @TargetApi(14)
    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException;

    void setOnErrorListener(ErrorListener listener);

    void setOnVideoSizeChangedListener(VideoSizeChangedListener listener);

    void setVideoSize(int width, int height) throws IllegalStateException;

    /**
     * Together with getVideoSarDen, forms the video's sample aspect ratio as a fraction.
     */
    int getVideoSarNum();

    int getVideoSarDen();

    void setOnSeekCompleteListener(SeekCompleteListener listener);

    void setOnPreparedListener(PreparedListener listener);

    void setOnBufferingUpdateListener(BufferingUpdateListener listener);

    void setAudioStreamType(int streamType);

    String getDataSource();

    void setDisplay(SurfaceHolder sh);

    @TargetApi(14)
    void setSurface(Surface surface);

    int getVideoWidth();

    int getVideoHeight();

    public interface VideoSizeChangedListener {
        void onVideoSizeChanged(PlayerCore mp, int width, int height, int sarNum, int sarDen);
    }

    public interface SeekCompleteListener {
        void onSeekComplete(PlayerCore mp);
    }

    public interface PreparedListener {
        void onPrepared(PlayerCore mp);
    }

    /**
     * The boolean tells the player whether this listener consumed the event.
     */
    public interface InfoListener {
        boolean onInfo(PlayerCore mp, int what, int extra);
    }

    public interface ErrorListener {
        boolean onError(PlayerCore mp, int what, int extra);
    }

    public interface CompletionListener {
        void onCompletion(PlayerCore mp);
    }

    public interface BufferingUpdateListener {
        void onBufferingUpdate(PlayerCore mp, int percent);
    }
}
