package app.midaro.mission;

import android.content.Context;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckGetHorizontalAdjust;
import app.playback.controller.DeviceControlApiImpl;
import app.playback.view.MediaCommands;

/**
 * Gimbal commands, forwarded unchanged to one DeviceControlApiImpl owned by this instance. Where
 * several MediaCommands share a signature and nothing tells them apart, each name here takes the
 * next one in order.
 */
public class DeviceControlFacade {

    MediaCommands delegate;

    /**
     * A new delegate per facade. Context set by init on one facade does not reach another.
     */
    public DeviceControlFacade() {
        delegate = new DeviceControlApiImpl();
    }

    public void getGimbalParams(ResultCallback2 callback) {
        delegate.queryMediaList(callback);
    }

    public void getGimbalGain(ResultCallback2 callback) {
        delegate.queryMediaInfo(callback);
    }

    public void getPitchSpeed(ResultCallback2 callback) {
        delegate.queryMediaCount(callback);
    }

    public void queryGimbalSensorInfo(ResultCallback2 callback) {
        delegate.queryThumbnail(callback);
    }

    public void resetGimbal(ResultCallback2 callback) {
        delegate.queryDownloadState(callback);
    }

    public void queryDevice(ResultCallback2 callback) {
        delegate.queryPlaybackState(callback);
    }

    /**
     * The gimbal's horizontal trim (9/43); the callback gets its angle, or null without a reply.
     */
    public void queryPitchLimit(final ResultCallback2<Float> callback) {
        delegate.queryCurrentMedia(new ResultCallback2<AckGetHorizontalAdjust>() {
            @Override
            public void onResult(CmdResult cmdResult, AckGetHorizontalAdjust reply) {
                callback.onResult(cmdResult, reply == null ? null : reply.getAngle());
            }
        });
    }

    public void requestStorage(ResultCallback2 callback) {
        delegate.queryStorage(callback);
    }

    public void rotateGimbal(int mediaType, ResultCallback2 callback) {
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

    public void setGimbalGain(int current, ResultCallback2 callback) {
        delegate.deleteMedia(current, callback);
    }

    /**
     * index and count are forwarded as given, with no range check here.
     */
    public void setGimbalParam(int index, float count, ResultCallback2 callback) {
        delegate.setMediaScale(index, count, callback);
    }

    /**
     * The three floats are forwarded in order. Swapping arguments here would not be caught by the
     * compiler.
     */
    public void sendThreeAxisTuning(int index, float first, float second, float third, ResultCallback2 callback) {
        delegate.setPlaybackRange(index,first,second,third,callback);
    }

    public void setPitchSpeed(int count, ResultCallback2 callback) {
        delegate.requestThumbnail(count, callback);
    }

    public void setTrim(float scale, ResultCallback2 callback) {
        delegate.setPlaybackSpeed(scale,callback);
    }

    public void setLimit(int count, ResultCallback2 callback) {
        delegate.downloadMedia(count, callback);
    }




}
