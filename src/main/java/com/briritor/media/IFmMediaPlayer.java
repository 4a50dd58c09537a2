package com.briritor.media;

/**
 * The player controls a media controller drives: play, pause, seek and the playing position.
 */
public interface IFmMediaPlayer {
    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    void pause();

    void seekTo(int timeMs);

    void start();

    void onDestroy();
}
