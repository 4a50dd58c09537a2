package com.briritor.app.x8s.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DisplayUtils;
import app.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.briritor.app.x8s.R;
import com.briritor.app.x8s.controls.camera.CameraConfig;
import com.briritor.app.x8s.controls.camera.CameraSettingPanel;
import com.briritor.app.x8s.ui.album.x8s.X8MediaActivity;
import com.briritor.app.x8s.widget.BallProgress;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.DeviceNorthView;
import com.briritor.app.x8s.widget.PlaneAngleSeekBar;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.network.DynamicNFZManager;
import com.briritor.network.InsuranceManager;
import com.briritor.network.entity.DynamicNFZEntity;
import com.briritor.network.entity.NetModel;
import com.briritor.widget.X8ToastUtil;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.entity.ConectState;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import app.model2.MidaRoPanel;
import app.model2.MidaRoPanel2;
import panel.BottomPanel;
import app.model2.CameraBottomBar;
import app.model2.FirmwareUpdateChecker;
import app.model2.FlightStatusPanel;
import app.model2.FlyButtonPanel;
import app.model2.IsoController;
import app.model2.LeftToolsPanel;
import app.model2.MapVideoSwitcher;
import app.model2.TrackController;

import app.model3.AckAutoHomeInfo;
import app.model3.AckCameraCurrentParameters;
import app.model3.AckCameraMotionLevel;
import app.model3.AckCheckState;
import app.model3.AckDeviceSN;
import app.model3.AckGetSignalQuality;
import app.model3.AutoCameraStateADV;
import app.model3.AutoFcBattery;
import app.model3.AutoFcHeart;
import app.model3.AutoFcRelayInfo;
import app.model3.AutoFcSportState;
import app.model3.AutoRelayHeart;
import app.model3.AutoRelayInfo;
import app.model3.AutoVcTracking;

import java.util.List;
import java.util.Map;

import app.ai.ui.AiUiPanel;

import app.camera.ui2.ContrastSettingPage;
import menu.RecordController;

import listener.AutoRelayListener;
import listener.ConnectStateListener;
import listener.DroneInfoListener;
import listener.ErrorCodeListener;
import listener.FlightFeedListener;
import listener.FlightLockListener;
import listener.FlightStateListener;
import listener.GimbalListener;
import listener.HomeLocationListener;
import listener.MapListener;
import listener.NorthAngleListener;
import listener.RelayNotifier;
import listener.RemoteKeyListener;
import listener.SignalListener;
import listener.StateListener;
import listener.StatusListener;
import listener.UiCallback;

import app.aircraft.DroneManager;
import app.aircraft.ErrorCodeState;
import app.aircraft.FlightState;
import app.aircraft.GimbalState;

import types.ScreenMode;
import types.SettingItemType;

import callback.AbstractController;
import app.base2.CameraControlListener;
import callback.CameraStateCallback;
import app.base2.DualStateListener;
import app.base2.FileListener;
import app.base2.FloatValueListener;
import callback.GeneralListener;
import callback.MenuCallback;
import callback.OverlayListener;
import callback.PanelCallback;
import app.base2.PlaybackController;
import callback.SdCardListener;
import callback.SettingMenuListener;
import app.base2.TouchGestureListener;

import app.midaro.mission.CallbackRegistrar;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.DeviceControlFacade;
import app.midaro.mission.DroneCommands;
import app.midaro.mission.FlightFacade;
import app.midaro.mission.MissionFacade;
import app.midaro.mission.SessionFacade;
import app.midaro.mission.UsbAccessoryConnector;

import helper.GestureController;
import app.device.GpsPushManager;
import app.device.MissionStateController;
import app.device.SensorStatus;
import app.device.UbloxAssistUploader;

import layout.PanelState;

import app.dynamic.DynamicUploader;

import app.livestream.YouTubeAccountManager;

import app.camera.ui.MeteringController;

import app.gimbal.ui.SidePanelController;

import ai.mission.AiMissionManager;
import ai.mission.AiTipController;

import app.x8.widget.StopLiveDialog;

import app.route.Router;

import app.geo.ScreenUtil;

import app.locale.AppConfig;

import x8.control.base.DroneState;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import bus.EventDispatcher;

import event.EventMessage;

import task.callback.Callback2;
import task.callback.Request2;

import usb.UsbConnectListener;

import app.events.SessionManager;

import dispatch.DevicePoller;

import debug.DebugConfig;

import capability.AiCapability;

import player.StreamPlayer;

import app.map2.MapInitializer;

import download.DownloadCallback;

/**
 * X8 无人机主要控制界面的 Activity
 */
public class X8sMainActivity extends X8BaseActivity implements
        ConnectStateListener,
        StatusListener,
        FlightFeedListener,
        ErrorCodeListener,
        GimbalListener,
        MapListener,
        NorthAngleListener,
        FloatValueListener,
        HomeLocationListener,
        FlightLockListener,
        FlightStateListener,
        DroneInfoListener,
        SignalListener,
        AutoRelayListener,
        UiCallback,
        StateListener {

    // -------------------------------------------------------------------------
    // 控制命令
    // -------------------------------------------------------------------------
    private SessionFacade mediaHelper;
    private DroneCommands commandSender;
    private DeviceControlFacade configCommand;
    private ControlCommands statusSource;
    private TrackController sessionHelper;
    private MissionStateController linkController;

    // -------------------------------------------------------------------------
    // 设备信息
    // -------------------------------------------------------------------------
    private View aiExecutePanel;
    private View settingShowView;
    private PanelState panelState;
    private boolean isSpotMetering;
    private DynamicUploader routeManager;
    private UbloxAssistUploader mediaSession;
    private String droneSerial;
    private ConfirmDialog activateDialog;
    private YouTubeAccountManager loginHelper;
    private String liveUrl;

    // 直播状态浮层
    private PercentLinearLayout liveStatusLayout;
    private ImageView liveStopImage;
    private TextView liveStatusText;
    private TextView liveTimeText;
    private TextView liveFpsText;

    /**
     * 传感器温度标签
     */
    private TextView sensorTemperatureLabel;

    /**
     * 悬浮姿态球按钮总容器（点击此区域可收起姿态球）
     */
    private RelativeLayout poseBallContainer;

    /**
     * 飞机角度指示条
     */
    private PlaneAngleSeekBar planeAngleSeekBar;
    private DeviceNorthView northView;
    private MapVideoSwitcher mapVideoSwitcher;
    private BallProgress pitchProgress;

    // -------------------------------------------------------------------------
    // 顶层 UI 区块
    // -------------------------------------------------------------------------
    private View mainView;
    StopLiveDialog exitDialog;
    private CameraBottomBar cameraPanel;
    private boolean isLive;
    private BottomPanel bottomPanel;
    private LeftToolsPanel sensorPanel;

    /**
     * 加热档位控制区（传感器温度容器）
     */
    private LinearLayout sensorTemperatureContainer;
    private FlightStatusPanel statusPanel;
    boolean isResumed;
    private MidaRoPanel midaRoPanel;
    private int savedVisibility;
    RelativeLayout coverLayout;
    IsoController isoController;
    private CameraSettingPanel cameraControl;
    private GestureController gestureController;
    private ContrastSettingPage settingsMenu;
    private RecordController recordController;
    private FirmwareUpdateChecker firmwareChecker;
    private boolean isCalibrated;
    private MeteringController meteringController;
    private MissionFacade missionFacade;
    private SidePanelController sidePanel;
    private AiTipController aiTipController;
    private MidaRoPanel2 midaRoPanel2;
    private GpsPushManager gpsPushManager;
    private FlyButtonPanel rightPanel;
    private FlightFacade flightDataManager;
    private AiUiPanel overlayManager;
    private AiMissionManager navigationPanel;

    /** 最近拉取到的动态禁飞区版本号，连接时上传 */
    private int pendingRouteId = -1;

    // 屏幕模式
    private ScreenMode screenMode = ScreenMode.NORMAL;
    /**
     * This is the last requested pose ball state, which the posted refresh and the menu-close path
     * restore from.
     */
    private volatile boolean panelVisible = true;

    /**
     * 地图缩放/双击回调：
     * onIndexChanged == 1 → 进入全屏
     * onIndexChanged == 3 → 恢复正常布局
     */
    public TouchGestureListener fullscreenListener = new TouchGestureListener() {
        @Override
        public void onIndexChanged(int index) {
            // Both zoom gestures are ignored until the flight state has a home fix.
            FlightState flightState = DroneManager.getInstance().getFlightState();
            if (!flightState.hasHomeFix()) return;

            // Index 1 enters full screen only from NORMAL and index 3 leaves only from FULL, so a
            // repeated gesture neither re-toggles nor re-toasts. Other index values do nothing.
            if (index == 1) {
                if (screenMode == ScreenMode.NORMAL) {
                    setFullscreen(true);
                    X8ToastUtil.showToast(X8sMainActivity.this, getString(R.string.x8_in_fullscreen), Toast.LENGTH_SHORT);
                    screenMode = ScreenMode.FULL;
                }
            } else if (index == 3) {
                if (screenMode == ScreenMode.FULL) {
                    setFullscreen(false);
                    X8ToastUtil.showToast(X8sMainActivity.this, getString(R.string.x8_out_fullscreen), Toast.LENGTH_SHORT);
                    screenMode = ScreenMode.NORMAL;
                }
            }
        }

        @Override
        public void onPanChanged(float factorX, float factorY) {
            if (AppConfig.isDebug()) {
                return;
            }
            FlightState flightState = DroneManager.getInstance().getFlightState();
            int groundWidth = DisplayUtils.getScreenWidth(X8sMainActivity.this) - bottomPanel.getPanelWidth();
            boolean isNormal = factorX < groundWidth;

            if (flightState.hasHomeFix() && isNormal && isSpotMetering) {
                // 点测光
                meteringController.meterAt(factorX, factorY);
            }

        }
    };

    public PanelCallback panelCallback = new PanelCallback() {
    };

    /**
     * 相机设置面板显隐 → 联动底部面板
     */
    public CameraControlListener cameraListener = new CameraControlListener() {
        @Override public void onReset() {
            if (cameraControl != null) cameraControl.refreshCameraParams();
        }

        @Override
        public void onModeSelected(CameraSettingPanel.PanelPage panel) {
            // This toggles the panel. If it is showing, it is hidden and the bars come back on a
            // transparent background; otherwise the bars are hidden and the page opens over a dark
            // bottom panel.
            if (cameraControl.isShowing()) {
                cameraControl.hideSettingPanel(true);
                cameraPanel.show();
                statusPanel.show();
                bottomPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                cameraPanel.hide();
                statusPanel.hide();
                recordController.hide();
                cameraControl.showPage(panel);
                bottomPanel.setBackgroundColor(getResources().getColor(R.color.black_80));
            }
            cameraPanel.refreshVisibility();
        }

        @Override public void onEnabled() { cameraControl.hideSettingPanel(true); }
        @Override public void onActionTriggered(boolean b) { bottomPanel.setVisibleFlag(b); }
        @Override public void onDismissed() { }
    };

    /**
     * 菜单选择回调 — 打开对应设置页
     */
    public MenuCallback menuListener = new MenuCallback() {
        @Override public void onRcSelected()       { settingsMenu.showSetting(SettingItemType.RC_ITEM);      refreshPanelsAfterSelect(); }
        @Override public void onFcSelected()       { settingsMenu.showSetting(SettingItemType.FC_ITEM);      refreshPanelsAfterSelect(); }
        @Override public void onFcSelectedB()      { settingsMenu.showSetting(SettingItemType.FC_ITEM);      refreshPanelsAfterSelect(); }
        @Override public void onGimbalSelected()   { settingsMenu.showSetting(SettingItemType.GIMBAL_ITEM);  refreshPanelsAfterSelect(); settingsMenu.refreshGimbal(); }
        @Override public void onBatterySelected()  { settingsMenu.showSetting(SettingItemType.BATTERY_ITEM); refreshPanelsAfterSelect(); }
        @Override public void onGeneralSelected()  { settingsMenu.showSetting(SettingItemType.GENERAL_ITEM); refreshPanelsAfterSelect(); }
        @Override public void onDroneStateSelected(){ settingsMenu.showSetting(SettingItemType.DRONE_STATE);  refreshPanelsAfterSelect(); }
        @Override public void onFcSelectedC()      { settingsMenu.showSetting(SettingItemType.FC_ITEM);       refreshPanelsAfterSelect(); }
        @Override public void onStopLive()         { releaseSession(); }
        @Override public void onExit()             { finish(); }
    };

    /** 文件列表 → 相机参数展示 */
    FileListener fileListener = new FileListener() {
        @Override public void onFileSelected(String path) { cameraControl.setParamValue(path); }
        @Override public void onFileRemoved(String name)  { cameraControl.setParamTip(name);   }
    };

    /**
     * 子面板显隐 → 直播浮层 / 测光 / 姿态球联动
     */
    public DualStateListener visibilityListener = new DualStateListener() {
        @Override
        public void onFirstChanged(boolean hidden) {
            // The live overlay shows only when panels are not hidden and a live stream is active.
            liveStatusLayout.setVisibility(!hidden && isLive ? View.VISIBLE : View.INVISIBLE);

            bottomPanel.setTimerVisible(!hidden);
            midaRoPanel2.setTimerVisible(!hidden);
            navigationPanel.setPanelHidden(hidden);

            if (!hidden) {
                meteringController.updateVisibility(savedVisibility, isSpotMetering);
                cameraPanel.restore();
            } else {
                // The metering visibility must be saved before it is forced to GONE; otherwise the
                // restore branch above would bring back GONE instead of the user's previous state.
                savedVisibility = meteringController.getCurrentVisibility();
                meteringController.updateVisibility(View.GONE, isSpotMetering);
                cameraPanel.hide();
            }
        }

        @Override
        public void onSecondChanged(boolean visible) {
            updatePoseBall(visible);
        }
    };

    public PlaybackController playbackController = new PlaybackController() {
        // Each playback call is routed to a mode handler: setSpeed opens the timed photo panel,
        // play the video panel, seekTo the switch panel, setVolume the camera panel, next the
        // switch-end panel, and previous the media panel.
        @Override public void pause()                    { midaRoPanel2.collapse(); rightPanel.collapse(); }
        // A false value does nothing; controls are only ever shown from here.
        @Override public void setControlsVisible(boolean visible, boolean extra) {
            if (visible) {
                statusPanel.show();
                cameraPanel.show();
                bottomPanel.show();
                if (extra) { midaRoPanel2.showPanel(); rightPanel.showPanel(); }
            }
        }
        @Override public void setSpeed(int level)        { onPhotoModeSelected(level); }
        @Override public void play()                     { onVideoCancel(); }
        @Override public void seekTo(int position)       { onSwitchMode(position); }
        @Override public void stop()                     { navigationPanel.stop(); }
        @Override public void setVolume(int volume)      { onCameraModeChanged(volume); }
        @Override public void next()                     { onModeSwitchEnd(); }
        @Override public void previous()                 { onMediaStop(); }
        @Override public void onDataUpdated(int pos, long total, int videoMode, int speed) { onTimedShoot(pos, total, videoMode, speed); }
    };

    // =========================================================================
    // ► 连接重试状态
    //   needsInsuranceCheck：序列号/保险激活检查尚未完成
    //   connectRetryCount：连接后同步命令的重试计数
    // =========================================================================
    private int connectStage = 0;
    private boolean needsInsuranceCheck = true;
    private int connectRetryCount = 0;

    /**
     * 设置菜单回调（直播开启 / 侧边页切换 / 菜单关闭）
     */
    public SettingMenuListener settingMenuListener = new SettingMenuListener() {
        // The live overlay opens in its connecting text; setLiveText(true) switches it to the live
        // text.
        @Override
        public void onLiveStart(String url) {
            settingsMenu.closeMenu(true);
            liveUrl = url;
            mapVideoSwitcher.startLive(url, downloadListener);
            setLiveState(true);
            setLiveText(false);
        }

        @Override
        public void onShowFirstSidePage() {
            sidePanel.showFirstPage();
            settingsMenu.closeMenu(false);
            // The map/video view is hidden only when it is not currently shown as the small view.
            if (!mapVideoSwitcher.isSmallViewShown()) {
                mapVideoSwitcher.hide();
            }
            bottomPanel.hide();
            midaRoPanel2.hidePanel();
            rightPanel.hidePanel();
            statusPanel.hide();
        }

        @Override
        public void onMenuClosed() {
            sensorPanel.show();
            statusPanel.show();
            cameraPanel.show();
            bottomPanel.show();
            midaRoPanel2.showAfterMenu();
            rightPanel.showAfterMenu();
            bottomPanel.setTimerVisible(mapVideoSwitcher.isSmallViewShown());
            mapVideoSwitcher.restoreLayout();
            updatePoseBall(panelVisible);
        }

        @Override
        public void onShowSecondSidePage() {
            sidePanel.showSecondPage();
            settingsMenu.closeMenu(false);
            if (!mapVideoSwitcher.isSmallViewShown()) {
                mapVideoSwitcher.hide();
            }
            bottomPanel.hide();
            midaRoPanel2.hidePanel();
            rightPanel.hidePanel();
            statusPanel.hide();
        }

        @Override
        public void onResetSidePanel() {
            sidePanel.clearPages();
            sidePanel.close();
        }

        @Override
        public void onRefreshMenu() {
            settingsMenu.refreshMenu();
        }
    };

    /** 直播推流回调 */
    private DownloadCallback downloadListener = new DownloadCallback() { };

    SdCardListener sdCardListener = new SdCardListener() { };

    public GeneralListener generalListener = new GeneralListener() {
        @Override
        public void onRefreshStatus(boolean b) {
            statusPanel.refresh();
            navigationPanel.refreshTip();
        }

        @Override
        public void onMapTypeChanged(int type) {
            mapVideoSwitcher.getMapManager().setMapType(type);
        }

        @Override
        public void onLiveMenuRequested() {
            settingsMenu.showLiveMenu(liveStatusLayout.getVisibility() == View.VISIBLE);
        }

        @Override
        public void onPlatformMenuRequested() {
            settingsMenu.showPlatformMenu();
        }

        @Override
        public void onAccountMenuRequested() {
            settingsMenu.showAccountMenu();
        }

        @Override
        public void onQualityMenuRequested() {
            settingsMenu.showQualityMenu();
        }

        @Override
        public void onRecordMenuRequested() {
            settingsMenu.showRecordMenu();
        }

        @Override
        public boolean interceptBack(boolean b) {
            return false;
        }
    };

    private OverlayListener overlayListener = new OverlayListener() { };

    /** USB 连接状态回调 */
    public UsbConnectListener usbListener = new UsbConnectListener() {
        // On USB loss, buffered drone data is cleared and heartbeat and polling stop; onConnected
        // restarts both.
        @Override
        public void onDisconnected(String s) {
            DroneManager.getInstance().getDataReceiver().clear();
            settingsMenu.resetLive();
            DroneManager.getInstance().stopHeartbeat();
            DevicePoller.getInstance().stopPolling();
        }

        @Override
        public void onConnected(String s) {
            DroneManager.getInstance().startHeartbeat();
            DevicePoller.getInstance().startPolling();
        }

        @Override
        public void onConnectFailed(String s) { }

        @Override
        public void onConnecting() { }

        @Override
        public void onTimeout() {
            settingsMenu.resetLive();
        }
    };

    /** 相机参数变化回调 */
    private CameraStateCallback cameraStateCallback = new CameraStateCallback() {
        @Override
        public void onPhotoSizeChanged() {
            if (cameraPanel != null) {
                cameraPanel.refreshVisibility();
                updatePreviewAspect();
            }
        }

        @Override
        public void onPanelClosed(boolean showOthers) {
            if (showOthers) {
                statusPanel.show();
                cameraPanel.show();
            }
            bottomPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        @Override
        public void onParamsChanged() {
            if (cameraControl != null) {
                cameraControl.updateParams();
            }
            navigationPanel.refreshParams();
        }

        @Override
        public void onCurrentParameters(AckCameraCurrentParameters params) {
            if (params != null) {
                cameraPanel.updateCurrentParameters(params);
                // Metering mode 2 turns on spot metering. That lets onPanChanged send tap-to-meter
                // points and sets how the metering view is restored in visibilityListener.
                if (params.getMeteringMode() == 2) {
                    isSpotMetering = true;
                } else {
                    isSpotMetering = false;
                }
                updatePreviewAspect();
            }
        }

        @Override
        public void onMessage(String s) { }

        @Override
        public void onIsoChanged(int value) {
            cameraPanel.updateIso(value);
        }

        @Override
        public void onShutterChanged(int value) {
            cameraPanel.updateShutter(value);
        }

        @Override
        public void onEvChanged(int value) {
            cameraPanel.updateEv(value);
        }

        @Override
        public void onGridLineChanged(int value) {
            mapVideoSwitcher.setGridLine(value);
        }
    };

    /** 遥控器按键回调 */
    public RemoteKeyListener remoteKeyListener = new RemoteKeyListener() {
        @Override
        public void onCameraSettingKey(boolean b) {
            if (isOperationBlocked()) {
                return;
            }
            cameraControl.switchPanel();
        }

        @Override
        public void onRecordKey(boolean b) {
            // The record key needs a home fix before the usual blocking checks apply.
            if (!DroneManager.getInstance().getFlightState().hasHomeFix()) {
                return;
            }
            if (isOperationBlocked()) {
                return;
            }
            recordController.switchRecordPanel();
        }

        @Override
        public void onMenuUpKey(boolean b) {
            // These are the same gates as isOperationBlocked() except the settings-menu check,
            // because these keys move the selection inside that menu.
            if (isResumed && !navigationPanel.isRunning() && !cameraControl.isShowing() && !midaRoPanel.isShowing()
                    && screenMode != ScreenMode.FULL && !recordController.isShowing()) {
                settingsMenu.selectPrevious();
                refreshPanelsAfterSelect();
            }
        }

        @Override
        public void onSwitchKey(boolean b) {
            if (!isOperationBlocked() && MapVideoSwitcher.switchEnabled) {
                mapVideoSwitcher.switchMapVideo();
                if (!mapVideoSwitcher.getViewSwitcher().isVideoOnTop()) {
                    mapVideoSwitcher.showVideoLayout();
                } else {
                    mapVideoSwitcher.showMapLayout();
                }
                updatePoseBall(panelVisible);
            }
        }

        @Override
        public void onMenuDownKey(boolean b) {
            if (isResumed && !navigationPanel.isRunning() && !cameraControl.isShowing() && !midaRoPanel.isShowing()
                    && screenMode != ScreenMode.FULL && !recordController.isShowing()) {
                settingsMenu.selectNext();
                refreshPanelsAfterSelect();
            }
        }

        @Override
        public void onAlbumKey(boolean b) {
            if (isOperationBlocked()) {
                return;
            }
            startActivity(new Intent(X8sMainActivity.this, X8MediaActivity.class));
        }

        @Override
        public void onShutterKey(boolean b) { }

        @Override
        public void onFunctionKey(boolean b) {
            isOperationBlocked();
        }

        @Override
        public void onCloseRecordPanel() {
            recordController.hide();
        }
    };

    /**
     * Nothing changes on a failed or empty reply. The label is set only for levels 0, 1 and 2; any
     * other level leaves the previous label text.
     */
    private static void fillSettingsFields(EditText cropRatioEdit, EditText motionLevelEdit, EditText movingLevelEdit,
                                           TextView motionLevelLabel, CmdResult result, Object obj) {
        if (!result.isSuccess() || obj == null) return;
        AckCameraMotionLevel ack = (AckCameraMotionLevel) obj;
        cropRatioEdit.setText("" + ack.getCropRatio());
        motionLevelEdit.setText("" + ack.getMotionLevel());
        movingLevelEdit.setText("" + ack.getMovingSubjectLevel());
        if (ack.getMotionLevel() == 0) motionLevelLabel.setText("弱");
        else if (ack.getMotionLevel() == 1) motionLevelLabel.setText("中");
        else if (ack.getMotionLevel() == 2) motionLevelLabel.setText("强");
    }

    /**
     * After a successful set, the read button is clicked so the fields show the values the device
     * now holds.
     */
    private static void clickOnSuccess(Button btn, CmdResult result, Object obj) {
        if (result.isSuccess()) btn.callOnClick();
    }

    /**
     * Integer.parseInt throws NumberFormatException on empty or non-numeric text. The byte casts
     * keep the low 8 bits, e.g. 300 becomes 44.
     */
    private void sendCameraParams(EditText cropRatioEdit, EditText motionLevelEdit, EditText movingLevelEdit, Button btn, View v) {
        int cropRatio   = Integer.parseInt(cropRatioEdit.getText().toString().trim());
        int motionLevel = Integer.parseInt(motionLevelEdit.getText().toString().trim());
        int movingLevel = Integer.parseInt(movingLevelEdit.getText().toString().trim());
        commandSender.setMotionLevel((byte) motionLevel, (byte) cropRatio, (byte) movingLevel, (result, obj) -> clickOnSuccess(btn, result, obj));
    }

    /**
     * 控制飞机角度指示条显隐，隐藏时归零姿态球。
     */
    private void setPlaneAngleVisible(boolean b) {
        planeAngleSeekBar.setVisibility(b ? View.VISIBLE : View.GONE);
        if (!b) {
            pitchProgress.setProgress(0.0F);
            pitchProgress.setAngle(0.0F);
        }
    }

    /**
     * 姿态球与地图/视频切换按钮互斥显示。
     */
    private void updatePoseBall(boolean open) {
        // panelVisible keeps the last requested pose ball state. Menu close, full-screen exit and
        // layout switches restore from it, so every change of the pose ball should go through
        // here.
        panelVisible = open;
        poseBallContainer.setVisibility(open ? View.VISIBLE : View.GONE);
        mapVideoSwitcher.getPoseBallEntry().setVisibility(open ? View.GONE : View.VISIBLE);
        // Only the button of the view currently underneath is toggled; the button of the view on
        // top is left alone.
        if (!mapVideoSwitcher.getViewSwitcher().isVideoOnTop()) {
            mapVideoSwitcher.getMapButton().setVisibility(open ? View.GONE : View.VISIBLE);
        } else {
            mapVideoSwitcher.getVideoButton().setVisibility(open ? View.GONE : View.VISIBLE);
        }
    }

    private void showActivateEndDialog() {
        activateDialog = new ConfirmDialog(this, getString(R.string.x8_main_dialog_activate_end_title),
                getString(R.string.x8_main_dialog_activate_end_hint1),
                getString(R.string.x8_main_dialog_activate_left),
                getString(R.string.x8_main_dialog_activate_right),
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override public void onLeftClick() { if (activateDialog != null) activateDialog.dismiss(); }
                    @Override public void onRightClick() {
                        Intent intent = (Intent) Router.resolve(X8sMainActivity.this, "activity://person.insurance");
                        startActivity(intent);
                        if (activateDialog != null) activateDialog.dismiss();
                    }
                });
        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        activateDialog.setCancelable(false);
        activateDialog.show();
    }

    /**
     * 停止直播确认弹窗（懒加载）。
     */
    private void showExitDialog() {
        // The dialog is built on first use and reused after that. The isShowing check stops a
        // second tap from showing it again.
        if (exitDialog == null) {
            exitDialog = new StopLiveDialog(this, new StopLiveDialog.StopListener() {
                @Override public void onConfirmStop() {
                    releaseSession();
                }
            });
        }
        if (!exitDialog.isShowing()) exitDialog.show();
    }

    /**
     * 停止直播并复位直播状态
     */
    private void releaseSession() {
        // The null checks let this run from onDestroy and from the menu before or after the fields
        // are set.
        YouTubeAccountManager accountManager = loginHelper;
        if (accountManager != null) {
            accountManager.stopStreaming();
        }
        MapVideoSwitcher switcher = mapVideoSwitcher;
        if (switcher != null) {
            switcher.stopLive();
        }
        if (cameraPanel != null) setLiveState(false);
        clearPending();
    }

    private void clearPending() {
    }

    /**
     * 根据当前采集模式同步更新 ScreenUtil 的宽高比。
     */
    private void updatePreviewAspect() {
        if (CameraConfig.captureMode == CameraConfig.CaptureMode.takePhoto &&
                CameraConfig.photoSize == CameraConfig.PhotoSize.PHOTO_12M_SIZE) {
            // 0.75 is 3:4 for the 12M photo size; every other mode uses 0.5625, which is 9:16.
            // Each branch acts only when the ratio actually changes, so repeated parameter
            // callbacks do not restart the preview or resend the camera command. Exact comparison
            // works because the field only ever receives these literals here.
            if (ScreenUtil.aspectRatio != 0.75F) {
                ScreenUtil.aspectRatio = 0.75F;
                mapVideoSwitcher.resume();
                meteringController.resetPreview();
                // This camera parameter is sent only when switching to the 3:4 ratio, not on the
                // way back to 9:16. Its result is ignored.
                commandSender.setCameraParam((byte) 87, (byte) 0, new ResultCallback2() {
                    @Override public void onResult(CmdResult result, Object obj) {}
                });
            }
        } else if (ScreenUtil.aspectRatio != 0.5625F) {
            ScreenUtil.aspectRatio = 0.5625F;
            mapVideoSwitcher.resume();
            meteringController.resetPreview();
        }
    }

    /**
     * This getter also schedules a pose ball refresh 100 ms later, so any caller changing the
     * map/video layout gets the buttons resynced.
     */
    public MapVideoSwitcher getMapVideoSwitcher() { scheduleOverlayUpdate(); return mapVideoSwitcher; }

    /**
     * Order matters here. The panels and controllers must exist before initModels(), which wires
     * facades into them. commandSender is null until initModels() runs, so SessionFacade is built
     * after it. The route uploader also needs flightDataManager from initModels().
     */
    public void initViews(Bundle savedInstanceState) {
        panelState = new PanelState();
        mainView = findViewById(R.id.x8s_main_view);
        aiExecutePanel = findViewById(R.id.rl_x8_ai_excute);
        settingShowView = findViewById(R.id.rl_x8_setting_show_view);
        mapVideoSwitcher = new MapVideoSwitcher(mainView, savedInstanceState, this);
        mapVideoSwitcher.setVisibilityListener(visibilityListener);
        mapVideoSwitcher.setMenuCallback(menuListener);
        mapVideoSwitcher.setSettingCallback(menuListener);
        statusPanel = new FlightStatusPanel(mainView);
        statusPanel.bindActivity(this);
        statusPanel.setMenuCallback(menuListener);
        recordController = new RecordController(mainView);
        recordController.hide();
        meteringController = new MeteringController(mainView, this);
        cameraPanel = new CameraBottomBar(mainView, this);
        bottomPanel = new BottomPanel(mainView, this, panelState);
        bottomPanel.setCameraControlListener(cameraListener);
        sensorPanel = new LeftToolsPanel(mainView);
        SensorStatus.register(sensorPanel);
        midaRoPanel = new MidaRoPanel(mainView);
        midaRoPanel.init(this, playbackController);
        cameraControl = new CameraSettingPanel(mainView);
        aiTipController = new AiTipController(mainView);
        midaRoPanel2 = new MidaRoPanel2(mainView, this, panelCallback, panelState);
        cameraPanel.setCameraControlListener(cameraListener);
        rightPanel = new FlyButtonPanel(mainView, this, panelState);
        loginHelper = new YouTubeAccountManager(this);
        settingsMenu = new ContrastSettingPage(mainView, this, loginHelper);
        settingsMenu.setMenuListener(settingMenuListener);
        overlayManager = new AiUiPanel(mainView);
        overlayManager.bindListener(this);
        settingsMenu.setGeneralListener(generalListener);
        settingsMenu.setMapVideoSwitcher(mapVideoSwitcher);
        gestureController = new GestureController(this, this);
        navigationPanel = new AiMissionManager(aiExecutePanel, this);
        navigationPanel.setListener(this);
        navigationPanel.setMissionListener(this);
        sidePanel = new SidePanelController(settingShowView, this);
        sessionHelper = new TrackController();
        sessionHelper.setMapVideoSwitcher(mapVideoSwitcher);
        mapVideoSwitcher.setTouchGestureListener(fullscreenListener);
        gpsPushManager = new GpsPushManager();
        DroneManager.getInstance().addConnectStateListener(this);
        DroneManager.getInstance().addStatusListener(this);
        SessionManager.getInstance().addListener(usbListener);
        DroneManager.getInstance().addFlightFeedListener(this);
        DroneManager.getInstance().addErrorCodeListener(this);
        DroneManager.getInstance().addGimbalListener(this);
        DroneManager.getInstance().addMapListener(this);
        DroneManager.getInstance().addNorthAngleListener(this);
        DroneManager.getInstance().addHomeLocationListener(this);
        DroneManager.getInstance().addFlightLockListener(this);
        DroneManager.getInstance().addFlightStateListener(this);
        DroneManager.getInstance().addDroneInfoListener(this);
        DroneManager.getInstance().addAutoRelayListener(this);
        DroneManager.getInstance().addStateListener(this);
        DroneManager.getInstance().addPanelListener(bottomPanel.listener);
        bottomPanel.setPanelCallback(panelCallback);
        mapVideoSwitcher.setGridLine(DroneState.getInstance().getGlineLineOption());
        initModels();
        // This must follow initModels(); before it, commandSender is still null.
        mediaHelper = new SessionFacade(remoteKeyListener, commandSender);
        cameraControl.setSessionFacade(mediaHelper);
        recordController.setCameraSettingPanel(cameraControl);
        recordController.setSessionFacade(mediaHelper);
        firmwareChecker = new FirmwareUpdateChecker(this);
        DevicePoller.getInstance().init();
        CallbackRegistrar.getInstance().register(this);
        gestureController.register();
        DroneManager.getInstance().startHeartbeat();
        coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
        liveStatusLayout = (PercentLinearLayout) findViewById(R.id.live_status_ly);
        liveStopImage = (ImageView) findViewById(R.id.live_stop_img);
        liveStatusText = (TextView) findViewById(R.id.live_status_tv);
        liveTimeText = (TextView) findViewById(R.id.live_time_tv);
        liveFpsText = (TextView) findViewById(R.id.live_fps_tv);
        liveStopImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { showExitDialog(); }
        });
        poseBallContainer = (RelativeLayout) findViewById(R.id.pose_ball_container);
        poseBallContainer.setOnClickListener(new NoDoubleClickListener(500) {
            @Override protected void onNoDoubleClick(View v) { updatePoseBall(false); }
        });
        pitchProgress = (BallProgress) findViewById(R.id.plane_pitching_progress);
        planeAngleSeekBar = (PlaneAngleSeekBar) findViewById(R.id.plane_angle_seek_bar);
        northView = (DeviceNorthView) findViewById(R.id.device_north_view);
        sensorTemperatureContainer = (LinearLayout) findViewById(R.id.sensor_temperature_container);
        sensorTemperatureLabel = (TextView) findViewById(R.id.sensor_temperature_label);
        final Switch warmSwitch = (Switch) findViewById(R.id.warm_switch);
        final EditText lowEdit = (EditText) findViewById(R.id.low_edit);
        final EditText highEdit = (EditText) findViewById(R.id.high_edit);
        sensorTemperatureLabel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Empty or non-numeric text sends nothing, and values outside -128..127 wrap when
                // cast to byte.
                int low;
                int high;
                try {
                    low  = Integer.parseInt(lowEdit.getText().toString().trim());
                    high = Integer.parseInt(highEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    return;
                }
                commandSender.setSensorHeating((byte) (warmSwitch.isChecked() ? 1 : 0), (byte) low, (byte) high, new ResultCallback2() {
                    @Override public void onResult(CmdResult result, Object obj) {
                        if (result.isSuccess()) ToastUtil.showToast(X8sMainActivity.this, "设置成功", Toast.LENGTH_LONG);
                    }
                });
            }
        });
        // The zone list is fetched once at startup and saved to the database. Its version is kept
        // in pendingRouteId for upload on connect. Failure is ignored, so the version stays -1.
        DynamicNFZManager.getInstance().getDynamicNoflyPois("1", "", new Request2(new Callback2() {
            @Override public void onSuccess(Object obj) {
                NetModel netModel = JSON.parseObject(obj.toString(), NetModel.class);
                if (netModel.isSuccess() && netModel.getData() != null) {
                    Map map = JSON.parseObject(netModel.getData().toString(), Map.class);
                    pendingRouteId = (Integer) map.get("version");
                    List<DynamicNFZEntity> dynamicNFZEntities = JSON.parseArray(((JSONArray) map.get("dynamicZoneDtos")).toJSONString(), DynamicNFZEntity.class);
                    DynamicNFZManager.getInstance().saveNFZDataToDatabase(dynamicNFZEntities);
                }
            }
            @Override public void onFailure(Object obj) {}
        }));
        this.routeManager = new DynamicUploader();
        // flightDataManager is only assigned in initModels(), so this wiring must stay after that
        // call.
        this.routeManager.setFlightFacade(this.flightDataManager);
    }

    public void initModels() {
        flightDataManager = new FlightFacade();
        flightDataManager.bindContext(this);
        gpsPushManager.setFlightFacade(flightDataManager);
        missionFacade = new MissionFacade();
        missionFacade.bindContext(this);
        configCommand = new DeviceControlFacade();
        configCommand.bindContext(this);
        commandSender = DroneCommands.getInstance();
        commandSender.bindContext(this);
        meteringController.setDroneCommands(commandSender);
        int w = DisplayUtils.getScreenWidth(this) - bottomPanel.getPanelWidth();
        int h = DisplayUtils.getScreenHeight(this);
        meteringController.setScreenSize(w, h);
        statusSource = new ControlCommands();
        statusSource.bindContext(this);
        mediaSession = new UbloxAssistUploader();
        midaRoPanel.setFacades(flightDataManager, statusSource);
        sessionHelper.setMissionFacade(missionFacade);
        settingsMenu.setControlCommands(statusSource);
        settingsMenu.setFlightFacade(flightDataManager);
        bottomPanel.setControlCommands(statusSource);
        bottomPanel.setDroneCommands(commandSender);
        bottomPanel.setCameraStateCallback(cameraStateCallback);
        overlayManager.init(overlayListener, flightDataManager);
        cameraControl.setDroneCommands(commandSender);
        sessionHelper.setDroneCommands(commandSender);
        cameraControl.setCameraStateCallback(cameraStateCallback);
        UsbAccessoryConnector.getInstance().init(flightDataManager, statusSource, commandSender);
        DevicePoller.getInstance().setFlightFacade(flightDataManager);
        rightPanel.setFlightFacade(flightDataManager);
        settingsMenu.setDeviceControlFacade(configCommand);
        recordController.setDeviceControlFacade(configCommand);
        linkController = new MissionStateController(missionFacade, mapVideoSwitcher);
        navigationPanel.setFacades(flightDataManager, statusSource);
        navigationPanel.setDroneCommands(commandSender);
        settingsMenu.setSdCardListener(sdCardListener);
        isoController = new IsoController(commandSender, navigationPanel, this, cameraPanel, fileListener);
    }

    // =========================================================================
    // 隐藏全部面板
    // =========================================================================
    public void hideAllPanels() {
        cameraControl.hideSettingPanel(false);
        midaRoPanel.closeAiPanels();
        cameraPanel.hide();
        statusPanel.hide();
        bottomPanel.hide();
        midaRoPanel2.hidePanel();
        rightPanel.hidePanel();
    }

    public void showFlyPanels() {
        midaRoPanel2.showPanel();
        rightPanel.showPanel();
    }

    // =========================================================================
    // 恢复全部面板
    // =========================================================================
    public void restoreAllPanels() {
        statusPanel.show();
        sensorPanel.show();
        statusPanel.show();
        cameraPanel.show();
        bottomPanel.show();
        // Clearing the AI-executing flag goes with re-showing the fly buttons after a mission
        // ends.
        bottomPanel.setAiExecuting(false);
        bottomPanel.setTimerVisible(mapVideoSwitcher.isSmallViewShown());
        midaRoPanel2.showPanel();
        rightPanel.showPanel();
        mapVideoSwitcher.restoreLayout();
        updatePoseBall(panelVisible);
    }

    public void showToastAndReset(boolean b, String str) {
        bottomPanel.setAiExecuting(false);
        midaRoPanel2.showPanel();
        rightPanel.showPanel();
        if (b) {
            X8ToastUtil.showToast(this, str, Toast.LENGTH_SHORT);
        }
        // This sets the camera bar's AI mode to true, while resetControlsState() sets it to false.
        cameraPanel.setAiMode(true);
    }

    // =========================================================================
    // 直接显示飞行面板
    // =========================================================================
    public void showFlightPanels() {
        statusPanel.show();
        sensorPanel.show();
        statusPanel.show();
        cameraPanel.show();
        bottomPanel.show();
        bottomPanel.resetAiState();
        bottomPanel.setTimerVisible(mapVideoSwitcher.isSmallViewShown());
        midaRoPanel2.showAiPanel();
        rightPanel.showAiPanel();
    }

    public void setPowerValue(String value) {
        EditText editText = (EditText) findViewById(R.id.tv_pow);
        editText.setText(value);
        String str = editText.getText().toString().trim();
        // Empty text is parsed as 0.
        ErrorCodeState.setOverrideValue(Long.parseLong(str.equals("") ? "0" : str));
    }

    /**
     * 检查当前是否处于全屏状态，是则切换回普通模式。
     */
    public void exitFullscreenIfNeeded() {
        // Exiting happens only from FULL, so repeated disconnect callbacks do not re-show the
        // panels.
        if (screenMode == ScreenMode.FULL) {
            setFullscreen(false);
            screenMode = ScreenMode.NORMAL;
        }
    }

    public void resetControlsState() {
        statusPanel.show();
        sensorPanel.show();
        statusPanel.show();
        cameraPanel.show();
        cameraPanel.setAiMode(false);
        bottomPanel.show();
        bottomPanel.resetAiState();
        bottomPanel.setTimerVisible(mapVideoSwitcher.isSmallViewShown());
        midaRoPanel2.showAiPanel();
        rightPanel.showAiPanel();
    }

    /**
     * Stopping the live stream resets the overlay to the connecting text and zeroed time and FPS,
     * ready for the next stream.
     */
    public void setLiveState(boolean z) {
        this.isLive = z;
        liveStatusLayout.setVisibility(z ? View.VISIBLE : View.GONE);
        if (!z) {
            liveStatusText.setText(getString(R.string.x8_controller_custom_live_connecting));
            liveTimeText.setText("00:00");
            liveFpsText.setText("FPS:0.0");
        }
    }

    // =========================================================================
    // ConnectStateListener — 无人机/中继连接状态回调入口
    // =========================================================================
    @Override
    public void onConnectStateChanged(ConectState conectState) {
        // Connect and disconnect handling runs only when AppConfig.deviceVersion equals this
        // value, ignoring case; for any other value, empty included, every panel keeps its
        // previous connection state.
        if (!AppConfig.deviceVersion.equalsIgnoreCase("V020SP11B160602R101")) return;

        // A relay disconnect resets every panel, the relay state and the GPS and assist uploads,
        // just as a drone disconnect does, and also leaves full screen.
        if (conectState.isConnectRelay()) {
            settingsMenu.setRelayConnected(true);
        } else {
            DroneManager.getInstance().getRelayManager().reset();
            cameraPanel.reset();
            bottomPanel.reset();
            sensorPanel.reset();
            statusPanel.onRelayDisconnected();
            midaRoPanel.reset();
            mapVideoSwitcher.clearDroneMarker();
            // A camera type of -1 makes onCameraState drop every frame until the type is set above
            // 0 again.
            DroneManager.getInstance().getCameraState().setCameraType(-1);
            settingsMenu.setConnected(false);
            settingsMenu.reset();
            sensorPanel.setConnected(false);
            cameraControl.setConnected(false);
            bottomPanel.setConnected(false);
            mapVideoSwitcher.setConnected(false);
            settingsMenu.setRelayConnected(false);
            sidePanel.setConnected(false);
            exitFullscreenIfNeeded();
            linkController.setConnected(false);
            navigationPanel.setConnected(false);
            aiTipController.setConnected(false);
            midaRoPanel2.setConnected(false);
            rightPanel.setConnected(false);
            gpsPushManager.stop();
            mediaSession.stop();
        }

        // Connection is pushed to every panel before the connect-time commands below are sent.
        if (conectState.isConnectDrone()) {
            statusPanel.updateConnectState(conectState);
            sensorPanel.setConnected(true);
            cameraControl.setConnected(true);
            bottomPanel.setConnected(true);
            settingsMenu.setConnected(true);
            mapVideoSwitcher.setConnected(true);
            sidePanel.setConnected(true);
            linkController.setConnected(true);
            navigationPanel.setConnected(true);
            rightPanel.setConnected(true);

            // connectStage alternates between 0 and 1 on every drone-connected callback, so
            // connect info is sent and the product type stored on the 1st, 3rd, 5th… callback and
            // skipped on the ones between.
            if (connectStage == 0) {
                flightDataManager.sendConnectInfo(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object obj) {}
                });
                connectStage = 1;
                SPStoreManager.getInstance().saveInt("sp_key_product_type",
                        AppConfig.DeviceType.X8SE2020.ordinal());
            } else {
                connectStage = 0;
            }

            aiTipController.setConnected(true);
            cameraPanel.setConnected(true);
            midaRoPanel2.setConnected(true);
            gpsPushManager.start();
            firmwareChecker.checkOnConnect();

            // syncFlightState is sent once per airborne period. isCalibrated is set even when
            // statusSource is null. It is cleared when a callback finds the drone on the ground or
            // the drone disconnects, so reconnecting in the air sends it again.
            if (!isCalibrated && DroneManager.getInstance().getFlightState().isInAir()) {
                ControlCommands commands = statusSource;
                if (commands != null) {
                    commands.syncFlightState();
                }
                isCalibrated = true;
            }

            mediaSession.start();

            // This runs after the airborne check, so a ground reading in the same callback re-arms
            // the sync for the next flight.
            if (DroneManager.getInstance().getFlightState().isOnGround()) {
                isCalibrated = false;
            }

            // needsInsuranceCheck is cleared only after the serial number is read successfully, so
            // a failed read is retried on the next connected callback. Nothing in this class sets
            // it back to true, so the check runs at most once per activity.
            if (needsInsuranceCheck) {
                checkDroneActivation();
            }
            // -1 means no zone version has been fetched yet. Once the fetch succeeds, the same
            // version is uploaded again on every connected callback.
            int version = pendingRouteId;
            if (version != -1) {
                routeManager.upload(version, 0, 0);
            }
            // 成功后计数置为 3，不再重发
            if (connectRetryCount < 3) {
                flightDataManager.syncSettings(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object obj) {
                        if (result.isSuccess()) {
                            connectRetryCount = 3;
                        } else {
                            connectRetryCount++;
                        }
                    }
                });
            }
        } else {
            cameraPanel.reset();
            bottomPanel.reset();
            sensorPanel.reset();
            statusPanel.onDroneDisconnected();
            midaRoPanel.reset();
            mapVideoSwitcher.clearDroneMarker();
            DroneManager.getInstance().getCameraState().setCameraType(-1);
            // Resetting the count re-enables the settings sync for the next connection.
            connectRetryCount = 0;
            settingsMenu.setConnected(false);
            sensorPanel.setConnected(false);
            cameraControl.setConnected(false);
            bottomPanel.setConnected(false);
            sidePanel.setConnected(false);
            mapVideoSwitcher.setConnected(false);
            exitFullscreenIfNeeded();
            linkController.setConnected(false);
            DroneManager.getInstance().getRelayManager().reset();
            navigationPanel.setConnected(false);
            aiTipController.setConnected(false);
            cameraPanel.setConnected(false);
            midaRoPanel2.setConnected(false);
            rightPanel.setConnected(false);
            gpsPushManager.stop();
            isCalibrated = false;
            mediaSession.stop();
        }

        // The angle bar follows the relay link, not the drone link. Hiding it also zeroes the
        // pitch ball through setPlaneAngleVisible.
        setPlaneAngleVisible(conectState.isConnectRelay());
    }

    public void onCameraModeChanged(int cameraMode) {
        hideFlightPanels();
        mapVideoSwitcher.showCameraLayout();
        navigationPanel.showModePanel(cameraMode);
        updatePoseBall(panelVisible);
    }

    public void onPhotoModeSelected(int value) {
        hideFlightPanels();
        bottomPanel.setAiExecuting(true);
        // A timed photo shows the timed panel without a shot count, unlike onTimedShoot.
        navigationPanel.showTimedPanel(value, -1L, 0);
    }

    public void onTimedShoot(int mode, long time, int size, int shootNum) {
        hideFlightPanels();
        navigationPanel.showTimedPanel(mode, time, shootNum);
        bottomPanel.setAiExecuting(true);
    }

    public void onMediaStop() {
        hideFlightPanels();
        mapVideoSwitcher.showMapLayout();
        navigationPanel.showMediaPanel();
        bottomPanel.setAiExecuting(true);
        updatePoseBall(panelVisible);
    }

    /**
     * The map heading updates only once the map is ready; the north view and angle bar always
     * update.
     */
    @Override
    public void onHeadingChanged(float angle) {
        if (mapVideoSwitcher.getMapManager().isReady()) {
            mapVideoSwitcher.getMapManager().updateHeading(angle);
        }
        northView.setNorthAngle(angle);
        planeAngleSeekBar.setViewAngle(angle);
    }

    public void onVideoCancel() {
        hideFlightPanels();
        mapVideoSwitcher.showCompactLayout();
        navigationPanel.showVideoPanel();
        bottomPanel.setAiExecuting(true);
        updatePoseBall(panelVisible);
    }

    public void onModeSwitchEnd() {
        hideFlightPanels();
        mapVideoSwitcher.showCompactLayout();
        navigationPanel.showSwitchEndPanel();
        bottomPanel.setAiExecuting(true);
        updatePoseBall(panelVisible);
    }

    @Override
    public void onFlightModeChanged(int mode) {
        FlyButtonPanel flyPanel = rightPanel;
        if (flyPanel != null) {
            flyPanel.setFlightMode(mode);
            rightPanel.refresh();
        }
    }

    public void onSwitchMode(int mode) {
        hideFlightPanels();
        mapVideoSwitcher.showVideoLayout();
        navigationPanel.showSwitchPanel(mode);
        bottomPanel.setAiExecuting(true);
        updatePoseBall(panelVisible);
    }

    @Override
    public void onErrorCodes(List<X8ErrorCodeInfo> errorCodes) {
        // Error codes that arrive before onResume or after onStop are dropped, not queued.
        if (isResumed) {
            sensorPanel.updateErrorCodes(errorCodes);
        }
    }

    @Override
    public void onBattery(AutoFcBattery battery) {
        statusPanel.updateBattery(battery);
        settingsMenu.updateBattery(battery);
    }

    @Override
    public void onRcStateChanged(boolean b) {
        ContrastSettingPage menu = settingsMenu;
        if (menu != null) {
            menu.updateRcState(b);
        }
    }

    @Override
    public void onFlightLockChanged(boolean b) {
        midaRoPanel.setLocked(b);
        midaRoPanel2.setLocked(b);
    }

    @Override
    public void onCheckState(AckCheckState state) {
        IsoController controller = isoController;
        if (controller != null) {
            controller.handleCheckState(state);
        }
    }

    /**
     * Unlike exitFullscreenIfNeeded(), this always applies the mode and also restores the bottom
     * panel from its full-screen layout.
     */
    public void setFullscreenMode(boolean full) {
        setFullscreen(full);
        if (full) {
            screenMode = ScreenMode.FULL;
        } else {
            screenMode = ScreenMode.NORMAL;
            bottomPanel.setFullScreenMode(false);
        }
    }

    @Override
    public void onFlyButtonReset() {
        FlyButtonPanel flyPanel = rightPanel;
        if (flyPanel != null) {
            flyPanel.resetButtons();
        }
    }

    @SuppressLint("SetTextI18n")
    public void bindSettingButtons() {
        Button btnRead  = findViewById(R.id.getButton);
        EditText etCropRatio   = findViewById(R.id.cropRatioEditText);
        EditText etMotionLevel = findViewById(R.id.motionLevelEditText);
        EditText etMovingLevel = findViewById(R.id.movingSubjectLevelEditText);
        TextView tvMotion    = findViewById(R.id.motionLevelLabel);

        btnRead.setOnClickListener(btn -> readCameraParams(etCropRatio, etMotionLevel, etMovingLevel, tvMotion, btn));

        Button btnSet = findViewById(R.id.setButton);
        btnSet.setOnClickListener(btn -> sendCameraParams(etCropRatio, etMotionLevel, etMovingLevel, btnRead, btn));
    }

    // =========================================================================
    // 相机状态更新
    // =========================================================================
    @Override
    @SuppressLint("SetTextI18n")
    public void onCameraState(AutoCameraStateADV cameraState) {
        // Camera frames are ignored while the camera type is 0 or below, including the -1 set on
        // disconnect.
        if (DroneManager.getInstance().getCameraState().getCameraType() <= 0) return;

        // 根据模式值同步拍照/录像状态
        switch (cameraState.getMode()) {
            case 0x10:
            case 0x11:
            case 0x13:
            case 0x14:
            case 0x15:
            case 0x16:
                if (CameraConfig.captureMode != CameraConfig.CaptureMode.takePhoto) {
                    CameraConfig.captureMode = CameraConfig.CaptureMode.takePhoto;
                }
                break;
            case 0x20:
            case 0x21:
            case 0x22:
            case 0x26:
            case 0x24:
                if (CameraConfig.captureMode != CameraConfig.CaptureMode.record) {
                    CameraConfig.captureMode = CameraConfig.CaptureMode.record;
                }
                break;
        }

        // Record state 2 is checked after the mode switch, so it overrides photo or record with
        // recording whatever the mode value is.
        if (cameraState.getRecordState() == 2) {
            CameraConfig.captureMode = CameraConfig.CaptureMode.recording;
        }

        bottomPanel.updateCameraState(cameraState);
        statusPanel.updateCameraState(cameraState);
        cameraPanel.updateCameraState(cameraState);
        cameraControl.updateCameraState(cameraState);

        // Camera states 3, 2 and 6 each broadcast a FALSE camera-state event to bus subscribers.
        if (cameraState.getState() == 3
                | cameraState.getState() == 2
                | cameraState.getState() == 6) {
            EventDispatcher.getDefault().post(new EventMessage<>("x8_camera_state_event_key", Boolean.FALSE));
        }

        if (AppConfig.isDebug()) {
            sensorTemperatureContainer.setVisibility(View.VISIBLE);
            sensorTemperatureLabel.setText(cameraState.getTemperature() + "Color:" + cameraState.getColor());
        }
    }

    @Override
    public void onSportChanged(boolean b) {
        // The camera parameters are refreshed only on a false-to-true edge. If cameraControl is
        // null on that edge, lastSportState stays false, so the refresh is tried again on the next
        // true callback.
        boolean lastB = DroneManager.getInstance().getCameraState().lastSportState;
        if (b && !lastB) {
            CameraSettingPanel panel = cameraControl;
            if (panel != null) {
                panel.refreshCameraParams();
                DroneManager.getInstance().getCameraState().lastSportState = b;
            }
        } else {
            DroneManager.getInstance().getCameraState().lastSportState = b;
        }
    }

    /**
     * Request codes 1000001 and 1000002 return a selected line to the AI fly panel and to the
     * mission panel, respectively. The "id", "type" and "excutetype" extras default to 0.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000001 && resultCode == RESULT_OK) {
            long id = data.getLongExtra("id", 0L);
            int modeInfo = data.getIntExtra("type", 0);
            int excuteInfo = data.getIntExtra("excutetype", 0);
            midaRoPanel.onLineSelected(id, modeInfo, excuteInfo);
        }
        if (requestCode == 1000002 && resultCode == RESULT_OK) {
            long id = data.getLongExtra("id", 0L);
            int modeInfo = data.getIntExtra("type", 0);
            int excuteInfo = data.getIntExtra("excutetype", 0);
            navigationPanel.onLineSelected(id, modeInfo, excuteInfo);
        }
        switch (requestCode) {
            // Codes 100–102 drive the account flow: the chosen account, then auth success or
            // failure, then a permission refusal.
            case 100:
                if (RESULT_OK == resultCode && data != null && data.getExtras() != null) {
                    String account = data.getExtras().getString("authAccount");
                    if (account != null) {
                        loginHelper.setAccount(account);
                        settingsMenu.onAccountSelected();
                    }
                }
                break;
            case 101:
                if (RESULT_OK == resultCode) {
                    this.loginHelper.onAuthSuccess();
                    break;
                } else {
                    loginHelper.onAuthFailed();
                    break;
                }
            case 102:
                if (RESULT_OK != resultCode) {
                    loginHelper.onPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * requestWindowFeature must run before any content is set, so it precedes setContentView. The
     * map flags are set before initViews(), which builds MapVideoSwitcher.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_x8s_main);
        MapInitializer.cacheEnabled = true;
        screenMode = ScreenMode.NORMAL;
        MapInitializer.useDefaultSettings = true;
        initViews(savedInstanceState);

        // The error-code test panel appears only when debug is off and the error-code override is
        // on.
        if (!DebugConfig.debugEnabled && ErrorCodeState.useOverride) {
            findViewById(R.id.rl_error_codeTest).setVisibility(View.VISIBLE);
        }

        AiCapability.getInstance().load();

        bindSettingButtons();
    }

    /**
     * The live stream is released last, after the map, the listeners and the drone link are torn
     * down.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        StreamPlayer.getInstance().setOffset(-1000.0F);
        StreamPlayer.getInstance().release();
        mapVideoSwitcher.getMapManager().onDestroy();
        mapVideoSwitcher.destroy();
        DroneManager.getInstance().release();
        SessionManager.getInstance().removeListener(usbListener);
        DevicePoller.getInstance().release();
        gestureController.unregister();
        midaRoPanel2.onDestroy();
        CallbackRegistrar.getInstance().clear();
        MapInitializer.cacheEnabled = false;
        // After a switch, the stored version is cleared so the check in onResume sees an empty
        // value and does not close the next instance of this screen again.
        if (AppConfig.deviceSwitched) {
            AppConfig.deviceVersion = "";
        }
        DevicePoller.getInstance().stopPolling();
        DroneManager.getInstance().stopHeartbeat();

        releaseSession();

        DroneManager.getInstance().stopHeartbeat();
        DevicePoller.getInstance().stopPolling();
    }

    /**
     * While the settings menu is open, Back never reaches super, so it cannot finish the activity.
     * The menu itself closes only when no sub-page is open and the cover layout is not visible.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int vis = coverLayout.getVisibility();
            AbstractController menu = settingsMenu;
            if (menu != null && menu.isShowing()) {
                if (!settingsMenu.isSubPageShown() && vis != View.VISIBLE) {
                    settingsMenu.closeMenu(true);
                }
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapVideoSwitcher.getMapManager().onPause();
        mapVideoSwitcher.pause();
    }

    /**
     * isResumed is set here but cleared only in onStop, not onPause. Remote keys and error codes
     * are therefore still accepted while the screen is paused but visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapVideoSwitcher.getMapManager().onResume();
        mapVideoSwitcher.resume();
        firmwareChecker.checkOnResume();
        isResumed = true;
        commandSender.setAppState((byte) 1, new ResultCallback2() {
            @Override public void onResult(CmdResult result, Object obj) {}
        });
        // A non-empty version that differs from the one checked in onConnectStateChanged marks the
        // device as switched and closes this screen; an empty version is skipped, so the activity
        // stays open.
        if (!AppConfig.deviceVersion.equalsIgnoreCase("V020SP11B160602R101") && !AppConfig.deviceVersion.equalsIgnoreCase("")) {
            AppConfig.deviceSwitched = true;
            AppConfig.productType = AppConfig.DeviceType.X8SE2022;
            ToastUtil.showToast(this, getString(R.string.x8_device_switched_2022), Toast.LENGTH_LONG);
            finish();
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapVideoSwitcher.getMapManager().onSaveInstanceState(outState);
    }

    /**
     * Clearing isResumed blocks remote-key actions and error-code updates until the next onResume.
     */
    @Override protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    @Override
    public void onFcHeart(AutoFcHeart heart, boolean z) {
        midaRoPanel.updateFcHeart(heart, z);
        statusPanel.updateFcHeart(heart, z);
        midaRoPanel2.updateFcHeart(heart, z);
        if (AppConfig.isDebug()) {
            mapVideoSwitcher.updateHeartInfo(heart);
        }
        rightPanel.updateFcHeart(heart);
    }

    /**
     * 全屏切换。
     * 进入全屏时隐藏飞行面板；退出全屏时恢复各面板与姿态球。
     */
    public void setFullscreen(boolean toFull) {
        // The fly buttons come back only when no AI mission is running.
        if (toFull) {
            hideFlightPanels();
            recordController.hide();
            mapVideoSwitcher.hideSwitchButtons();
        } else {
            statusPanel.show();
            bottomPanel.show();
            sensorPanel.show();
            cameraPanel.show();

            if (!navigationPanel.isRunning()) {
                midaRoPanel2.showPanel();
                rightPanel.showPanel();
            }

            bottomPanel.restoreLayout(mapVideoSwitcher.isSmallViewShown());
            midaRoPanel2.setMapMain(mapVideoSwitcher.isSmallViewShown());
            mapVideoSwitcher.showSwitchButtons(panelVisible);
        }
    }

    @Override
    public void onSignalQuality(AckGetSignalQuality quality) {
        statusPanel.updateSignalQuality(quality);
        if (AppConfig.isDebug()) {
            mapVideoSwitcher.updateSignalQuality(quality);
        }
    }

    public void hideFlightPanels() {
        statusPanel.hide();
        sensorPanel.hide();
        cameraPanel.hide();
        bottomPanel.hide();
        midaRoPanel2.hidePanel();
        rightPanel.hidePanel();
    }

    @Override
    public void onSportState(AutoFcSportState state) {
        // The int casts truncate toward zero, e.g. 45.9 becomes 45 and -45.9 becomes -45.
        double degrees = planeAngleSeekBar.calculateAngle(state.getLongitude(), state.getLatitude());
        planeAngleSeekBar.setPlaneOrientation((int) degrees);
        planeAngleSeekBar.setHeadOrientation((int) state.getHeading());
        pitchProgress.setAngle(state.getRoll());
        pitchProgress.setProgress(state.getPitch());
        statusPanel.updateSportState(state);
        if (mapVideoSwitcher.getMapManager().isReady()) {
            mapVideoSwitcher.getMapManager().updateDronePosition(state.getLatitude(), state.getLongitude());
            mapVideoSwitcher.getMapManager().updateDroneTrack(state.getLatitude(), state.getLongitude());
            mapVideoSwitcher.getMapManager().updateDroneHeading(state.getHeading());
            // The map camera follows the drone only while the map is shown as the small view.
            if (mapVideoSwitcher.isSmallViewShown())
                mapVideoSwitcher.getMapManager().moveCameraToDrone();
        }
        navigationPanel.updateTask();
        navigationPanel.updateSportState(state);
        midaRoPanel.updateSportState(state);
        midaRoPanel2.updateSportState(state);
    }

    /**
     * 打开设置菜单后隐藏其余面板和姿态球
     */
    public void refreshPanelsAfterSelect() {
        // The pose ball is hidden directly without touching panelVisible, so onMenuClosed can
        // restore the user's previous choice via updatePoseBall(panelVisible).
        sensorPanel.hide();
        cameraPanel.hide();
        bottomPanel.hide();
        midaRoPanel2.hidePanel();
        rightPanel.hidePanel();
        recordController.hide();
        sensorPanel.setExpanded(false);
        mapVideoSwitcher.hideSwitchButtons();
        poseBallContainer.setVisibility(View.GONE);
    }

    @Override
    public void onGimbalState(GimbalState state) {
        cameraPanel.updateGimbalState(state);
        recordController.updateGimbalState(state);
    }

    @Override
    public void onHomeInfo(AckAutoHomeInfo info) {
        if (mapVideoSwitcher.getMapManager().isReady()) {
            mapVideoSwitcher.getMapManager().updateHomeLocation(info.getHomeLatLng().latitude, info.getHomeLatLng().longitude);
        }
    }

    private void readCameraParams(EditText cropRatioEdit, EditText motionLevelEdit, EditText movingLevelEdit, TextView motionLevelLabel, View v) {
        commandSender.getMotionLevel((result, obj) ->
                fillSettingsFields(cropRatioEdit, motionLevelEdit, movingLevelEdit, motionLevelLabel, result, obj));
    }

    private void clearPendingUnusedGuard() {
    }

    private void activateInsurance() {
        InsuranceManager.getInstance().activeDevice(droneSerial, new Request2(new Callback2() {
            @Override
            public void onSuccess(Object obj) {
                NetModel netModel = JSON.parseObject(obj.toString(), NetModel.class);
                // The end dialog is shown only when the activation reply reports success. Failures
                // are ignored.
                if (netModel.isSuccess()) showActivateEndDialog();
            }
            @Override
            public void onFailure(Object obj) {}
        }));
    }

    /**
     * The refresh is posted to mainView's handler and runs on the UI thread after the layout
     * change that triggered it.
     */
    private void scheduleOverlayUpdate() {
        mainView.postDelayed(new Runnable() {
            @Override public void run() { updatePoseBall(panelVisible); }
        }, 100L);
    }

    /**
     * Any one of these conditions blocks the camera, record, album and switch keys: paused,
     * mission running, camera or AI panel open, full screen, settings menu or record panel open.
     */
    private boolean isOperationBlocked() {
        return !isResumed
                || navigationPanel.isRunning()
                || cameraControl.isShowing()
                || midaRoPanel.isShowing()
                || screenMode == ScreenMode.FULL
                || settingsMenu.isShowing()
                || recordController.isShowing();
    }

    /**
     * 读取飞机序列号，并检查保险激活状态
     */
    private void checkDroneActivation() {
        flightDataManager.getDeviceSN(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object obj) {
                if (cmdResult == null || !cmdResult.isSuccess()) return;
                AckDeviceSN ackDeviceSN = (AckDeviceSN) obj;
                droneSerial = ackDeviceSN.getSn();
                if (AppConfig.isDebug()) {
                    // In debug builds the serial number is written into the override field through
                    // setPowerValue.
                    setPowerValue(droneSerial);
                }
                // This is cleared before the remote status check, so a failed or rejected status
                // request is not retried on later connects.
                needsInsuranceCheck = false;
                InsuranceManager.getInstance().checkDroneActiveStatus(droneSerial, new Request2(new Callback2() {
                    @Override public void onSuccess(Object obj) {
                        NetModel netModel = JSON.parseObject(obj.toString(), NetModel.class);
                        if (netModel.isSuccess()) {
                            String status = ((String) JSON.parseObject(netModel.getData().toString(), Map.class).get("status")).trim();
                            // Only a status of "0" starts activation; any other status does
                            // nothing.
                            if (status.equals("0")) {
                                activateInsurance();
                            }
                        }
                    }
                    @Override public void onFailure(Object obj) {}
                }));
            }
        });
    }

    public TrackController getSessionHelper()    { return sessionHelper; }
    public DeviceControlFacade getConfigCommand() { return configCommand; }

    public void setLiveText(boolean live) {
        liveStatusText.setText(getString(live
                ? R.string.x8_controller_custom_living
                : R.string.x8_controller_custom_live_connecting));
    }

    @Override
    public void onDroneStateChanged(boolean b) { }

    public void showStatusPanel() {
        statusPanel.show();
    }

    @Override public void onVcTracking(AutoVcTracking tracking) {}

    @Override public void onFcRelayInfo(AutoFcRelayInfo info) { RelayNotifier.notifyFcRelay(this, info); }

    @Override public void onRelayHeart(AutoRelayHeart heart) { statusPanel.updateRelayHeart(heart); }

    @Override public void onStatusValue(int num) { statusPanel.updateStatusValue(num); }
    @Override protected void onNewIntent(Intent intent)                                    { super.onNewIntent(intent); }
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) { super.onRequestPermissionsResult(requestCode, permissions, grantResults); }
    @Override protected void onStart()                                                     { super.onStart(); }
    @Override public void onFlightState(FlightState state) { }
    @Override public void onRelayInfo(AutoRelayInfo info) { RelayNotifier.notifyRelay(this, info); }

    public DroneCommands getCommandSender()      { return commandSender; }
    public FlightFacade getFlightDataManager()   { return flightDataManager; }
    public AiMissionManager getNavigationPanel() { return navigationPanel; }
    public ContrastSettingPage getSettingsMenu() { return settingsMenu; }
}
