package app.upload;

/**
 * Hears how each queued upload ended; called on the main thread.
 */
public interface ItemOperationListener {
    void onItemUploadDone(BlackBoxItem item);

    void onItemUploadPaused(BlackBoxItem item);

    void onItemUploadCancelled(BlackBoxItem item);
}
