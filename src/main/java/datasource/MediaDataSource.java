package datasource;

import com.briritor.album.entity.MediaModel;

import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import album.MediaCollection;

/**
 * The camera album's lists, under the names MediaManager reads them by: the media alone
 * (getMediaList), the rows shown (getCurrentMedia), the days (getAllGroups), photo count
 * (getMaxCount) and video count (getCurrentCount).
 */
public class MediaDataSource<T extends MediaModel> extends MediaCollection<T> {

    public CopyOnWriteArrayList<T> getMediaList() {
        return getLoadedMedia();
    }

    public CopyOnWriteArrayList<T> getCurrentMedia() {
        return getPendingMedia();
    }

    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getAllGroups() {
        return getGroupMap();
    }

    public long getMaxCount() {
        return getPendingCount();
    }

    public long getCurrentCount() {
        return getLoadedCount();
    }

    public void setMaxSize(long maxSize) {
        setMinCount(maxSize);
    }

    public void setCacheSize(long size) {
        setThreshold(size);
    }

    public void setEnabled(boolean enable) {
        setPaused(enable);
    }

    public boolean isLoaded() {
        return isPending();
    }

    public void clearAll() {
        reset();
    }
}
