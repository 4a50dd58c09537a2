package app.playback.view;

/**
 * What the flight-log sync shows: its progress dialog, the progress in percent, that there was
 * nothing to sync, and the end with its outcome.
 */
public interface PlaybackSyncListener {
    void showSyncConfirm();

    void updateSyncProgress(int process);

    void showNoData();

    void onSyncComplete(boolean isSuccess);
}
