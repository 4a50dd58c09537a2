package app.blackbox;

/**
 * Totals of the flight-log list: the logs that can be played and the logs listed.
 */
public class PlaybackRecord {
    private int totalTime;
    private int totalDistance;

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
}
