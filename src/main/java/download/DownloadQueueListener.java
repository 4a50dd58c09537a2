package download;

/**
 * Sizes of the original-file download queue: files queued and files done.
 */
public interface DownloadQueueListener {
    void onQueueChanged(int queued, int completed);
}
