package app.album2;

/**
 * Outcome of a file transfer from the camera.
 */
public enum ThumbStatus {
    Success,
    NoData,
    Fail
}
