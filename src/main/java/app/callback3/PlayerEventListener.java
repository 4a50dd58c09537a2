package app.callback3;

/**
 * The album screen's callbacks from its list: loading, selection shown or ended, and onProgress
 * with the number of items selected.
 */
public interface PlayerEventListener {
    void onMediaLoadStart();

    void onMediaLoaded();

    void onMediaEmpty();

    void onCancel();

    void onComplete();

    void onFullscreenChanged(boolean pressedFullscreen);

    void onMuteChanged(boolean pressedMute);

    void onProgress(int percent, long currentTime);
}
