/*
 * Shows the flight screen's bottom row of camera readouts (gimbal pitch, zoom, EV or ISO and
 * shutter, SD card space, photo size or video resolution), plus megaphone and hanger buttons.
 * Outside callers push drone data through the public update methods, which format it into the
 * views. Taps become CameraActionType requests to the CameraSettingsCallback. A main-looper
 * handler runs a blink loop every 2000 ms that alternates SD card warnings and sends the camera
 * image mode when needed. A PeriodicTask polls the megaphone state while the camera reports ready.
 * bindView must run before initViews and the updates, which use the views it finds.
 */
package app.midaro.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.controls.camera.CameraActions.CameraActionType;
import com.briritor.app.x8s21.controls.camera.CameraSettings;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.ui.megaphone.MegaphoneDialog;
import com.briritor.app.x8s21.widget.X8AiTipWithCloseView;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.widget.TipsToast;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.aircraft.DroneManager;
import app.aircraft.GimbalState;
import app.midaro.mission.DroneCommands;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.drone.command.CameraCommands;
import app.flow.BaseControlView;
import app.flow.CameraSettingsCallback;
import app.model3.AckCameraCurrentParameters;
import app.model3.AckVoiceState;
import app.model3.AutoCameraStateADV;
import app.model3.AutoFcHeart;
import app.util.NumberFormatter;

import app.hanger.HangerController;

public class BottomParameterBar extends BaseControlView {

    // 基础信息
    private Context context;
    /**
     * Receives every tap on the parameter views and the remote keys. The handlers call it without
     * a null check, so setActionListener must run before the first tap.
     */
    private CameraSettingsCallback actionListener;

    // 云台角度 & 变焦 & 曝光 & iso & 快门
    private TextView cloudAngleText, zoomText, evText, isoText, shutterText;
    // sd卡
    private TextView sdkText;
    // 照片 / 录像 大小
    private TextView recordSizeText;

    /**
     * Set by updateSizeText: true after it last saw record or recording mode. Decides whether a
     * tap on the size text asks for video resolution or photo size.
     */
    private boolean videoMode;
    /**
     * Both flags are recomputed on every blink tick by updateSdCardState. onVisibilityChanged
     * reads them to decide whether the format tip appears and which text it shows.
     */
    private boolean sdCardError;
    private boolean sdCardDfcError;

    // tip
    private X8AiTipWithCloseView tipView;
    /**
     * Set once the user taps or closes the tip. Nothing in this class clears it, so after that the
     * tip stays hidden for this bar's lifetime.
     */
    private boolean tipClosed = false;

    // sd card
    private AutoCameraStateADV sdCardStatus;
    /**
     * Free/total space text built by updateSdCardText. The blink loop shows it on ticks where no
     * warning replaces it.
     */
    private String sdCardText = "";
    /**
     * Blink phase, 0 or 1, flipped on each blink tick.
     */
    private int blinkState = 0;

    private byte cameraParam = 0x00;
    /**
     * Tracks the image mode last sent with setPair. 0xFF is a sentinel that differs from
     * cameraParam's start value of 0, so the first connected tick sends.
     */
    private byte lastCameraParam = (byte) 0xFF;
    private HangerController hangerController;
    private ImageButton megaphoneButton;
    private ImageButton hangerButton;

    // 定时任务
    private PeriodicTask periodicTask;

    private MegaphoneDialog megaphoneDialog;

    private X8sMainActivity mainActivity;
    /**
     * Blink loop. Each message flips blinkState, redraws the SD card text, possibly sends the
     * image mode, then posts the next message 2000 ms later. Once started it runs until release
     * removes its messages. With a low-card code, ticks alternate between the warning (phase 0)
     * and the space text (phase 1).
     */
    private Handler blinkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (blinkState == 0) {
                blinkState = 1;
            } else {
                blinkState = 0;
            }
            updateSdCardState(blinkState);
            updateCameraParam();
            blinkHandler.sendEmptyMessageDelayed(0, 2000);
        }
    };

    public BottomParameterBar(View view, X8sMainActivity mainActivity) {
        super(view);
        this.mainActivity = mainActivity;
    }

    // 绑定界面
    @Override
    public void bindView(View view) {
        context = view.getContext();
        overlayView = view.findViewById(R.id.main_bottom_parameter);
        cloudAngleText = view.findViewById(R.id.tv_bottom_cloud);
        zoomText = view.findViewById(R.id.tv_bottom_zoom);
        evText = view.findViewById(R.id.tv_bottom_ev);
        isoText = view.findViewById(R.id.tv_bottom_iso);
        shutterText = view.findViewById(R.id.tv_bottom_shutter);
        sdkText = view.findViewById(R.id.tv_bottom_sdk);
        recordSizeText = view.findViewById(R.id.tv_bottom_record);
        tipView = view.findViewById(R.id.x8h_tip_close_view);
        megaphoneButton = view.findViewById(R.id.ib_megaphone);
        hangerButton = view.findViewById(R.id.btn_hanger);
        // 默认
        isoText.setVisibility(View.GONE);
        shutterText.setVisibility(View.GONE);
        hangerController = new HangerController(hangerButton);
    }

    // 初始化界面
    @Override
    public void initViews() {
        // tip
        tipView.setOnClickListener(this::onTipClick);
        tipView.getvClose().setOnClickListener(this::onTipCloseClick);
        evText.setOnClickListener(this::onEvClick);
        zoomText.setOnClickListener(this::toggleZoomSelected);
        isoText.setOnClickListener(this::onIsoClick);
        shutterText.setOnClickListener(this::onShutterClick);
        sdkText.setOnClickListener(this::onSdkClick);
        recordSizeText.setOnClickListener(this::onRecordSizeClick);
        megaphoneButton.setOnClickListener(this::onMegaphoneClick);
        hangerButton.setOnClickListener(this::onHangerClick);
    }

    // 界面销毁
    public void release() {
        if (periodicTask != null) {
            periodicTask.stop();
        }
        // Without this, the self-reposting blink loop would keep firing and touching the views
        // after the bar is released.
        blinkHandler.removeCallbacksAndMessages(null);
        if (megaphoneDialog != null) {
            megaphoneDialog.dismiss();
            megaphoneDialog.refresh();
        }
    }

    public void onHangerInfo(AutoFcHeart fcHeart) {
        if (hangerController != null) {
            hangerController.updateHeart(fcHeart);
        }
    }


    // 显示
    public void tryShow() {
        // This path shows only while the settings menu is closed and the flight controller is
        // ready (it has told its version). It calls super.showView() directly, bypassing the
        // override below, which shows whenever the menu is closed.
        if (mainActivity.getMainController().isShowing()) {
            return;
        }
        if (DroneManager.getInstance().getFcManager().isReady()) {
            super.showView();
        }
    }

    // 更新sd卡状态
    public void updateCameraState(AutoCameraStateADV autoCameraStateADV) {
        if (autoCameraStateADV == null) {
            return;
        }
        if (autoCameraStateADV.isReady()) {
            hangerButton.setVisibility(View.VISIBLE);
            megaphoneButton.setVisibility(View.VISIBLE);
            if (hangerController != null) {
                hangerController.updateMode(autoCameraStateADV.getFlagMode());
            }
            // Built only once per ready period. The not-ready branch stops the task and nulls the
            // field, so a later ready state starts a fresh one.
            if (periodicTask == null) {
                periodicTask = PeriodicTask.builder().setInitialDelay(1.0).setPeriod(1.0).setHandlerAndAction(blinkHandler, this::registerMegaphoneCallback)
                        .build();
                if (periodicTask != null) {
                    periodicTask.start();
                }
            }
        } else {
            hangerButton.setVisibility(View.GONE);
            megaphoneButton.setVisibility(View.GONE);
            if (periodicTask != null) {
                periodicTask.stop();
                periodicTask = null;
            }
        }

        // The text is rebuilt before the status is stored. The new text first appears on the next
        // blink tick, not here.
        updateSdCardText(autoCameraStateADV);
        this.sdCardStatus = autoCameraStateADV;
        // Starts the blink loop about 100 ms after a state arrives. If a tick is already queued,
        // the running loop picks up the new status on its own.
        if (blinkHandler != null && !blinkHandler.hasMessages(0)) {
            blinkHandler.sendEmptyMessageDelayed(0, 100);
        }
    }

    public void onHangerTrigger() {
        // Blocks only when a state has been received and it says not ready. With no state yet, the
        // trigger goes through.
        if (sdCardStatus != null && !sdCardStatus.isReady()) {
            TipsToast.popup(context, getStringById(R.string.x8s21_suspend_hint), 1).show();
            return;
        }

        // 触发
        hangerController.trigger();
    }

    public void showMegaphoneDialog() {
        // Unlike the hanger trigger, the dialog silently stays closed until a first camera state
        // has arrived.
        if (sdCardStatus == null) {
            return;
        }
        if (!sdCardStatus.isReady()) {
            TipsToast.popup(context, getStringById(R.string.x8s21_megaphone_hint), 1).show();
            return;
        }
        // The dialog is created lazily and reused. Its dismiss listener nulls the field, so the
        // next open builds a new one.
        if (megaphoneDialog == null) {
            megaphoneDialog = new MegaphoneDialog(context);
            megaphoneDialog.setDismissListener(this::clearMegaphoneDialog);
        }
        megaphoneDialog.show();
    }

    // -------------------------------listener-------------------------------
    private void onTipClick(View view) {
        tipClosed = true;
        tipView.setVisibility(View.GONE);
        actionListener.onOptionSelected(CameraActionType.other);
    }
    private void onTipCloseClick(View view) {
        tipClosed = true;
        tipView.setVisibility(View.GONE);
    }
    private void onEvClick(View view) {
        actionListener.onOptionSelected(CameraActionType.normal);
    }
    private void toggleZoomSelected(View view) {
        // Hands the listener the state the zoom text is about to take, then flips the selection,
        // so the listener and the view agree.
        actionListener.onEnable(!view.isSelected());
        view.setSelected(!view.isSelected());
    }
    private void onIsoClick(View view) {
        actionListener.onOptionSelected(CameraActionType.normal);
    }
    private void onShutterClick(View view) {
        actionListener.onOptionSelected(CameraActionType.normal);
    }
    private void onSdkClick(View view) {
        actionListener.onOptionSelected(CameraActionType.other);
    }
    private void onRecordSizeClick(View view) {
        // Before the first updateSizeText call videoMode is false, so a tap opens photo size.
        if (videoMode) {
            actionListener.onOptionSelected(CameraActionType.videoresolution);
        } else {
            actionListener.onOptionSelected(CameraActionType.photosize);
        }
    }
    private void onMegaphoneClick(View view) {
        showMegaphoneDialog();
    }
    private void onHangerClick(View view) {
        onHangerTrigger();
    }
    private void clearMegaphoneDialog() {
        megaphoneDialog = null;
    }
    /**
     * Runs on each PeriodicTask tick and asks for the voice state. Status 0x01 counts as active:
     * then stream id 0x14 picks the real icon and any other id the instant icon. An inactive state
     * shows the normal icon. Failed results are ignored and the last icon stays. An open dialog
     * also receives the fresh state.
     */
    private void registerMegaphoneCallback() {
        DroneCommands.getInstance().requestPower(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.success) {
                    AckVoiceState ackVoiceState = (AckVoiceState) o;
                    int state = ackVoiceState.getStatus() == 0x01 ? 0x01 : 0x00;
                    byte streamId = ackVoiceState.getStreamId();
                    if (state != 0x00) {
                        if (streamId == 0x14) {
                            megaphoneButton.setImageResource(R.drawable.x8s21_ic_megaphone_real);
                        } else {
                            megaphoneButton.setImageResource(R.drawable.x8s21_ic_megaphone_instant);
                        }
                    } else {
                        megaphoneButton.setImageResource(R.drawable.x8s21_ic_megaphone_normal);
                    }
                    if (megaphoneDialog != null && megaphoneDialog.isShowing()) {
                        megaphoneDialog.updateState(ackVoiceState);
                    }
                }
            }
        });
    }

    // -------------------------------other-------------------------------
    private void setParamText(int iconId, int color, String paramText) {
        sdkText.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        sdkText.setTextColor(color);
        sdkText.setText(paramText);
    }

    private void updateSdCardState(int blink) {
        // Draws nothing while no state is known or the device is missing or disconnected. The last
        // drawn text stays in that case.
        if (sdCardStatus != null && DroneManager.getInstance().getDevice() != null && DroneManager.getInstance().getDevice().isConnected()) {
            // Both error flags start false on each tick, so they follow the latest status code.
            sdCardError = false;
            sdCardDfcError = false;
            // Defaults are the normal icon, white text and the space string. Codes not listed
            // below keep them.
            int res = R.drawable.x8_tf_card_nomal;
            int color = Color.WHITE;
            String text = sdCardText;
            switch (sdCardStatus.getInfo()) {
                case 1:
                    // Code 1 shows the low icon in white. The text alternates between the low
                    // warning on phase 0 and the space string on phase 1.
                    res = R.drawable.x8_tf_card_low_fulling;
                    if (blink == 0) {
                        text = getStringById(R.string.x8_tf_low);
                    }
                    break;
                case 2:
                //sd卡异常
                case 6:
                    res = R.drawable.x8_tf_card_exception;
                    // Codes 2 and 6 share this red branch. The warning alternates with the space
                    // text, except when the space text is the N/A string: then the warning shows
                    // on both phases.
                    if (blink == 0 || text.equalsIgnoreCase(getStringById(R.string.x8_na))) {
                        text = getStringById(R.string.x8_tf_exception);
                    }
                    color = Color.RED;
                    sdCardError = true;
                    break;
                case 3:
                    // Code 3 shows the no-card text on every tick, without blinking.
                    res = R.drawable.x8_tf_card_no;
                    text = getStringById(R.string.x8_tf_no_exit);
                    color = Color.RED;
                    break;
                case 4:
                    // Code 4 here and code 5 below keep the space text; they only change the icon
                    // and turn the text red.
                    res = R.drawable.x8_tf_card_low_fulling;
                    color = Color.RED;
                    break;
                //存储卡已满图标
                case 5:
                    res = R.drawable.x8_tf_fulled;
                    color = Color.RED;
                    break;
                case 12:
                    // SD卡文件系统错误，请格式化
                    sdCardError = true;
                    sdCardDfcError = true;
                    break;
                default:
                    break;
            }

            setParamText(res, color, text);
        }
    }

    private void updateCameraParam() {
        if (DroneManager.getInstance().getDevice() != null && DroneManager.getInstance().getDevice().isConnected()) {
            // The mode is read and sent only while the two values differ. Trace: cameraParam
            // starts at 0 and lastCameraParam at 0xFF, so the first connected tick reads the mode
            // (say 1), stores it in both and sends it. Later ticks find 1 == 1 and send nothing. A
            // failed reply or a disconnect puts 0xFF back, so the next connected tick sends again.
            if (cameraParam != lastCameraParam) {
                cameraParam = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraImageMode();
                lastCameraParam = cameraParam;
                DroneCommands.getInstance().setPair((byte) 99, cameraParam, new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult cmdResult, Object o) {
                        cmdResult.getErrDes();
                        if (!cmdResult.success) {
                            lastCameraParam = (byte) 0xFF;
                        }
                    }
                });
            }
        } else {
            lastCameraParam = (byte) 0xFF;
        }
    }

    // 更新sd卡空间文案
    private void updateSdCardText(AutoCameraStateADV autoCameraStateADV) {
        String freeSpace;
        String totalSpace;
        // If the total is above 100 after two divisions by 1024, both values are whole numbers
        // from integer division. At or below 100 they keep one decimal. Example: a total of 200 *
        // 1024 * 1024 gives 200 and the integer branch, producing text such as 37/200G.
        if (autoCameraStateADV.getTotalSpace() / 1024 / 1024 > 100) {
            freeSpace = String.valueOf(autoCameraStateADV.getFreeSpace() / 1024 / 1024);
            totalSpace = String.valueOf(autoCameraStateADV.getTotalSpace() / 1024 / 1024);
        } else {
            freeSpace = NumberFormatter.format((double) autoCameraStateADV.getFreeSpace() / 1024 / 1024, 1);
            totalSpace = NumberFormatter.format((double) autoCameraStateADV.getTotalSpace() / 1024 / 1024, 1);
        }
        // Only the decimal branch can yield "0.0". A total formatted as 0.0 shows the N/A string
        // instead of a ratio, and codes 2 and 6 react to that string.
        if (totalSpace.equals("0.0")) {
            sdCardText = getStringById(R.string.x8_na);
        } else {
            sdCardText = freeSpace + "/" + totalSpace + "G";
        }
    }

    // 递归设置视图组中所有子视图的有效状态
    private void setChildrenEnabled(boolean enabled, ViewGroup... vgArray) {
        // Recurses into nested groups and changes only leaf views; the groups themselves keep
        // their enabled state. Leaf TextViews also get alpha 1 when enabled and 0.9 when not.
        if (vgArray == null || vgArray.length <= 0) return;
        for (ViewGroup vg : vgArray) {
            int childCount = vg.getChildCount();
            //遍历所有的子view
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setChildrenEnabled(enabled, (ViewGroup) child);
                } else {
                    //不是viewgroup直接设置有效状态
                    child.setEnabled(enabled);
                    if (child instanceof TextView) {
                        child.setAlpha(enabled ? 1f : 0.9f);
                    }
                }
            }
        }
    }

    // 更新变焦控件
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void updateZoomText(byte zoom) {
        // The zoom factor is (zoom + 20) / 20 from the signed byte: 0 gives 1.00x, 10 gives 1.50x
        // and 40 gives 3.00x.
        zoomText.setText(String.format("%.2f", ((zoom + 20f) / 20f)) + "x");

        // 颜色
        // 大于1倍变色
        if ((zoom + 20f) / 20f > 1f) {
            zoomText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8m_main_bottom_zoom_nodef, 0, 0, 0);
        } else {
            zoomText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8m_main_bottom_zoom_normal, 0, 0, 0);
        }
    }

    // -------------------------------update-------------------------------
    // 更新云台角度
    public void updateCloudAngle(GimbalState gimbalState) {
        // Pitch is divided by 100 and shown with one decimal: -4500 shows as -45.0°.
        String angle = NumberFormatter.format(gimbalState.getPitchAngle() / 100.0, 1);
        angle += "°";
        cloudAngleText.setText(angle);
        cloudAngleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_cloud_angle, 0, 0, 0);
    }

    //更新摄影摄像text
    public void updateSizeText() { // 照片尺寸 录像质量
        String result = "";
        // Record and recording both count as video mode.
        if (CameraSettings.captureMode == CameraSettings.CaptureMode.record || CameraSettings.captureMode == CameraSettings.CaptureMode.recording) {//视频尺寸
            byte videoResolution = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraVideoResolution();
            // Resolution codes not listed here leave result empty.
            if (videoResolution == 8) {
                result = "4K/30FPS";
            } else if (videoResolution == 9) {
                result = "4K/25FPS";
            } else if (videoResolution == 10) {
                result = "4K/24FPS";
            } else if (videoResolution == 11) {
                result = "2.7K/60FPS";
            } else if (videoResolution == 12) {
                result = "2.7K/50FPS";
            } else if (videoResolution == 13) {
                result = "2.7K/30FPS";
            } else if (videoResolution == 14) {
                result = "2.7K/25FPS";
            } else if (videoResolution == 15) {
                result = "2.7K/24FPS";
            } else if (videoResolution == 18) {
                result = "1080P/90FPS";
            } else if (videoResolution == 20) {
                result = "1080P/60FPS";
            } else if (videoResolution == 21) {
                result = "1080P/50FPS";
            } else if (videoResolution == 0) {
                result = "1080P/30FPS";
            } else if (videoResolution == 1) {
                result = "1080P/25FPS";
            } else if (videoResolution == 22) {
                result = "1080P/24FPS";
            } else if (videoResolution == 25) {
                result = "720P/120FPS";
            } else if (videoResolution == 26) {
                result = "720P/100FPS";
            }
            // The icon and videoMode are updated even for an unknown code; only the text keeps its
            // old value.
            recordSizeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_bottom_record_btn_select, 0, 0, 0);
            videoMode = true;
            if ("".equals(result)) {
                return;
            }
        } else {//拍照尺寸
            byte photoSizeIndex = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraPhotoSize();
            // Indexes 0 to 2 also update the shared CameraSettings.photoSize. Other indexes leave
            // its old value, while the label still comes from the string array.
            if (photoSizeIndex == 0) {
                CameraSettings.photoSize = CameraSettings.PhotoSize.PHOTO_12M_SIZE;
            } else if (photoSizeIndex == 1) {
                CameraSettings.photoSize = CameraSettings.PhotoSize.PHOTO_8M_SIZE;
            } else if (photoSizeIndex == 2) {
                CameraSettings.photoSize = CameraSettings.PhotoSize.PHOTO_48M_SIZE;
            }
            result = CameraCommands.valueAt(context.getResources().getStringArray(R.array.x8s21_photo_size), photoSizeIndex);
            recordSizeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_bottom_photo_btn_select, 0, 0, 0);
            videoMode = false;
            // A missing or empty label leaves the previous text and selection as they were.
            if (result == null || "".equals(result)) {
                return;
            }
        }

        recordSizeText.setSelected(true);
        recordSizeText.setText(result);

    }

    // 显隐
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!visible) {
            tipView.setVisibility(View.GONE);
            tipView.setClose(false);
        } else {
            // The tip shows only for SD card errors the user has not dismissed. The filesystem
            // flag picks the format text.
            if (!tipClosed && sdCardError) {
                tipView.setVisibility(View.VISIBLE);
                if (sdCardDfcError) {
                    tipView.setTipText(getStringById(R.string.x8_main_tip_format_sdcard_dfc_error));
                } else {
                    tipView.setTipText(getStringById(R.string.x8_main_tip_format_sdcard));
                }
            } else {
                tipView.setVisibility(View.GONE);
                tipView.setClose(false);
            }

            // 按钮有效性设置
            setChildrenEnabled(visible, (ViewGroup) overlayView);
        }
    }

    public void updateEvText(int ev) {
        // The valid range is 0 to 18; anything else leaves EV untouched. Here index 0 gets the
        // default icon and the label comes from EV_LABELS_ALT.
        if (ev < 0 || ev > 18) {
            return;
        }

        if (ev == 0) {
            evText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_ev_connect, 0, 0, 0);
        } else {
            evText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_ev_connect_not_default, 0, 0, 0);
        }
        evText.setText(CameraCommands.EV_LABELS_ALT[ev]);
    }

    @Override
    public void showView() {
        if (!mainActivity.getMainController().isShowing()) {
            super.showView();
        }
    }

    void updateEvTextAlt(int ev) {
        // Same range as updateEvText, but index 9 gets the default icon and the labels come from
        // EV_LABELS.
        if (ev < 0 || ev > 18) {
            return;
        }

        if (ev == 9) {
            evText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_ev_connect, 0, 0, 0);
        } else {
            evText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_ev_connect_not_default, 0, 0, 0);
        }
        evText.setText(CameraCommands.EV_LABELS[ev]);
    }

    public void updateIsoText(int iso) {
        String[] isoSettings = context.getResources().getStringArray(R.array.x8_iso_options);
        // The bounds come from the resource array, so valid ISO indexes follow its length. Index 0
        // gets the default icon.
        if (iso < 0 || iso > isoSettings.length - 1) {
            return;
        }
        if (iso == 0) {
            isoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_iso_connect, 0, 0, 0);
        } else {
            isoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_iso_connect_not_defualt, 0, 0, 0);
        }
        isoText.setText(isoSettings[iso]);
    }

    public void updateShutterText(int shutter) {
        String[] shutterSettings = context.getResources().getStringArray(R.array.x8_shutter_options);
        // Same scheme as ISO, checked against the shutter array.
        if (shutter < 0 || shutter > shutterSettings.length - 1) {
            return;
        }

        if (shutter == 0) {
            shutterText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_shutter_connect, 0, 0, 0);
        } else {
            shutterText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_shutter_connect_not_default, 0, 0, 0);
        }
        shutterText.setText(shutterSettings[shutter]);
    }

    public void resetDisconnectedUi() {
        // Marks every readout as unconnected and shows N/A. The buttons stay hidden until a later
        // ready camera state shows them again.
        cloudAngleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_cloud_angle_unconnect, 0, 0, 0);
        zoomText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8m_main_bottom_zoom_disconnect, 0, 0, 0);
        evText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_ev_unconnect, 0, 0, 0);
        isoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_iso_unconnect, 0, 0, 0);
        shutterText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_shutter_unconnect, 0, 0, 0);
        sdkText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x8_main_sdk_unconnect, 0, 0, 0);

        recordSizeText.setSelected(false);
        cloudAngleText.setText(R.string.x8_na);
        zoomText.setText(R.string.x8_na);
        evText.setText(R.string.x8_na);
        isoText.setText(R.string.x8_na);
        shutterText.setText(R.string.x8_na);
        sdkText.setTextColor(Color.WHITE);
        sdkText.setText(R.string.x8_na);
        recordSizeText.setText(R.string.x8_na);

        megaphoneButton.setVisibility(View.GONE);
        hangerButton.setVisibility(View.GONE);
    }

    // 飞行页拍照参数 更新
    public void updateCameraParams(AckCameraCurrentParameters ackCameraCurrentParameters) {
        if (ackCameraCurrentParameters != null) {
            // Image mode 0 shows EV only; any other mode shows ISO and shutter instead. All values
            // are refreshed either way.
            if (ackCameraCurrentParameters.getCameraImageMode() == 0) {
                isoText.setVisibility(View.GONE);
                evText.setVisibility(View.VISIBLE);
                shutterText.setVisibility(View.GONE);
            } else {
                isoText.setVisibility(View.VISIBLE);
                evText.setVisibility(View.GONE);
                shutterText.setVisibility(View.VISIBLE);
            }

            updateZoomText(ackCameraCurrentParameters.getCameraImageZoom());
            updateEvText(ackCameraCurrentParameters.getCameraImageEv());
            updateIsoText(ackCameraCurrentParameters.getCameraImageIso());
            updateShutterText(ackCameraCurrentParameters.getCameraImageShutter());
            updateSizeText();
        }
    }

    // 设置挂载按钮选中状态
    public void setHangerSelected(boolean selected) {
        hangerButton.setSelected(selected);
    }

    // 设置事件监听
    public void setActionListener(CameraSettingsCallback callback) {
        actionListener = callback;
    }

    // 设置焦距选择按钮可见性
    public void setZoomVisible(boolean zoomVisible) {
        zoomText.setVisibility(zoomVisible ? View.VISIBLE : View.GONE);
    }

    // getter
    String getEvText() {
        return evText.getText().toString();
    }

    String getIsoText() {
        return isoText.getText().toString();
    }

    /** The remote's right key: opens the camera parameter setting, as a tap on EV, ISO or shutter does. */
    public void selectNextParam() {
        actionListener.onOptionSelected(CameraActionType.normal);
    }

    /** The remote's left key: the same setting as selectNextParam. */
    public void selectPreviousParam() {
        actionListener.onOptionSelected(CameraActionType.normal);
    }
}
