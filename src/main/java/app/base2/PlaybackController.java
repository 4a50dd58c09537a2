/*
 * Commands for a media player covering navigation, play, pause, stop, seeking, volume, speed and
 * control visibility, plus a hook for playback position and state updates.
 */
package app.base2;

public interface PlaybackController {
    void next();

    void previous();

    void play();

    void pause();

    void stop();

    void seekTo(int position);

    void setVolume(int volume);

    void setSpeed(int speed);

    void setControlsVisible(boolean visible, boolean animation);

    void onDataUpdated(int broke_index, long millisecond, int currentPosition, int currentState);
}
