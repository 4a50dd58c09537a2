/*
 * Abstract base for a file entry that also serves as a BlackBoxItem. It holds the shared fields
 * (object name, URL, suffixes, list positions and item state) and leaves file handling, playback
 * and task control to subclasses. Only the section and item positions have concrete accessors
 * here.
 */
package com.briritor.x8sdk.entity;

import java.io.File;
import java.util.concurrent.Future;

import t4.BlackBoxItem;
import t4.ItemState;
import t4.LinePoint;

public abstract  class X8FdsFile implements BlackBoxItem {
    protected String objectName;
    /**
     * The URL and suffix strings start empty rather than null, so a subclass that returns them
     * unchanged gives an empty string until a setter runs.
     */
    protected String filefdsUrl = "";
    /**
     * Defaults to 0 until setSectionPostion is called, as does itemPostion.
     */
    private int sectionPostion;
    protected ItemState state;
    protected String fileSuffix = "";
    protected String  fileSuffixCollect= "";
    private int itemPostion;

    /**
     * Every new item starts IDLE, but getState and setState are abstract, so this default only
     * shows if subclasses use the inherited state field.
     */
    public X8FdsFile() {
        this.state = ItemState.IDLE;
    }

    public abstract String getObjectName();

    public abstract void setObjectName(String objectName);

    @Override
    public abstract File getFile();

    public abstract String getFileSuffixCollect();
    public abstract void setFileSuffixCollect(String fileSuffixCollect);


    @Override
    public abstract String getFileSuffix( );
    public abstract void setFileSuffix(String fileSuffix);
    @Override
    public abstract String getFileFdsUrl();
    @Override
    public abstract void setFileFdsUrl(String fileFdsUrl);
    public int getSectionPostion() {
        return sectionPostion;
    }
    public void setSectionPostion(int sectionPostion) {
        this.sectionPostion = sectionPostion;
    }
    public int getItemPostion() {
        return itemPostion;
    }
    public void setItemPostion(int itemPostion) {
        this.itemPostion = itemPostion;
    }
    @Override
    public abstract File getZipFile();

    @Override
    public abstract void setZipFile(File zipFile);

    @Override
    public abstract File getPlaybackFile();

    // 获取需要压缩测后缀
    @Override
    public abstract   String[] getNeedZipFileBySuffix();

    @Override
    public abstract void resetFile(File file);

    @Override
    public abstract void resetPlaybackFile(File playbackFile);

    @Override
    public abstract int getFlightDuration();

    @Override
    public abstract String getFlightMileage();

    @Override
    public abstract ItemState getState();

    @Override
    public abstract void setState(ItemState state);

    @Override
    public abstract Future<?> getTaskFutrue();

    @Override
    public abstract void setTaskFutrue(Future<?> taskFutrue);

    @Override
    public abstract LinePoint getRunable();

    @Override
    public abstract void setRunable(LinePoint runable);

    /**
     * Each subclass defines how its running work is stopped.
     */
    public abstract void stopTask();
}
