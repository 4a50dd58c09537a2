/*
 * A mutable bean whose fields are set and read only through plain accessors, with no checks or
 * derived values, so callers alone keep the download and selection flags consistent with each
 * other. Equality rests on fileLocalPath alone: equals and hashCode both read it, so changing that
 * path while the model sits in a HashSet or as a HashMap key leaves it filed under its old hash.
 * The pending task handle is not serialized, and the nested models list travels with the model.
 */
package com.briritor.album.entity;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Future;

/**
 * One media file of an album, camera or phone, with its local paths and its download and
 * selection state. Head and category rows of the grid are MediaModels too, flagged as such.
 * Two models are equal when they name the same local file.
 */
public class MediaModel implements Serializable {
    private String name;
    private String thumName;
    private String md5;
    private String fileUrl;
    private String thumFileUrl;
    private String downLoadOriginalPath;
    private String fileLocalPath;
    private String thumLocalFilePath;
    private String localFileDir;
    private String localThumFileDir;
    private String downloadName;
    private String formatDate;
    private long createDate;
    private long fileSize;
    private int type;
    private int itemPosition;
    private boolean video;
    private boolean category;
    private boolean headView;
    private boolean select;
    private boolean downLoadOriginalFile;
    private boolean downLoadThum;
    private boolean thumDownloading;
    private boolean downloading;
    private boolean downloadFail;
    private boolean downloadFinish;
    private boolean stop;
    /**
     * Stored as given; nothing here clamps it to a percent range.
     */
    private int progress;
    /**
     * Serialized along with this model when the list implementation is itself serializable.
     */
    private List<MediaModel> models;
    /**
     * Transient, so Java serialization skips it and a deserialized copy holds null here.
     */
    private transient Future<?> taskFutrue;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getThumName() { return thumName; }
    public void setThumName(String thumName) { this.thumName = thumName; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getFileUrl() { return fileUrl; }
    public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
    public String getThumFileUrl() { return thumFileUrl; }
    public void setThumFileUrl(String thumFileUrl) { this.thumFileUrl = thumFileUrl; }
    public String getDownLoadOriginalPath() { return downLoadOriginalPath; }
    public void setDownLoadOriginalPath(String path) { this.downLoadOriginalPath = path; }
    public String getFileLocalPath() { return fileLocalPath; }
    /**
     * Changes equals and hashCode, so take the model out of any hashed collection before calling
     * and put it back after.
     */
    public void setFileLocalPath(String fileLocalPath) { this.fileLocalPath = fileLocalPath; }
    public String getThumLocalFilePath() { return thumLocalFilePath; }
    public void setThumLocalFilePath(String path) { this.thumLocalFilePath = path; }
    public String getLocalFileDir() { return localFileDir; }
    public void setLocalFileDir(String localFileDir) { this.localFileDir = localFileDir; }
    public String getLocalThumFileDir() { return localThumFileDir; }
    public void setLocalThumFileDir(String dir) { this.localThumFileDir = dir; }
    public String getDownloadName() { return downloadName; }
    public void setDownloadName(String downloadName) { this.downloadName = downloadName; }
    public String getFormatDate() { return formatDate; }
    public void setFormatDate(String formatDate) { this.formatDate = formatDate; }
    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getItemPosition() { return itemPosition; }
    public void setItemPosition(int itemPosition) { this.itemPosition = itemPosition; }
    public boolean isVideo() { return video; }
    public void setVideo(boolean video) { this.video = video; }
    public boolean isCategory() { return category; }
    public void setCategory(boolean category) { this.category = category; }
    public boolean isHeadView() { return headView; }
    public void setHeadView(boolean headView) { this.headView = headView; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
    public boolean isDownLoadOriginalFile() { return downLoadOriginalFile; }
    public void setDownLoadOriginalFile(boolean downloaded) { this.downLoadOriginalFile = downloaded; }
    public boolean isDownLoadThum() { return downLoadThum; }
    public void setDownLoadThum(boolean downLoadThum) { this.downLoadThum = downLoadThum; }
    public boolean isThumDownloading() { return thumDownloading; }
    public void setThumDownloading(boolean thumDownloading) { this.thumDownloading = thumDownloading; }
    public boolean isDownloading() { return downloading; }
    public void setDownloading(boolean downloading) { this.downloading = downloading; }
    public boolean isDownloadFail() { return downloadFail; }
    public void setDownloadFail(boolean downloadFail) { this.downloadFail = downloadFail; }
    public boolean isDownloadFinish() { return downloadFinish; }
    public void setDownloadFinish(boolean downloadFinish) { this.downloadFinish = downloadFinish; }
    public boolean isStop() { return stop; }
    public void setStop(boolean stop) { this.stop = stop; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public List<MediaModel> getModels() { return models; }
    /**
     * Keeps the caller's list by reference, so later changes to that list show through getModels.
     */
    public void setModels(List<MediaModel> models) { this.models = models; }
    public Future<?> getTaskFutrue() { return taskFutrue; }
    public void setTaskFutrue(Future<?> taskFutrue) { this.taskFutrue = taskFutrue; }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Null and non-MediaModel arguments fail the instanceof test. A model without a local path
        // equals only itself through the identity check above, so two path-less models are never
        // equal.
        if (!(o instanceof MediaModel) || fileLocalPath == null) {
            return false;
        }
        // Example: two models whose fileLocalPath is "a.jpg" are equal even when their name,
        // progress or select flag differ.
        return fileLocalPath.equals(((MediaModel) o).fileLocalPath);
    }

    @Override
    public int hashCode() {
        // Uses the identity hash while the path is null, which agrees with equals treating such a
        // model as equal only to itself; setting a path later changes the hash.
        return fileLocalPath == null ? System.identityHashCode(this) : fileLocalPath.hashCode();
    }
}
