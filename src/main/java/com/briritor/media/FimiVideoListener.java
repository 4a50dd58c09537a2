package com.briritor.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Events of the video player, in the shape of the player library's listeners.
 */
public interface FimiVideoListener {
    void onPrepared(IMediaPlayer mp);

    boolean onInfo(IMediaPlayer mp, int what, int extra);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);

    void onBufferingUpdate(IMediaPlayer mp, int percent);

    void onCompletion(IMediaPlayer mp);

    boolean onError(IMediaPlayer mp, int what, int extra);

    void onSeekComplete(IMediaPlayer mp);
}
