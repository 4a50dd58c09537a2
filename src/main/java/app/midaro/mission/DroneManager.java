package app.midaro.mission;

import android.content.Context;

import app.callback2.ResultCallback2;
import app.playback.controller.DeviceControlApiImpl;
import app.playback.view.MediaCommands;

/**
 * Media and browsing commands, forwarded unchanged to one DeviceControlApiImpl owned by this
 * instance.
 */
public class DroneManager {

    MediaCommands delegate;

    /**
     * A new delegate per manager. Context set by init on one DroneManager does not reach another.
     */
    public DroneManager() {
        delegate = new DeviceControlApiImpl();
    }

    public void requestMediaList(ResultCallback2 callback) {
        delegate.requestMediaList(callback);
    }

    public void requestMediaDetail(ResultCallback2 callback) {
        delegate.requestMediaDetail(callback);
    }

    public void requestMediaCount(ResultCallback2 callback) {
        delegate.requestMediaCount(callback);
    }

    public void requestThumbnail(ResultCallback2 callback) {
        delegate.requestThumbnail(callback);
    }

    public void deleteMedia(ResultCallback2 callback) {
        delegate.deleteMedia(callback);
    }

    public void requestDownload(ResultCallback2 callback) {
        delegate.requestDownload(callback);
    }

    public void cancelDownload(ResultCallback2 callback) {
        delegate.cancelDownload(callback);
    }

    public void requestStorage(ResultCallback2 callback) {
        delegate.requestStorage(callback);
    }

    public void selectMedia(int mediaType, ResultCallback2 callback) {
        delegate.selectMedia(mediaType, callback);
    }

    /**
     * The local variable hides the field. The cast holds only while the constructor assigns a
     * DeviceControlApiImpl; any other MediaCommands there makes this throw ClassCastException.
     */
    public void init(Context context) {
        DeviceControlApiImpl delegate = (DeviceControlApiImpl) this.delegate;
        delegate.setContext(context);
    }

    public void setPage(int current, ResultCallback2 callback) {
        delegate.setPage(current,callback);
    }

    /**
     * index and count are forwarded as given, with no range check here.
     */
    public void setRatio(int index, float count, ResultCallback2 callback) {
        delegate.setRatio(index, count, callback);
    }

    /**
     * The three floats are forwarded in order. Swapping arguments here would not be caught by the
     * compiler.
     */
    public void setRegion(int index, float first, float second, float third, ResultCallback2 callback) {
        delegate.setRegion(index,first,second,third,callback);
    }

    public void setSort(int count, ResultCallback2 callback) {
        delegate.setSort(count, callback);
    }

    public void setScale(float scale, ResultCallback2 callback) {
        delegate.setScale(scale,callback);
    }

    public void setLimit(int count, ResultCallback2 callback) {
        delegate.setLimit(count, callback);
    }




}
