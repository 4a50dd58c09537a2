package app.blackbox;

/**
 * Totals of the flight-log list: the logs that can be played and the logs listed; for the
 * black-box list, the logs listed, those uploaded and the upload button's state (0 start all,
 * 1 stop, 2 all uploaded).
 */
public class PlaybackRecord {
    private int totalTime;
    private int totalDistance;
    private int totalCount;
    private int uploadedCount;
    private int uploadState;

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUploadedCount() {
        return uploadedCount;
    }

    public void setUploadedCount(int uploadedCount) {
        this.uploadedCount = uploadedCount;
    }

    public void increaseUploaded() {
        uploadedCount++;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }
}
