package app.album2;

/**
 * Result of loading the camera's media list: 0 failed, 1 loaded, 2 no media.
 */
public interface MediaLoadCallback {
    void onResult(int result);
}
