/*
 * Turns a box the user draws on the video into a tracking request, and draws the drone's tracking
 * replies on the overlay. A drawn box arrives through onTrackRect and is sent through the mission
 * facade; a send is throttled, and once a send succeeds no further box goes out until rectSent is
 * cleared. The reply's selection result goes to onSelectResult. While tracking runs, sensor
 * updates from the event hub are posted to the main thread as message 110 and handled by
 * onTrackFrame, which colours the box and reports lock status to the control listener. bindTo,
 * setCameraControl and setVcRequester must come before startTrack, and stopTrack undoes what
 * startTrack set.
 */
package app.midaro.panel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;

import com.briritor.app.x8s21.media.FimiH264Video;
import com.briritor.app.x8s21.widget.X8TrackOverlayView;

import app.midaro.flymode.TrackErrorText;
import app.midaro.mission.DroneCommands;
import app.midaro.mission.MissionFacade;
import app.ai.flight.TrackConfig;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.events.EventHub;
import app.events.SensorListener;
import app.util.LogUtils;
import app.map2.MapInitializer;
import app.model3.AckCameraCurrentParameters;
import app.model3.AckVcSetRectF;
import app.track.TrackManager;

public class AiTrackController implements TrackManager.TrackListener, TrackManager.DataListener, X8TrackOverlayView.OverlayListener {

    private TrackManager trackManager = new TrackManager();
    private X8TrackOverlayView overlayView;
    /**
     * Set by setVcRequester; sendVcRect uses it without a null check, so it must be set before any
     * box is drawn.
     */
    private MissionFacade vcRectSender;
    /**
     * Shared by two timers: the 200 ms send throttle in sendVcRect and the 1500 ms lock delay in
     * onTrackFrame, so a send also restarts the lock window.
     */
    private long lastSendTime;
    private DroneCommands cameraControl;
    private TrackControlListener controlListener;
    private FimiH264Video videoView;
    /**
     * True once the drone accepted a box, or when startTrack runs with pairing. It blocks further
     * sends and is one of the gates for drawing frames.
     */
    private boolean rectSent = false;
    /**
     * Lets the first box after construction or onReset through without the 200 ms wait.
     */
    private boolean firstSend = true;
    private boolean trackRunning;
    /**
     * While true, the next high-confidence frame stamps lastSendTime and reports success at once;
     * after that, the 1500 ms window applies.
     */
    private boolean waitingFirstLock = true;
    /**
     * Set by onTrackStart or by startTrack with pairing, and cleared by onReset; frames are drawn
     * only while it is set.
     */
    private boolean trackActive;
    /**
     * Copied from startTrack's needPairing; while set, every frame forces the overlay's track view
     * visible.
     */
    private boolean showTrackView;
    private boolean highResOn;
    private Handler messageHandler;

    /**
     * Selection result that counts as accepted in onSelectResult; it is public static, so any code
     * can change it for all instances.
     */
    public static int successStatus = 1;

    public AiTrackController() {
        // The handler is bound to the main looper, so frames from the sensor listener reach the
        // views on the UI thread whatever thread posts them.
        this.messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // 110 is the code startTrack's sensor listener uses. Any other message is consumed
                // by returning true and then dropped.
                if (msg.what == 110) {
                    AckVcSetRectF data = (AckVcSetRectF) msg.obj;
                    onTrackFrame(data);
                }
                return true;
            }
        });
    }

    /**
     * 发送矩形框信息
     * @param startX 起始X坐标
     * @param startY 起始Y坐标
     * @param endX 结束X坐标
     * @param endY 结束Y坐标
     * @param trackStatus 跟踪状态
     */
    private void sendVcRect(int startX, int startY, int endX, int endY, int trackStatus) {
        // After a successful send, later boxes are ignored until onTrackStart, stopTrack or a
        // failed reply clears the flag.
        if (rectSent) {
            return;
        }

        if (firstSend) {
            lastSendTime = System.currentTimeMillis();
        }

        // Throttle trace: the first call passes and stamps the time; a call 150 ms later returns
        // here; a call at 250 ms passes and stamps again.
        if (!firstSend && System.currentTimeMillis() - lastSendTime < 200) {
            return;
        }

        firstSend = false;
        lastSendTime = System.currentTimeMillis();

        // rectSent stays false until a successful reply, so while a reply is pending, new boxes
        // can still be sent every 200 ms.
        this.vcRectSender.requestVcRect(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                LogUtils.logVerbose("X8AiTrackController", "setVcRectF return " + result.success);
                // A failure clears rectSent so the next rectangle can be sent, and reports failure
                // to the listener. The reply's last field is the drone's selection result.
                if (result.getSuccess()) {
                    rectSent = true;
                    onSelectResult(startX, startY, endX, endY, ((AckVcSetRectF) data).getClassifier());
                } else {
                    rectSent = false;
                    if (controlListener != null) {
                        controlListener.setTrackSuccess(false);
                    }
                }
            }
        }, startX, startY, endX, endY, trackStatus);

        LogUtils.logVerbose("Track", "setVcRectF send end " + startX);
    }

    @Override
    public void onTrackRect(int startX, int startY, int endX, int endY, int trackStatus) {
        // An all-zero box is dropped before the throttle, so it does not stamp lastSendTime.
        if (isRectValid(startX, startY, endX, endY)) {
            sendVcRect(startX, startY, endX, endY, trackStatus);
        }
    }

    @Override
    public void onSelectResult(int startX, int startY, int endX, int endY, int result) {
        // Both branches call onTrackPrepare; they differ only in the success flag and the
        // overlay's error state.
        if (result == successStatus) {
            if (controlListener != null) {
                controlListener.onTrackPrepare();
                controlListener.setTrackSuccess(true);
            }
            this.overlayView.setSelectError(false);
        } else {
            if (controlListener != null) {
                controlListener.onTrackPrepare();
                controlListener.setTrackSuccess(false);
            }
            // An all-zero box gets no error message, only the failed status.
            if (isRectValid(startX, startY, endX, endY)) {
                this.overlayView.setSelectError(true);
                this.overlayView.setErrorMsg("" + TrackErrorText.getErrorText(result));
            }
        }
    }

    @Override
    public void onReset() {
        this.trackActive = false;
        if (this.controlListener != null) {
            this.controlListener.onTrackReset();
        }
        firstSend = true;
    }

    @Override
    public void onTrackMove(float lastX, float lastY, float lastWidth, float lastHeight, int polygonShape, int trackAction) {
        if (this.controlListener != null) {
            this.controlListener.onTrackMoved(lastX, lastY, lastWidth, lastHeight, polygonShape, trackAction);
        }
    }

    @Override
    public void onTrackStart(float startX, float startY, float endX, float endY, int polygonShape, int trackState, int selectedIndex, int vehiclePosition) {
        // The manager is reset before the new box is set. The float corners are truncated, so 10.9
        // becomes 10. onTrackBegin is called without a null check, so a control listener must be
        // set by now.
        this.trackManager.reset();
        this.rectSent = false;
        this.trackActive = true;
        this.trackManager.setRect((int) startX, (int) startY, (int) endX, (int) endY);
        this.controlListener.onTrackBegin();
    }

    /**
     * 停止跟踪
     */
    public void stopTrack() {
        // This undoes startTrack. High resolution is turned off only if checkHighRes turned it on
        // in this session. The sensor listener is removed so no more frames are posted.
        this.overlayView.clearTrack();
        this.trackRunning = false;
        this.trackManager.stop();
        this.videoView.setX8TrackOverlaVisiable(View.GONE);
        // Restores the two static mode values that startTrack changed, which other code reads.
        MapInitializer.useDefaultSettings = true;
        TrackConfig.trackStatus = TrackConfig.TrackStatusType.ideal;
        this.showTrackView = false;
        this.rectSent = false;

        // Re-enables drawing on the overlay, which startTrack turns off in pairing mode.
        if (this.videoView.getX8AiTrackContainterView() != null) {
            this.videoView.getX8AiTrackContainterView().setEnableViewTrackOverlay(true);
        }

        if (highResOn) {
            highResOn = false;
            disableHighRes();
        }

        EventHub.getInstance().setSensorListener(null);
    }

    /**
     * 绑定跟踪框
     */
    public void bindTo(MapVideoController videoView) {
        // The overlay comes from the video's track container, so the video view must already
        // exist. startTrack, stopTrack and setControlListener all use videoView, so bindTo must
        // run first.
        this.videoView = videoView.getVideoView();
        this.overlayView = this.videoView.getX8AiTrackContainterView().getViewTrackOverlay();
        this.trackManager.bindOverlay(this.overlayView, this.videoView, this);
        this.trackManager.setListener(this);
        this.overlayView.setCustomOverlay(false);
        this.overlayView.setOverlayListener(this);
    }

    /**
     * 跟踪帧数据处理
     */
    public void onTrackFrame(AckVcSetRectF data) {
        // Runs on every frame, before the gates below, so the view is shown even when the frame is
        // not drawn.
        if (this.showTrackView) {
            this.overlayView.setShowTrackView(true);
        }

        // All four gates must hold; otherwise the frame is dropped.
        if (this.trackRunning && this.rectSent && this.overlayView != null && this.trackActive) {
            // Classifier bands: up to 10 gives colour 1, 11 to 19 gives colour 2, and 20 or more
            // gives colour 0 plus the lock check. For example, 15 draws colour 2 and reports
            // failure.
            if (data.getClassifier() <= 10) {
                this.overlayView.setTrackColor(1);
                if (this.controlListener != null) {
                    this.controlListener.setTrackSuccess(false);
                }
            } else if (data.getClassifier() > 10 && data.getClassifier() < 20) {
                this.overlayView.setTrackColor(2);
                if (this.controlListener != null) {
                    this.controlListener.setTrackSuccess(false);
                }
            } else {
                if (this.controlListener != null) {
                    this.controlListener.onTrackPrepare();
                    // Lock trace: the first frame at 20 or more at t=0 stamps the time and reports
                    // success. A frame at t=800 ms reports failure, since 800 < 1500, and one at
                    // t=1600 ms reports success.
                    if (this.waitingFirstLock) {
                        this.lastSendTime = System.currentTimeMillis();
                    }
                    if (!this.waitingFirstLock && System.currentTimeMillis() - this.lastSendTime < 1500) {
                        this.controlListener.setTrackSuccess(false);
                    } else {
                        this.waitingFirstLock = false;
                        this.controlListener.setTrackSuccess(true);
                    }
                }
                this.overlayView.setTrackColor(0);
            }

            // The box is updated for every frame that passes the gates, whatever its classifier.
            this.overlayView.updateTrackRect(data.getRectX(), data.getRectY(), data.getRectWidth(), data.getRectHeight());
        }
    }

    /**
     * 启动跟踪
     */
    public void startTrack(boolean needPairing) {
        this.trackRunning = true;
        this.trackManager.start();
        this.videoView.setX8TrackOverlaVisiable(View.VISIBLE);
        MapInitializer.useDefaultSettings = false;
        // The camera reply arrives later, so highResOn may still be false for a short time after
        // startTrack returns.
        checkHighRes();
        TrackConfig.trackStatus = TrackConfig.TrackStatusType.TRACK_STATUS;
        this.showTrackView = needPairing;

        // In pairing mode, the target counts as already selected: frames draw at once, no box is
        // sent, and overlay drawing is turned off.
        if (needPairing && this.videoView.getX8AiTrackContainterView() != null) {
            this.trackActive = true;
            this.rectSent = true;
            this.videoView.getX8AiTrackContainterView().setEnableViewTrackOverlay(false);
        }

        // Replaces any earlier sensor listener. The confidence is packed as the classifier, so
        // onTrackFrame treats sensor data like a drone reply.
        EventHub.getInstance().setSensorListener(new SensorListener() {
            @Override
            public void onSensor(int x, int y, int width, int height, int confidence) {
                AckVcSetRectF vcSetRectF = new AckVcSetRectF();
                vcSetRectF.setRectX(x);
                vcSetRectF.setRectY(y);
                vcSetRectF.setRectWidth(width);
                vcSetRectF.setRectHeight(height);
                vcSetRectF.setClassifier(confidence);

                // obtainMessage takes a message from the pool, and sendToTarget queues it on the
                // main-thread handler above.
                Message message = messageHandler.obtainMessage();
                message.what = 110;
                message.obj = vcSetRectF;
                message.sendToTarget();
            }
        });
    }

    /**
     * 判断矩形框是否有效（四个值全为0时无效）
     */
    private boolean isRectValid(int startX, int startY, int endX, int endY) {
        // False only when all four values are zero. For example, (0,0,0,0) is invalid and
        // (0,0,5,0) is valid.
        return !(startX == startY && startY == endX && endX == endY && endY == 0);
    }

    /**
     * Callbacks for selection and lock status. setTrackSuccess can fire on every frame, so
     * implementations should be cheap.
     */
    public interface TrackControlListener {
        /**
         * 获取最后跟踪的位置
         * @param lastX 最后X坐标
         * @param lastY 最后Y坐标
         * @param lastWidth 最后宽度
         * @param lastHeight 最后高度
         * @param polygonShape 多边形形状
         * @param trackAction 跟踪动作
         */
        void onTrackMoved(float lastX, float lastY, float lastWidth, float lastHeight, int polygonShape, int trackAction);

        /**
         * 准备开始跟踪
         */
        void onTrackPrepare();

        /**
         * 跟踪开始
         */
        void onTrackBegin();

        /**
         * 跟踪重置
         */
        void onTrackReset();

        /**
         * 设置跟踪是否成功
         * @param isSuccess 是否成功
         */
        void setTrackSuccess(boolean isSuccess);
    }

    /**
     * 禁用高清模式
     */
    private void disableHighRes() {
        // 关闭跟踪高清分辨率
        cameraControl.setPair((byte) 0x34, (byte) 0x0, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                result.getSuccess();
            }
        });
    }

    /**
     * 启用高清模式
     */
    private void enableHighRes() {
        // 开启跟踪高清分辨率
        cameraControl.setPair((byte) 0x34, (byte) 0x1, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                result.getSuccess();
            }
        });
    }

    /**
     * 检查高清模式
     */
    private void checkHighRes() {
        // Reads the current camera parameters. Only when the video quality is 0 does it set the
        // altitude level, record highResOn and send the enable command.
        cameraControl.requestSpeed(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.getSuccess()) {
                    // The cast assumes a successful reply carries AckCameraCurrentParameters.
                    AckCameraCurrentParameters parameters = (AckCameraCurrentParameters) data;
                    if (parameters.getCameraVideoQuality() == 0) {
                        TrackConfig.altitudeLevel = TrackConfig.AltitudeLevel.HIGHT;
                        highResOn = true;
                        enableHighRes();
                    }
                }
            }
        });
    }

    @Override
    public void onTrackData(AckVcSetRectF data) {
        // Frames from the track manager take the same path as sensor frames, but they are called
        // directly rather than through the handler.
        onTrackFrame(data);
    }

    public void setCameraControl(DroneCommands commandManager) {
        this.cameraControl = commandManager;
    }

    public void setRunning(boolean running) {
        // Gates frame drawing without touching the overlay or the other state that startTrack and
        // stopTrack change.
        this.trackRunning = running;
    }

    public void setControlListener(TrackControlListener listener) {
        // Uses videoView, so bindTo must run first. Passing null hides the overlay.
        this.controlListener = listener;
        // The user draws the target box on the video while a mode listens for it.
        this.videoView.setX8TrackOverlaVisiable(listener != null ? View.VISIBLE : View.GONE);
    }

    public void setVcRequester(MissionFacade vcRequester) {
        this.vcRectSender = vcRequester;
    }
}
