/*
 * Declares media queries and actions, each answering through a ResultCallback2: counts, lists,
 * storage, thumbnails, downloads, and playback speed, range and state.
 */
package app.playback.view;

import app.callback2.ResultCallback2;

public interface MediaCommands {
    void queryMediaCount(ResultCallback2 callback);
    void queryMediaList(ResultCallback2 callback);
    void queryMediaInfo(ResultCallback2 callback);
    void deleteMedia(int query, ResultCallback2 callback);
    void queryStorage(ResultCallback2 callback);
    void selectMedia(int query, ResultCallback2 callback);
    void queryThumbnail(ResultCallback2 callback);
    void setMediaScale(int countParam, float mode, ResultCallback2 callback);
    void requestThumbnail(int index, ResultCallback2 callback);
    void downloadMedia(int mediaId, ResultCallback2 callback);
    void queryDownloadState(ResultCallback2 callback);
    void setPlaybackSpeed(float query, ResultCallback2 callback);
    /**
     * Takes an int and then three floats before the callback; the floats share a type, so the
     * compiler cannot catch a swap.
     */
    void setPlaybackRange(int query, float progressA, float progressB, float startTime, ResultCallback2 callback);
    void queryPlaybackState(ResultCallback2 callback);
    void queryCurrentMedia(ResultCallback2 callback);
}
