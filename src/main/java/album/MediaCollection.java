package album;

import com.briritor.album.entity.MediaModel;

import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callback3.ToggleListener;

/**
 * The lists one album grid works on: the rows it shows (head, day and media rows), the media
 * alone, newest first, and each day's rows keyed by day; with its photo and video counts. The
 * grid adapter edits the lists in place. Listeners hear when the album gets its first row.
 */
public class MediaCollection<T extends MediaModel> {
    private CopyOnWriteArrayList<T> pendingMedia = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<T> loadedMedia = new CopyOnWriteArrayList<>();
    private LinkedHashMap<String, CopyOnWriteArrayList<T>> groupMap = new LinkedHashMap<>();
    private CopyOnWriteArrayList<ToggleListener> listeners = new CopyOnWriteArrayList<>();
    private long photoCount;
    private long videoCount;
    private boolean paused;

    public void addListener(ToggleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ToggleListener listener) {
        listeners.remove(listener);
    }

    /**
     * Drops a day's rows from the map and tells the listeners to show the lists again.
     */
    public void removeGroup(String groupKey) {
        groupMap.remove(groupKey);
        notifyListeners();
    }

    private void notifyListeners() {
        for (ToggleListener listener : listeners) {
            listener.onToggle(paused, !pendingMedia.isEmpty());
        }
    }

    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getGroupMap() {
        return groupMap;
    }

    public CopyOnWriteArrayList<T> getPendingMedia() {
        return pendingMedia;
    }

    public CopyOnWriteArrayList<T> getLoadedMedia() {
        return loadedMedia;
    }

    public long getPendingCount() {
        return photoCount;
    }

    public long getLoadedCount() {
        return videoCount;
    }

    public boolean isPending() {
        return paused;
    }

    /**
     * Empties the album: rows, media, days and counts.
     */
    public void reset() {
        pendingMedia.clear();
        loadedMedia.clear();
        groupMap.clear();
        photoCount = 0;
        videoCount = 0;
        paused = false;
    }

    public void clearPending() {
        pendingMedia.clear();
    }

    /**
     * Set once the album shows its first row.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        notifyListeners();
    }

    public void setMinCount(long minCount) {
        this.photoCount = minCount;
    }

    public void setThreshold(long threshold) {
        this.videoCount = threshold;
    }
}
