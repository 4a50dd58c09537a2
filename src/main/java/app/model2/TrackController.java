/*
 * Connects the on-screen tracking overlay to the drone's target-tracking commands. A rectangle
 * drawn by the user arrives through the overlay callbacks and is sent with sendTrack, which
 * throttles requests and blocks new ones while isSending is set. Tracking results come either
 * through onTrackingData or through an EventHub sensor listener that posts them to a main-looper
 * handler. Both routes end in onTrackResult, which colours and positions the overlay rectangle and
 * updates the TrackListener. startTrack and resetTrack switch the mode on and off, including
 * shared global flags and a video-quality setting. bindView and the three setters must run before
 * tracking starts.
 */
package app.model2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;

import com.briritor.app.x8s.media.FimiH264Video;
import com.briritor.app.x8s.widget.X8TrackOverlayView;

import app.midaro.mission.DroneCommands;
import app.midaro.mission.MissionFacade;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.events.EventHub;
import app.events.SensorListener;
import app.map2.MapInitializer;
import app.model3.AckCameraCurrentParameters;
import app.model3.AckVcSetRectF;
import app.video.tracking.VideoTrackingController;
import ai.mission.AiMissionConfig;
import tracking.TrackErrorMessages;

public class TrackController implements VideoTrackingController.TrackingCallback, VideoTrackingController.TrackRectListener, X8TrackOverlayView.OverlayListener {

    private X8TrackOverlayView overlayView;
    private TrackListener listener;
    private VideoTrackingController trackHelper = new VideoTrackingController();
    private FimiH264Video videoView;
    private boolean isTracking;
    private DroneCommands commander;
    /**
     * onTrackRectChanged treats a state equal to this value as an accepted selection and anything
     * else as an error code.
     */
    public static int selectedMode = 1;
    private boolean isActive;
    private MissionFacade trackCommander;
    private boolean isSending = false;
    private boolean isFirstSend = true;
    private long lastSendTime;
    private boolean isOverlayShown;
    private boolean isHighQualityOn;

    private void sendTrack(int x, int y, int w, int h, int mode) {
        // Only one accepted request is outstanding at a time; isSending is cleared again by
        // onRectDrawn, resetTrack or a failed reply.
        if (isSending) return;

        // Throttle requests to one per 200 ms
        if (isFirstSend) lastSendTime = System.currentTimeMillis();

        // For example, with the last request sent at 1000 ms, a call at 1150 ms is dropped and one
        // at 1200 ms goes out. The first call after a reset skips this check.
        if (!isFirstSend && System.currentTimeMillis() - lastSendTime < 200) return;

        isFirstSend = false;
        lastSendTime = System.currentTimeMillis();

        trackCommander.setTrackRect(new ResultCallback2() {
            @Override public void onResult(CmdResult result, Object returnData) {
                if (result.isSuccess()) isSending = true;
                else {
                    isSending = false;
                    // listener is used in onRectDrawn without a null check, so setListener has to
                    // come first.
                    if (listener != null) listener.setSending(false);
                }
            }
        }, x, y, w, h, mode);
    }

    @Override
    public void onRectSelected(int x, int y, int w, int h, int mode) {
        // Only an all-zero rectangle is rejected here.
        if (!isValidTrack(x, y, w, h)) return;

        sendTrack(x, y, w, h, mode);
    }

    @Override public void onTrackRectChanged(int x, int y, int w, int h, int state) {
        // On acceptance the listener is told to keep sending and any error mark is cleared. On
        // rejection the error message is shown only for a non-empty rectangle.
        if (state == selectedMode) {
            if (listener != null) {
                listener.onFinish();
                listener.setSending(true);
            }

            overlayView.setSelectError(false);
        } else {
            if (listener != null) {
                listener.onFinish();
                listener.setSending(false);
            }

            if (isValidTrack(x, y, w, h)) {
                overlayView.setSelectError(true);
                overlayView.setErrorMsg("" + TrackErrorMessages.getMessage(state));
            }
        }
    }

    @Override public void onOverlayCleared() {
        isTracking = false;
        if (listener != null) listener.reset();
        // Lets the next sendTrack skip the 200 ms throttle.
        isFirstSend = true;
    }

    @Override public void onRectMoving(float x, float y, float w, float h, int state, int minSide) {
        if (listener != null) {
            listener.onMove(x, y, w, h, state, minSide);
        }
    }

    @Override public void onRectDrawn(float x, float y, float w, float h, int circleWidth, int quadrant,
                                      int circleQuadrant, int shadowWidth) {
        // A newly drawn rectangle restarts the helper and clears isSending so that the next
        // selection can be sent. Float coordinates are truncated toward zero by the int casts.
        trackHelper.resetState();
        isSending = false;
        isTracking = true;
        trackHelper.updateRect((int) x, (int) y, (int) w, (int) h);

        listener.onBegin();
    }

    /**
     * Reverses startTrack. It also stops sensor results, because the EventHub listener is removed
     * at the end.
     */
    public void resetTrack() {
        overlayView.clear();
        isActive = false;
        trackHelper.reset();
        videoView.setX8TrackOverlaVisiable(View.GONE);
        MapInitializer.useDefaultSettings = true;
        AiMissionConfig.missionState = AiMissionConfig.MissionState.ideal;
        isOverlayShown = false;
        isSending = false;

        if (videoView.getX8AiTrackContainterView() != null) {
            videoView.getX8AiTrackContainterView().setEnableViewTrackOverlay(true);
        }

        // Quality is turned back down only if queryHighQuality turned it up during this session.
        if (isHighQualityOn) {
            isHighQualityOn = false;
            disableHighQuality();
        }

        EventHub.getInstance().setSensorListener(null);
    }

    public void bindView(MapVideoSwitcher root) {
        videoView = root.getVideoView();
        // Requires the video view's track container to exist, since it is dereferenced without a
        // check.
        overlayView = videoView.getX8AiTrackContainterView().getViewTrackOverlay();
        trackHelper.attach(overlayView, videoView, this);
        trackHelper.setRectChangeListener(this);
        overlayView.setCustomOverlay(false);
        overlayView.setOverlayListener(this);
    }

    private boolean isFirstTrack = true;

    /**
     * The overlay's track view is shown first, before any gating. The rectangle is then drawn only
     * while tracking is active, a request is accepted and the overlay is bound.
     */
    public void onTrackResult(AckVcSetRectF set) {
        if (isOverlayShown) {
            overlayView.setShowTrackView(true);
        }

        if (!isActive || !isSending || overlayView == null || !isTracking) return;

        // Classifier up to 10 gives colour 1 and 11 to 19 gives colour 2, both with sending off.
        // Values of 20 and above count as a good lock, with colour 0.
        if (set.getClassifier() <= 10) {
            overlayView.setTrackColor(1);
            if (listener != null) listener.setSending(false);
        } else if (set.getClassifier() > 10 && set.getClassifier() < 20) {
            overlayView.setTrackColor(2);
            if (listener != null) listener.setSending(false);
        } else {
            if (listener != null) {
                listener.onFinish();
                // This shares lastSendTime with sendTrack. The first good result sets sending on
                // at once. After that, results within 1500 ms of lastSendTime turn it off: with
                // lastSendTime at 10000 ms, a result at 10800 ms gives false and one at 11600 ms
                // gives true.
                if (isFirstTrack) {
                    lastSendTime = System.currentTimeMillis();
                }
                if (!isFirstTrack && System.currentTimeMillis() - lastSendTime < 1500) {
                    listener.setSending(false);
                } else {
                    isFirstTrack = false;
                    listener.setSending(true);
                }
            }

            overlayView.setTrackColor(0);
        }

        overlayView.showTrackRect(set.getRectX(), set.getRectY(), set.getRectWidth(), set.getRectHeight());
    }

    public void startTrack(boolean isShow) {
        isActive = true;
        trackHelper.requestBitmap();
        videoView.setX8TrackOverlaVisiable(View.VISIBLE);
        MapInitializer.useDefaultSettings = false;
        queryHighQuality();
        AiMissionConfig.missionState = AiMissionConfig.MissionState.TRACK_STATUS;
        isOverlayShown = isShow;
        // When the overlay is shown on start, tracking and sending are assumed, so results pass
        // the gate in onTrackResult without a drawn rectangle, and manual drawing on the overlay
        // is disabled.
        if (isShow && videoView.getX8AiTrackContainterView() != null) {
            isTracking = true;
            isSending = true;
            videoView.getX8AiTrackContainterView().setEnableViewTrackOverlay(false);
        }

        // Sensor results are wrapped as AckVcSetRectF and posted with what 110, so onTrackResult
        // runs on the main thread.
        EventHub.getInstance().setSensorListener(new SensorListener() {
            @Override
            public void onSensor(int rectX, int rectY, int rectW, int rectH, int classifier) {
                AckVcSetRectF set = new AckVcSetRectF();
                set.setRectX(rectX);
                set.setRectY(rectY);
                set.setRectWidth(rectW);
                set.setRectHeight(rectH);
                set.setClassifier(classifier);

                Message msg = handler.obtainMessage();
                msg.what = 110;
                msg.obj = set;
                msg.sendToTarget();
            }
        });
    }

    private boolean isValidTrack(int x, int y, int w, int h) {
        // This is false only when x, y, w and h are all 0; for example, (0,0,0,5) is valid.
        return x != y || y != w || w != h || h != 0;
    }

    private void disableHighQuality() {
        // Both quality commands use first byte 52, with 0x00 here and 0x01 to enable; the reply is
        // not acted on.
        commander.setPair((byte) 52, (byte) 0x00, new ResultCallback2() {
            @Override public void onResult(CmdResult result, Object returnData) {
                result.isSuccess();
            }
        });
    }

    private void enableHighQuality() {
        commander.setPair((byte) 52, (byte) 0x01, new ResultCallback2() {
            @Override public void onResult(CmdResult result, Object returnData) {
                result.isSuccess();
            }
        });
    }

    private void queryHighQuality() {
        commander.requestSpeed(new ResultCallback2() {
            @Override public void onResult(CmdResult result, Object returnData) {
                // High quality is turned on only when the current video quality reads 0.
                // isHighQualityOn records this so resetTrack turns it off again.
                if (result.isSuccess() && ((AckCameraCurrentParameters) returnData).getCameraVideoQuality() == 0) {
                    AiMissionConfig.displayLevel = AiMissionConfig.DisplayLevel.HIGHT;
                    isHighQualityOn = true;
                    enableHighQuality();
                }
            }
        });
    }

    /**
     * These callbacks are driven by the controller: onBegin after a rectangle is drawn, reset when
     * the overlay is cleared, onMove while dragging, onFinish and setSending on selection and
     * tracking results.
     */
    public interface TrackListener {
        void onBegin();
        void reset();
        void onMove(float x, float y, float w, float h, int state, int minSide);
        void onFinish();
        void setSending(boolean sending);
    }

    /**
     * Takes the same path as sensor results, but runs on the caller's thread rather than through
     * the handler.
     */
    @Override public void onTrackingData(AckVcSetRectF set) {
        onTrackResult(set);
    }

    /**
     * Bound to the main looper so overlay updates happen on the UI thread. Every message is
     * reported as handled, but only what 110 is acted on.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 110) {
                AckVcSetRectF set = (AckVcSetRectF) msg.obj;
                onTrackResult(set);
            }

            return true;
        }
    });

    /**
     * Needed before startTrack and resetTrack, which send quality commands through it.
     */
    public void setCommander(DroneCommands commander) {
        this.commander = commander;
    }

    public void setListener(TrackListener listener) {
        this.listener = listener;
    }

    /**
     * Needed before the first sendTrack.
     */
    public void setTrackCommander(MissionFacade trackCommander) {
        this.trackCommander = trackCommander;
    }
}
