package app.upload;

/**
 * Hears the number of uploads queued or running, and an item's progress; called on the main thread.
 */
public interface UploadProgressListener {
    void onUploadStateChanged(int count);

    void onItemProgress(BlackBoxItem item, int progress);
}
