package app.callback3;

/**
 * Player callbacks; onProgress gives a percentage and the current time together.
 */
public interface PlayerEventListener {
    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onComplete();

    void onFullscreenChanged(boolean pressedFullscreen);

    void onMuteChanged(boolean pressedMute);

    void onProgress(int percent, long currentTime);
}
