/*
 * Acts as one shared entry point for media state, forwarding each call either to a collection or
 * to a data source. The collection handles groups, pending and loaded media, pausing and
 * thresholds. The data source holds the media list, cache settings and counts. Listeners are
 * registered with both.
 */
package album;

import com.briritor.album.entity.MediaModel;

import app.callback3.ToggleListener;
import datasource.MediaDataSource;

import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaManager<T extends MediaModel> {

    private MediaCollection<T> collection;
    private MediaDataSource dataSource;

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile MediaManager instance;

    private MediaManager() {
        collection = new MediaCollection<>();
        dataSource = new MediaDataSource<>();
    }

    /**
     * Returns the raw type, so callers choose the media type by casting.
     */
    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }
        return instance;
    }


    /**
     * This is null only after setDataSource(null).
     */
    public CopyOnWriteArrayList<T> getMediaList() {
        if (dataSource != null) {
            return dataSource.getMediaList();
        }
        return null;
    }


    /**
     * The same listener goes to both parts, so it hears events from either one; removeListener
     * detaches it from both.
     */
    public void addListener(ToggleListener listener) {
        collection.addListener(listener);
        dataSource.addListener(listener);
    }

    public void removeListener(ToggleListener listener) {
        collection.removeListener(listener);
        dataSource.removeListener(listener);
    }

    public void setCacheSize(long size) {
        dataSource.setCacheSize(size);
    }

    public void setEnabled(boolean enable) {
        dataSource.setEnabled(enable);
    }

    /**
     * This removes a group only from the collection's groups. getAllGroups reads a separate group
     * map from the data source.
     */
    public void removeGroup(String groupKey) {
        collection.removeGroup(groupKey);
    }

    /**
     * Only the data source is cleared; collection state stays until resetCollection or
     * clearPending.
     */
    public void clearAll() {
        dataSource.clearAll();
    }

    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getGroupMap() {
        return collection.getGroupMap();
    }

    public CopyOnWriteArrayList<T> getPendingMedia() {
        return collection.getPendingMedia();
    }

    public CopyOnWriteArrayList<T> getLoadedMedia() {
        return collection.getLoadedMedia();
    }

    public long getPendingCount() {
        return collection.getPendingCount();
    }

    public long getLoadedCount() {
        return collection.getLoadedCount();
    }

    public long getMaxCount() {
        return dataSource.getMaxCount();
    }

    public long getCurrentCount() {
        return dataSource.getCurrentCount();
    }

    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getAllGroups() {
        return dataSource.getAllGroups();
    }

    public CopyOnWriteArrayList<T> getCurrentMedia() {
        return dataSource.getCurrentMedia();
    }

    /**
     * Same value as getMaxCount.
     */
    public long getTotalCount() {
        return dataSource.getMaxCount();
    }

    /**
     * Same value as getCurrentCount.
     */
    public long getCachedCount() {
        return dataSource.getCurrentCount();
    }

    public boolean isLoaded() {
        return dataSource.isLoaded();
    }

    public boolean isPending() {
        return collection.isPending();
    }

    public void resetCollection() {
        collection.reset();
    }

    public void resetLocal() {
        dataSource.reset();
    }

    public void clearPending() {
        collection.clearPending();
    }

    /**
     * Listeners added earlier stay on the old data source. After the swap, removeListener detaches
     * them only from the new one.
     */
    public void setDataSource(MediaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setPaused(boolean paused) {
        collection.setPaused(paused);
    }

    public void setMinCount(long minCount) {
        collection.setMinCount(minCount);
    }

    public void setThreshold(long threshold) {
        collection.setThreshold(threshold);
    }

    public void setMaxSize(long maxSize) {
        dataSource.setMaxSize(maxSize);
    }

}
