/*
 * Main flight screen of the app. onCreate builds every panel through initViews, which calls
 * initManagers to create the command and flight facades and pass them to those panels. It also
 * registers the activity with the DroneManager singleton, so telemetry callbacks arrive here and
 * are passed on to the panels. onConnectStateChanged enables or tears down the panels as the relay
 * and drone links come and go, and sends its once-per-link requests behind a set of guard fields.
 * Several fields are shared by many callbacks and decide what remote-controller keys and touches
 * may do: displayMode, controlVisible, mapReady and resumed. onDestroy stops the session, the
 * poller and the USB connector that initViews started.
 */
package com.briritor.app.x8s21.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.image.DisplayUtils;
import app.util.LogUtils;
import app.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.controls.camera.CameraActions;
import com.briritor.app.x8s21.controls.camera.CameraSettings;
import com.briritor.app.x8s21.ui.album.x8s.X8MediaActivity;
import com.briritor.app.x8s21.widget.BallProgress;
import com.briritor.app.x8s21.widget.DeviceNorthView;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.PlaneAngleSeekBar;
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

import app.midaro.flymode.DisplayMode;
import app.midaro.flymode.ItemCategory;

import app.flow.AircraftState;
import app.flow.BaseControlView;
import app.flow.CameraControlCallback;
import app.flow.FlightModeListener;
import app.flow.CameraSettingsCallback;
import app.flow.ControlCallback;
import app.flow.MenuCallback;
import app.flow.PairFlagCallback;
import app.flow.PanelStateCallback;
import app.flow.PointCallback;
import app.flow.PromptCallback;
import app.flow.SilentCallback;
import app.flow.StringPairCallback;

import app.midaro.mission.CallbackRegistrar;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.DeviceControlFacade;
import app.midaro.mission.DroneCommands;
import app.midaro.mission.FigureQualityManager;
import app.midaro.mission.FlightFacade;
import app.midaro.mission.MissionFacade;
import app.midaro.mission.SessionFacade;
import app.midaro.mission.UsbAccessoryConnector;

import app.model3.AckCheckState;
import app.model3.AckDeviceSN;
import app.model3.AckAutoHomeInfo;
import app.model3.AckCameraCurrentParameters;
import app.model3.AutoCameraStateADV;
import app.model3.AutoFcBattery;
import app.model3.AutoFcSportState;
import app.model3.AutoFcHeart;
import app.aircraft.RcMatchState;
import app.model3.AutoFcRelayInfo;
import app.model3.AutoRelayHeart;
import app.model3.AckGetSignalQuality;
import app.model3.AutoVcTracking;

import java.util.List;
import java.util.Map;

import listener.CompassListener;
import listener.ComponentListener;
import listener.ConnectStateListener;
import listener.ConnectionListener;
import app.device.DeviceInfo;
import listener.ErrorListener;
import listener.FlightDataListener;
import listener.FlightStatusListener;
import listener.GimbalListener;
import listener.HomeLocationListener;
import listener.ParamListener;
import listener.SensorListener;
import app.listener.SessionListener;
import app.listener.StateListener;
import app.listener.UiCallback;
import listener.VideoListener;

import app.aircraft.DroneManager;
import app.aircraft.ErrorCodeState;
import app.aircraft.FlightState;
import app.aircraft.GimbalState;

import app.midaro.panel.MidaRoButtonPanel;
import app.midaro.panel.MidaRoPanel;
import app.midaro.panel.AiTrackController;
import app.midaro.panel.BottomParameterBar;
import app.midaro.panel.CameraParamAdjuster;
import app.midaro.panel.FirmwareUpdatePrompt;
import app.midaro.panel.FlyStatusPanel;
import app.midaro.panel.LeftToolsBar;
import app.midaro.panel.MapButtonsPanel;
import app.midaro.panel.MapVideoController;
import app.update.UpdateRegistry;
import panels.RightToolsBar;

import app.ai.flight.AccurateLandingTipController;
import app.ai.flight.FlightTaskManager;

import prompt.StatusPromptPanel;

import app.control.panels.CameraAdjustController;
import controllers.MainPanelController;

import app.flight.GpsPressureInfo;
import app.flight.TrackerStateHolder;

import app.callback.AgpsConfig;
import callback.CallbackDispatcher;
import callback.CallbackHelper;
import callback.MissionCallbackHelper;
import app.callback.UbloxAssistService;

import app.nfz.NfzUploader;
import app.livestream.YouTubeAccountManager;
import app.dialog.LiveStopDialog;
import subpanel.SubPanelController;
import app.camera.ui3.InterestMeteringPanel;
import app.route.Router;
import app.locale.AppConfig;
import limits.FlightLimitConfig;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.utils.ScreenUtils;
import dispatch.DevicePoller;
import app.events.EventHub;
import link.FrameInfoListener;
import app.events.SessionManager;
import player.PlayCallback;
import task.callback.Callback2;
import task.callback.Request2;
import app.map2.MapInitializer;
import debug.TestConfig;
import settings.SettingsManager;
import app.event.EventMessage;
import org.greenrobot.eventbus.EventBus;
import mode.ModeConfig;

/**
 * Each listener interface lets DroneManager, the flight task manager or the session layer deliver
 * one kind of event to this activity; initViews registers this object for them, and most handlers
 * only pass the data on to the matching panels.
 */
public class X8sMainActivity extends X8BaseActivity
        implements ConnectStateListener,
        ConnectionListener,
        VideoListener,
        ErrorListener,
        GimbalListener,
        SensorListener,
        CompassListener,
        HomeLocationListener,
        FlightDataListener,
        FlightStatusListener,
        ParamListener,
        ComponentListener,
        UiCallback,
        StateListener {

    // ---- layout ----
    private View mainView, aiExecuteView, settingShowView;
    /**
     * Used by nearly every UI path; the activity forwards the map view's onPause, onResume,
     * onSaveInstanceState and onDestroy to it from its own lifecycle methods.
     */
    private MapVideoController mapVideoController;
    private PlaneAngleSeekBar planeAngleSeekBar;
    private DeviceNorthView deviceNorthView;
    private BallProgress ballProgress;
    private FlyStatusPanel rootViewFlyStatus;
    private RightToolsBar rightToolsBar;
    private LeftToolsBar leftToolsBar;
    private BottomParameterBar bottomParameterBar;
    private MidaRoButtonPanel midaRoButtonPanel;
    private MidaRoPanel midaRoPanel;
    private MainPanelController mainController;
    private CameraAdjustController cameraAdjustController;
    private InterestMeteringPanel interestMeteringPanel;
    private MapButtonsPanel mapButtonsPanel;
    private StatusPromptPanel statusPromptPanel;
    private SubPanelController subPanel;
    private CameraActions cameraActions;
    private UbloxAssistService ubloxAssistService;
    private LocationManager locationManager;

    // ---- liveStatus bar ----
    private PercentLinearLayout liveStatusLayout;
    private ImageView liveStopImage;
    private TextView liveStatusText, liveTimeText, liveFpsText;
    private LinearLayout ar1002InfoContainer;
    private LinearLayout sensorTempContainer;
    private TextView sensorTemperatureLabel;

    // ---- dialogs / misc ----
    private String droneSn;
    private String liveUrl;
    private boolean liveShowing;
    /**
     * -1 until the dynamic no-fly-zone request returns a "version"; any other value makes each
     * drone-connected report start the no-fly-zone upload with it.
     */
    private int pendingIndex = -1;
    /**
     * Starts as NORMAL and becomes FULL through pointCallback index 1 or setFullscreen(true);
     * while FULL, isUiLocked reports locked, so most remote-controller keys are ignored.
     */
    private DisplayMode displayMode = DisplayMode.NORMAL;
    /**
     * Set once per link on the first drone-connected report that finds the trip started, right
     * after controlCommands.reset(); cleared again when tracking is ready or the drone
     * disconnects, which allows one more reset.
     */
    private boolean enteredFlag;
    /**
     * Read by pairFlagCallback when it restores the metering view and by onPoint before it
     * forwards a preview tap.
     */
    private boolean mapReady;
    /**
     * Holds the last value given to setControlVisible; many layout changes call
     * setControlVisible(controlVisible) again so the pose-ball and switch-screen layouts stay in
     * step with it.
     */
    private volatile boolean controlVisible = true;
    RelativeLayout coverLayout;
    /**
     * Holds the value returned by interestMeteringPanel.getMeteringVisibility() when the first
     * pair flag reports removal, and is passed back when it reports a return.
     */
    private int savedHeight;
    /**
     * True after setMediaMode(1) succeeds. onStop clears it, and so does a successful
     * setMediaMode(0) from the extra key; while false, every drone-connected report sends mode 1
     * again.
     */
    private boolean deviceInfoRequested;

    // ---- drone / sdk components ----
    private SessionFacade sessionFacade;
    private DroneCommands droneCommands;
    private ControlCommands controlCommands;
    private CallbackHelper callbackHelper;
    private CallbackDispatcher callbackDispatcher;
    private MissionFacade missionFacade;
    private FlightFacade flightFacade;
    private DeviceControlFacade deviceControlFacade;
    private MissionCallbackHelper missionCallbackHelper;
    private FigureQualityManager figureQualityManager;
    private AiTrackController aiTrackController;
    private FirmwareUpdatePrompt droneConnectHelper;

    // ---- trackers ----
    private TrackerStateHolder trackerState;

    // ---- network ----
    private YouTubeAccountManager youTubeAccountManager;
    private NfzUploader nfzUploader;
    private TextView frameInfoText;
    private DoubleButtonDialog doubleButtonDialog;
    private RelativeLayout poseBallContainer;
    CameraParamAdjuster cameraParamAdjuster;
    LiveStopDialog liveStopDialog;
    /**
     * Kept between 0 and 3 by onFpvInfoResult and reset to 0 only in the drone-disconnect branch.
     */
    private int fpvRetryCount = 0;
    /**
     * Set once the update check has started on this link; cleared on drone disconnect.
     */
    private boolean updateWatched;
    /**
     * True from onResume until onStop; error-code updates and remote-controller key handling check
     * it first.
     */
    boolean resumed;
    /**
     * Alternates between 0 and 1 on drone-connected reports. For reports 1, 2 and 3 the remote
     * info is requested on 1 and 3, since report 2 finds 1 and sets it back to 0.
     */
    private int connectCount = 0;
    private FlightTaskManager flightTaskManager;
    private AccurateLandingTipController accurateLandingTipController;
    /**
     * Stays true until loadDroneSn reads a serial number; until then, every drone-connected report
     * asks for the serial again.
     */
    private boolean needActivationCheck = true;

    public FlightTaskManager getFlightTaskManager() {
        return flightTaskManager;
    }


    /**
     * Copies each fix from the passive provider into the GpsPressureInfo singleton and into the
     * flight-controller state.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            // Location.getVerticalAccuracyMeters exists only from API 26, so older devices record
            // a vertical accuracy of 0.
            Float accuracy = 0f;
            if (Build.VERSION.SDK_INT >= 26) {
                accuracy = location.getVerticalAccuracyMeters();
            } else {
                accuracy = 0f;
            }
            GpsPressureInfo.getInstance().setLongitude(location.getLongitude());
            GpsPressureInfo.getInstance().setLatitude(location.getLatitude());
            GpsPressureInfo.getInstance().setAltitude(location.getAltitude());
            GpsPressureInfo.getInstance().setHorizontalAccuracyMeters(location.getAccuracy());
            GpsPressureInfo.getInstance().setVerticalAccuracyMeters(accuracy);
            GpsPressureInfo.getInstance().setSpeed(location.getSpeed());
            GpsPressureInfo.getInstance().setBearing(location.getBearing());
            // Marked available only after every field above has been written.
            GpsPressureInfo.getInstance().setLocationAvailable(true);
            // The phone's fix that setting home and the relay heartbeat read.
            DroneManager.getInstance().getFcState().setGpsInfo(location);
        }


        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {

        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }
    };

    /**
     * Every call also schedules a re-apply of controlVisible 100 ms later through
     * refreshLayoutLater.
     */
    public MapVideoController getMapVideoController() {
        refreshLayoutLater();
        return mapVideoController;
    }

    /**
     * Initialize all UI views and panels.
     */
    public void initViews(Bundle savedInstanceState) {
        // Created first because RightToolsBar, MapButtonsPanel and MidaRoButtonPanel all take it
        // in their constructors below.
        trackerState = new TrackerStateHolder();
        mainView = findViewById(R.id.x8s_main_view);
        aiExecuteView = findViewById(R.id.rl_x8_ai_excute);
        settingShowView = findViewById(R.id.rl_x8_setting_show_view);

        // Built before any panel that receives it; savedInstanceState goes to it, and
        // onSaveInstanceState later writes the map view's state back into the bundle.
        mapVideoController = new MapVideoController(mainView, savedInstanceState, this);
        mapVideoController.setVideoListener(pairFlagCallback);
        mapVideoController.setOverlayCallback(aircraftState);
        mapVideoController.setMapCallback(aircraftState);

        this.rootViewFlyStatus = new FlyStatusPanel(this.mainView);
        rootViewFlyStatus.setMainActivity(this);
        rootViewFlyStatus.setControlListener(aircraftState);
        cameraAdjustController = new CameraAdjustController(mainView);
        cameraAdjustController.hideView();
        interestMeteringPanel = new InterestMeteringPanel(mainView, this);
        bottomParameterBar = new BottomParameterBar(mainView, this);

        rightToolsBar = new RightToolsBar(mainView, this, trackerState);
        rightToolsBar.setCameraCallback(cameraSettingsCallback);

        leftToolsBar = new LeftToolsBar(mainView);
        // Stores leftToolsBar in a static field of AgpsConfig rather than in a field of this
        // activity.
        AgpsConfig.setSdk(leftToolsBar);

        midaRoPanel = new MidaRoPanel(mainView);
        midaRoPanel.attach(this, cameraControlCallback);

        cameraActions = new CameraActions(mainView);
        accurateLandingTipController = new AccurateLandingTipController(mainView);
        mapButtonsPanel = new MapButtonsPanel(mainView, this, blankCallback, trackerState);
        bottomParameterBar.setActionListener(cameraSettingsCallback);
        midaRoButtonPanel = new MidaRoButtonPanel(mainView, this, trackerState);
        youTubeAccountManager = new YouTubeAccountManager(this);

        mainController = new MainPanelController(mainView, this, youTubeAccountManager);
        mainController.selectItemCallback(menuCallback);
        statusPromptPanel = new StatusPromptPanel(mainView);
        statusPromptPanel.setActivity(this);
        mainController.setFlowCallback(flowCallback);
        mainController.setMapController(mapVideoController);

        // Started at the end of the setup below and stopped in onDestroy.
        callbackHelper = new CallbackHelper(this, this);
        flightTaskManager = new FlightTaskManager(aiExecuteView, this);
        flightTaskManager.setStateListener(this);
        flightTaskManager.setUiCallback(this);
        subPanel = new SubPanelController(settingShowView, this);
        aiTrackController = new AiTrackController();
        aiTrackController.bindTo(mapVideoController);
        mapVideoController.setGestureListener(pointCallback);
        callbackDispatcher = new CallbackDispatcher();
        // The activity registers itself for every DroneManager listener category here; onDestroy
        // calls DroneManager.release() instead of removing each listener one by one.
        DroneManager.getInstance().addStateListener(this);
        DroneManager.getInstance().addLinkListener(this);
        SessionManager.getInstance().addListener(flightSessionListener);
        DroneManager.getInstance().addSensorListener(this);
        DroneManager.getInstance().addFlightListener(this);
        DroneManager.getInstance().addModeListener(this);
        DroneManager.getInstance().addAltitudeListener(this);
        DroneManager.getInstance().addBatteryListener(this);
        DroneManager.getInstance().addPowerListener(this);
        DroneManager.getInstance().addCommandListener(this);
        DroneManager.getInstance().addAttitudeListener(this);
        DroneManager.getInstance().addHomeListener(this);
        DroneManager.getInstance().addTimeListener(this);
        DroneManager.getInstance().addRemoteListener(this);
        DroneManager.getInstance().addAircraftListener(rightToolsBar.listener);
        this.rightToolsBar.setBlankCallback(this.blankCallback);
        this.mapVideoController.setVideoMode(ModeConfig.getInstance().getMode());
        // This must come after the constructors above, because initManagers hands facades to
        // interestMeteringPanel, midaRoPanel, aiTrackController, mainController, rightToolsBar,
        // statusPromptPanel, cameraActions, flightTaskManager and bottomParameterBar, and
        // registers with callbackDispatcher.
        initManagers();

        // This can only run after initManagers, because droneCommands is still null before that
        // call.
        sessionFacade = new SessionFacade(deviceInfoListener, droneCommands);
        cameraActions.setSessionFacade(sessionFacade);
        cameraAdjustController.setCameraControlPanel(cameraActions);
        cameraAdjustController.setContrastHandler(sessionFacade);
        droneConnectHelper = new FirmwareUpdatePrompt(this);

        // Starts the background parts: the poller worker, the USB accessory link, the callback
        // helper and the drone session. onDestroy stops each of them.
        DevicePoller.getInstance().startWorker();
        UsbAccessoryConnector.getInstance().connect(this);
        callbackHelper.start();
        DroneManager.getInstance().startSession();
        coverLayout = findViewById(R.id.rl_cover);

        liveStatusLayout = findViewById(R.id.live_status_ly);
        liveStopImage = findViewById(R.id.live_stop_img);
        liveStatusText = findViewById(R.id.live_status_tv);
        liveTimeText = findViewById(R.id.live_time_tv);
        liveFpsText = findViewById(R.id.live_fps_tv);
        // The stop icon only opens a confirmation dialog; the stream ends through stopLive when
        // the dialog reports onStopLive.
        liveStopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLiveStopDialog();
            }
        });

        poseBallContainer = findViewById(R.id.pose_ball_container);
        // A tap on the attitude-ball area hides it through setControlVisible(false), which shows
        // the switch-screen layout and the screen-mode layout instead.
        poseBallContainer.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                setControlVisible(false);
            }
        });
        ballProgress = findViewById(R.id.plane_pitching_progress);
        planeAngleSeekBar = findViewById(R.id.plane_angle_seek_bar);
        deviceNorthView = findViewById(R.id.device_north_view);
        sensorTempContainer = findViewById(R.id.sensor_temperature_container);
        sensorTemperatureLabel = findViewById(R.id.sensor_temperature_label);
        Switch warmSwitch = findViewById(R.id.warm_switch);
        EditText lowEdit = findViewById(R.id.low_edit);
        EditText highEdit = findViewById(R.id.high_edit);
        // Debug sensor-temperature control: both bounds are parsed from the edit boxes, and empty
        // or non-numeric input makes the click do nothing.
        sensorTemperatureLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int low;
                int high;
                try {
                    low = Integer.parseInt(lowEdit.getText().toString().trim());
                    high = Integer.parseInt(highEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    return;
                }
                // The byte casts keep only the low 8 bits, so a bound of 200 is sent as -56; the
                // switch state is sent as 1 or 0.
                int enabled = warmSwitch.isChecked() ? 1 : 0;
                droneCommands.setColor((byte) enabled, (byte) low, (byte) high, new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object data) {
                        // Only a success is reported, with a long toast; a failed result shows
                        // nothing.
                        if (result.getSuccess()) {
                            ToastUtil.showToast(X8sMainActivity.this, "设置成功", Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });


        // Fetches the dynamic no-fly zones once at startup. The body is parsed first as a
        // NetModel, then its data is parsed again as a map holding a version and a zone array.
        DynamicNFZManager.getInstance().getDynamicNoflyPois("1", "", new Request2(new Callback2() {
            @Override
            public void onSuccess(Object object) {
                NetModel netModel = JSON.parseObject(object.toString(), NetModel.class);
                if (netModel.isSuccess() && netModel.getData() != null) {
                    Map<String, Object> map = JSON.parseObject(netModel.getData().toString(), Map.class);
                    // This version becomes pendingIndex, which the drone-connected branch of
                    // onConnectStateChanged passes to nfzUploader.
                    pendingIndex = (Integer) map.get("version");
                    JSONArray jsonArray = (JSONArray) map.get("dynamicZoneDtos");
                    List<DynamicNFZEntity> nfz = JSON.parseArray(jsonArray.toJSONString(), DynamicNFZEntity.class);
                    // The parsed zone list is written to the local database, not kept in this
                    // activity.
                    DynamicNFZManager.getInstance().saveNFZDataToDatabase(nfz);
                }
            }

            @Override
            public void onFailure(Object u) {

            }
        }));
        // The uploader is created after the request is sent, but the request's callback only sets
        // pendingIndex, and the uploader is used only later, at connect time.
        nfzUploader = new NfzUploader();
        nfzUploader.setUploader(flightFacade);
    }


    /**
     * Initialize all manager/facade objects and hand them to the panels.
     */
    public void initManagers() {
        // flightFacade comes first because it is registered with callbackDispatcher right away and
        // is then passed to most of the panels below.
        flightFacade = new FlightFacade();
        flightFacade.init(this);
        callbackDispatcher.register(flightFacade);
        missionFacade = new MissionFacade();
        missionFacade.init(this);
        deviceControlFacade = new DeviceControlFacade();
        deviceControlFacade.init(this);
        // A shared instance rather than a new object; it gets this activity as context, and the
        // same instance is returned by both getDroneCommands and getCommandSender.
        droneCommands = DroneCommands.getInstance();
        droneCommands.initContext(this);
        interestMeteringPanel.setController(droneCommands);

        controlCommands = new ControlCommands();
        controlCommands.initContext(this);

        figureQualityManager = new FigureQualityManager();
        figureQualityManager.init(this);

        ubloxAssistService = new UbloxAssistService();

        midaRoPanel.setControllers(flightFacade, controlCommands);
        aiTrackController.setVcRequester(missionFacade);
        mainController.setControlCommands(controlCommands);
        mainController.setFigureQualityManager(figureQualityManager);
        mainController.setFlightFacade(flightFacade);
        rightToolsBar.setControlCommands(controlCommands);
        rightToolsBar.setDroneCommands(droneCommands);
        rightToolsBar.setCameraModeListener(cameraModeListener);
        statusPromptPanel.setup(promptCallback, flightFacade);
        cameraActions.setCommands(droneCommands);
        aiTrackController.setCameraControl(droneCommands);
        cameraActions.setCameraModeListener(cameraModeListener);
        // Hands the flight, control and drone command objects to the CallbackRegistrar singleton
        // in one call.
        CallbackRegistrar.getInstance().bind(flightFacade, controlCommands, droneCommands);
        // From here on the poller's worker sends its device calls through flightFacade.
        DevicePoller.getInstance().setDeviceApi(flightFacade);
        midaRoButtonPanel.setTaskRunner(flightFacade);
        mainController.setDeviceControl(deviceControlFacade);
        cameraAdjustController.setGimbalController(deviceControlFacade);
        missionCallbackHelper = new MissionCallbackHelper(missionFacade);
        flightTaskManager.setControllers(flightFacade, controlCommands);
        flightTaskManager.setDroneCommands(droneCommands);
        mainController.setPanelStateCallback(panelStateCallback);
        // Built last, because it needs droneCommands, flightTaskManager and bottomParameterBar to
        // exist; its stringPairCallback sends text back into cameraActions.
        cameraParamAdjuster = new CameraParamAdjuster(droneCommands, flightTaskManager, this, bottomParameterBar,
                stringPairCallback);
    }

    /**
     * Hide all panels and end the current AI fly mission.
     */
    public void hideAllPanels() {
        // Unlike stopPanels, this leaves the left tool bar visible, and it also clears the camera
        // busy overlay and the AI panel state.
        cameraActions.setBusyOverlay(false);
        midaRoPanel.resetAiState();
        bottomParameterBar.hideView();
        rootViewFlyStatus.hideView();
        rightToolsBar.hideView();
        mapButtonsPanel.hideTakeoffLayout();
        midaRoButtonPanel.collapseContainer();
    }

    /**
     * Show the takeoff layout and the AI fly button container.
     */
    public void showControlPanelsNoMap() {
        mapButtonsPanel.showTakeoffLayout();
        midaRoButtonPanel.showContainer();
    }

    /**
     * Restore the main view UI to normal state.
     */
    public void onTaskStopped() {
        // Shows again every panel that stopPanels hid, then applies controlVisible again so the
        // pose-ball and screen-switch layouts match the restored video card.
        rootViewFlyStatus.showView();
        leftToolsBar.showView();
        rootViewFlyStatus.showView();
        bottomParameterBar.showView();
        rightToolsBar.showView();
        rightToolsBar.setBusy(false);
        // The right tool bar's map-dependent state follows whether the map is currently
        // fullscreen.
        rightToolsBar.setVisibleForMap(mapVideoController.isFullscreen());
        mapButtonsPanel.showTakeoffLayout();
        midaRoButtonPanel.showContainer();
        mapVideoController.restoreView();
        setControlVisible(controlVisible);
    }

    /**
     * Restore the panels and optionally show a message.
     */
    public void showTaskResult(boolean showMsg, String msg) {
        // Restores only the takeoff and AI-fly button areas, not the status or parameter bars, and
        // turns zoom back on in the bottom bar.
        rightToolsBar.setBusy(false);
        mapButtonsPanel.showTakeoffLayout();
        midaRoButtonPanel.showContainer();
        if (showMsg) {
            X8ToastUtil.showToast(this, msg, Toast.LENGTH_SHORT);
        }
        bottomParameterBar.setZoomVisible(true);
    }

    /**
     * Show the main panels in their default state.
     */
    public void updateAiMissionUi() {
        // Same steps as updateAiTaskUi except that this one leaves the bottom bar's zoom
        // visibility unchanged.
        rootViewFlyStatus.showView();
        leftToolsBar.showView();
        rootViewFlyStatus.showView();
        bottomParameterBar.showView();
        rightToolsBar.showView();
        rightToolsBar.showDefaultState();
        rightToolsBar.setVisibleForMap(mapVideoController.isFullscreen());
        mapButtonsPanel.restoreLayout();
        midaRoButtonPanel.restoreContainer();
    }

    /**
     * Like showUnconnectedUi, but also disables zoom on the bottom bar.
     */
    public void updateAiTaskUi() {
        rootViewFlyStatus.showView();
        leftToolsBar.showView();
        rootViewFlyStatus.showView();
        bottomParameterBar.showView();
        bottomParameterBar.setZoomVisible(false);
        rightToolsBar.showView();
        rightToolsBar.showDefaultState();
        rightToolsBar.setVisibleForMap(mapVideoController.isFullscreen());
        mapButtonsPanel.restoreLayout();
        midaRoButtonPanel.restoreContainer();
    }

    /**
     * Set power number from an edit-text and update the error-code state.
     */
    public void setPowerNumber(String text) {
        // The text is written to the field and read back. Empty text counts as 0, and any other
        // text must be a decimal long or Long.parseLong throws NumberFormatException.
        EditText editText = findViewById(R.id.tv_pow);
        editText.setText(text);
        String input = editText.getText().toString().trim();
        long value = Long.parseLong(input.equals("") ? "0" : input);
        ErrorCodeState.setOverrideValue(value);
    }

    /**
     * Exit fullscreen map mode.
     */
    public void exitFullscreen() {
        // Does nothing unless the screen is in FULL mode; it then restores the panels and returns
        // to NORMAL.
        if (displayMode == DisplayMode.FULL) {
            setFullscreenMode(false);
            displayMode = DisplayMode.NORMAL;
        }
    }

    /**
     * Main connection callback. Called by ConnectStateListener when link state changes.
     */
    @Override
    public void onConnectStateChanged(ConectState connectState) {
        // In offline mode the whole handler is skipped. Otherwise it acts only when the accessory
        // version equals the fixed string; onResume finishes the activity for any other non-empty
        // version.
        if (!AppConfig.offlineMode) {
            boolean result = AppConfig.accessoryVersion.equalsIgnoreCase("V020SP11B160602R102");
            if (result) {
                // A relay connection only sets a flag on the main controller. A lost relay runs
                // the full teardown, including the drone-level parts, before the drone flag below
                // is checked.
                if (connectState.isConnectRelay()) {
                    mainController.setRelayConnected(true);
                } else {
                    DroneManager.getInstance().getSafetyState().reset();
                    bottomParameterBar.resetDisconnectedUi();
                    rightToolsBar.updateState();
                    leftToolsBar.onPause2();
                    rootViewFlyStatus.resetUnconnectedUi();
                    midaRoPanel.resetAiState();
                    mapVideoController.clearBackgrounds();
                    // -1 marks the link as down; onCameraInfo ignores camera reports until the
                    // state goes above 0.
                    DroneManager.getInstance().getLinkState().setState(-1);
                    mainController.setConnected(false);
                    mainController.resetState();
                    leftToolsBar.setConnected(false);
                    cameraActions.setConnected(false);
                    rightToolsBar.setConnected(false);
                    mapVideoController.setVideoEnabled(false);
                    mainController.setRelayConnected(false);
                    subPanel.setActive(false);
                    exitFullscreen();
                    missionCallbackHelper.setActive(false);
                    flightTaskManager.setAllEnabled(false);
                    accurateLandingTipController.setConnected(false);
                    mapButtonsPanel.setConnected(false);
                    midaRoButtonPanel.setConnected(false);
                    callbackDispatcher.stop();
                    ubloxAssistService.stop();
                }
                // This runs on every report where the drone is connected, not only on the first
                // one, so each one-time request below has its own guard field.
                if (connectState.isConnectDrone()) {
                    rootViewFlyStatus.onConnectStateChanged(connectState);
                    leftToolsBar.setConnected(true);
                    cameraActions.setConnected(true);
                    // The camera's parameters (2/64) feed the bottom bar, the settings and the keys.
                    cameraActions.resetCapture();
                    rightToolsBar.setConnected(true);
                    mainController.setConnected(true);
                    mapVideoController.setVideoEnabled(true);
                    subPanel.setActive(true);
                    missionCallbackHelper.setActive(true);
                    flightTaskManager.setAllEnabled(true);
                    midaRoButtonPanel.setConnected(true);
                    // The offline check repeats the outer one, so here only connectCount decides;
                    // see the field's note for the every-other-report pattern.
                    if (connectCount == 0 && !AppConfig.offlineMode) {
                        flightFacade.requestRemoteInfo(X8sMainActivity::onCommandDone);
                        connectCount = 1;
                        // Records this device type's ordinal under sp_key_product_type each time
                        // the remote info is requested.
                        SPStoreManager.getInstance().saveInt("sp_key_product_type", AppConfig.DeviceType.X8SE2022.ordinal());
                    } else {
                        connectCount = 0;
                    }
                    accurateLandingTipController.setConnected(true);
                    bottomParameterBar.setConnected(true);
                    mapButtonsPanel.setConnected(true);
                    callbackDispatcher.start();
                    // Once this link's modules have reported a version older than the server's.
                    if (!updateWatched && UpdateRegistry.getUpdateList().size() > 0) {
                        droneConnectHelper.startWatching();
                        updateWatched = true;
                    }

                    // Done once per link: the trip-started check resets the control commands, and
                    // enteredFlag then blocks a repeat until it is cleared.
                    if (!enteredFlag && DroneManager.getInstance().getFlightState().isTripStarted()) {
                        ControlCommands commands = controlCommands;
                        if (commands != null) {
                            commands.reset();
                        }
                        enteredFlag = true;
                    }
                    ubloxAssistService.start();
                    FlightState fs = DroneManager.getInstance().getFlightState();
                    if (fs.isTrackingReady()) {
                        // Once tracking is ready the flag is cleared, so a later report that still
                        // sees the trip started runs the reset once more.
                        enteredFlag = false;
                    }
                    if (needActivationCheck) {
                        // Repeats on every drone-connected report until loadDroneSn gets a serial
                        // number.
                        loadDroneSn();
                    }
                    if (pendingIndex != -1) {
                        // pendingIndex is not reset here, so once a version has arrived the upload
                        // starts again on each drone-connected report.
                        nfzUploader.startUpload(pendingIndex, 0, 0);
                    }
                    // A successful firmware reply pins fpvRetryCount at 3, and each failure adds
                    // one. After a success or three failures in a row (0 to 3) no more requests go
                    // out until a drone disconnect resets the count to 0.
                    if (fpvRetryCount < 3) {
                        flightFacade.requestFirmware(this::onFpvInfoResult);
                    }
                    // fpvInfoSent is set by onFpvSetResult whether or not the command succeeds,
                    // and cleared only by a drone disconnect, so the FPV settings go out at most
                    // once per link.
                    if (!AppConfig.fpvInfoSent.get()) {
                        LogUtils.logVerbose("fpv---", "send set fpv info ");
                        // figure_quality_key 0, the default, means HD: monitor mode 1 at 1280x720.
                        // Any other stored value selects mode 0 at 1024x576.
                        int figureQuality = SPStoreManager.getInstance().getInt("figure_quality_key", 0);
                        boolean hd = figureQuality == 0;
                        int monitorMode = hd ? 1 : 0;
                        int width = hd ? 1280 : 1024;
                        int height = hd ? 720 : 576;
                        LogUtils.logVerbose("fpv---", "send set fpv info ");
                        droneCommands.setFpvInfo(monitorMode, width, height, X8sMainActivity::onFpvSetResult);
                    }
                    if (!deviceInfoRequested) {
                        // Sent on every connect report until onDeviceInfoResult records a success.
                        droneCommands.setMediaMode((byte) 1, this::onDeviceInfoResult);
                    }
                } else {
                    // The drone-lost branch clears the per-link guards fpvRetryCount,
                    // updateWatched, enteredFlag and fpvInfoSent. It leaves connectCount,
                    // deviceInfoRequested and needActivationCheck unchanged.
                    bottomParameterBar.resetDisconnectedUi();
                    rightToolsBar.updateState();
                    leftToolsBar.onPause2();
                    // Unlike the relay-lost branch, this calls the saving variant of the
                    // fly-status reset.
                    rootViewFlyStatus.resetUnconnectedUiSaving();
                    midaRoPanel.resetAiState();
                    mapVideoController.clearBackgrounds();
                    DroneManager.getInstance().getLinkState().setState(-1);
                    fpvRetryCount = 0;
                    updateWatched = false;
                    mainController.setConnected(false);
                    leftToolsBar.setConnected(false);
                    cameraActions.setConnected(false);
                    rightToolsBar.setConnected(false);
                    subPanel.setActive(false);
                    mapVideoController.setVideoEnabled(false);
                    exitFullscreen();
                    missionCallbackHelper.setActive(false);
                    DroneManager.getInstance().getSafetyState().reset();
                    flightTaskManager.setAllEnabled(false);
                    accurateLandingTipController.setConnected(false);
                    bottomParameterBar.setConnected(false);
                    mapButtonsPanel.setConnected(false);
                    midaRoButtonPanel.setConnected(false);
                    callbackDispatcher.stop();
                    enteredFlag = false;
                    ubloxAssistService.stop();
                    AppConfig.fpvInfoSent.set(false);
                }
                // Runs after either drone branch, so the attitude bar always follows the relay
                // flag of the same report.
                setSensorVisible(connectState.isConnectRelay());
            }
        }
    }

    private void onDeviceInfoResult(CmdResult result, Object req) {
        // A failed reply leaves the flag false, so the next drone-connected report sends media
        // mode 1 again.
        if (result.getSuccess()) {
            deviceInfoRequested = true;
        }
    }

    private void onFpvInfoResult(CmdResult result, Object req) {
        if (result.getSuccess()) {
            fpvRetryCount = 3;
        } else {
            fpvRetryCount++;
        }
    }

    private static void onFpvSetResult(CmdResult result, Object req) {
        // Marks the FPV settings as sent before checking the result, so a failed set is not
        // retried on this link; only a success is logged.
        AppConfig.fpvInfoSent.set(true);
        if (result.getSuccess()) {
            LogUtils.logVerbose("fpv---", "set fpv info result: " + result.getErrCode());
        }
    }

    private void setControlVisible(boolean visible) {
        // The pose-ball container and the switch-screen layout always get opposite visibilities.
        // Whether the fullscreen or the small-screen layout is toggled depends on the video card's
        // current size; for visible=false on a small card, the ball goes GONE and the switch and
        // small-screen layouts become VISIBLE.
        controlVisible = visible;
        RelativeLayout layout = poseBallContainer;
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        mapVideoController.getSwitchScreenLayout().setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!mapVideoController.getMapVideoCard().isSmallScreen()) {
            mapVideoController.getFullscreenLayout().setVisibility(visible ? View.GONE : View.VISIBLE);
        } else {
            mapVideoController.getSmallScreenLayout().setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Show the plane angle view while the relay is connected; reset the ball otherwise.
     */
    private void setSensorVisible(boolean visible) {
        planeAngleSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // When hidden, the attitude ball is also reset to 0 pitch progress and 0 roll angle.
        if (!visible) {
            ballProgress.setProgress(0.0F);
            ballProgress.setAngle(0.0F);
        }
    }


    private void showActivateDialog() {
        // Not cancelable, so it closes only through its buttons. The left button just dismisses
        // it; the right one first opens the insurance activity that Router resolves, then
        // dismisses it.
        doubleButtonDialog = new DoubleButtonDialog(this,
                this.getString(R.string.x8_main_dialog_activate_end_title),
                this.getString(R.string.x8_main_dialog_activate_end_hint1),
                this.getString(R.string.x8_main_dialog_activate_left),
                this.getString(R.string.x8_main_dialog_activate_right),
                new DoubleButtonDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        if (X8sMainActivity.this.doubleButtonDialog != null) {
                            X8sMainActivity.this.doubleButtonDialog.dismiss();
                        }

                    }

                    @Override
                    public void onRightClick() {
                        Intent intent = (Intent) Router.resolve(X8sMainActivity.this, "activity://person.insurance");
                        startActivity(intent);
                        if (X8sMainActivity.this.doubleButtonDialog != null) {
                            X8sMainActivity.this.doubleButtonDialog.dismiss();
                        }

                    }
                });
        doubleButtonDialog.setCancelable(false);
        doubleButtonDialog.show();
    }

    private void checkActivation() {
        // Reached from loadDroneSn only when the active-status query returns status "0". The
        // dialog appears only for a successful reply, and a failure is ignored.
        InsuranceManager.getInstance().activeDevice(droneSn, new Request2(new Callback2() {
            @Override
            public void onSuccess(Object o) {
                NetModel netModel = JSON.parseObject(o.toString(), NetModel.class);
                if (netModel.isSuccess()) {
                    showActivateDialog();
                }
            }

            @Override
            public void onFailure(Object o) {

            }
        }));
    }

    // The result of the remote info request is not used.
    private static void onCommandDone(CmdResult result, Object req) {
    }


    private void showLiveStopDialog() {
        // Created once and reused; a dialog that is already showing is not shown a second time.
        if (liveStopDialog == null) {
            liveStopDialog = new LiveStopDialog(this, new LiveStopDialog.StopListener() {
                @Override
                public void onStopLive() {
                    stopLive();
                }
            });
        }
        if (!liveStopDialog.isShowing()) {
            liveStopDialog.show();
        }
    }

    /**
     * Stop live broadcasting.
     */
    private void stopLive() {
        // Each step has its own null check because onDestroy calls this as well as the live-stop
        // paths.
        if (youTubeAccountManager != null) {
            youTubeAccountManager.disconnectClient();
        }
        if (mapVideoController != null) {
            mapVideoController.stopVideo();
        }
        if (bottomParameterBar != null) {
            setLiveVisible(false);
        }
        // onLocationReady has an empty body.
        onLocationReady();
    }

    /**
     * Update video texture ratio based on current photo size settings.
     */
    private void updateVideoRatio() {
        // Photo mode with a 12M or 48M photo size uses a 0.75 (3:4) video aspect; every other case
        // uses 0.5625 (9:16). For example, record mode at any size gives 0.5625.
        CameraSettings.CaptureMode mode = CameraSettings.captureMode;
        boolean isPhoto = mode == CameraSettings.CaptureMode.takePhoto;
        boolean isLarge = CameraSettings.photoSize == CameraSettings.PhotoSize.PHOTO_12M_SIZE
                || CameraSettings.photoSize == CameraSettings.PhotoSize.PHOTO_48M_SIZE;
        if (isPhoto && isLarge) {
            // The layout and metering offsets are recomputed only when the ratio actually changes,
            // and the mask command goes out only on the switch to 0.75; its result is ignored.
            if (DisplayUtils.aspectRatio != 0.75F) {
                DisplayUtils.aspectRatio = 0.75F;
                mapVideoController.refreshLayout();
                interestMeteringPanel.computeOffsets();
                droneCommands.setMask((byte) 87, (byte) 0, new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object data) {

                    }
                });
            }
        } else if (DisplayUtils.aspectRatio != 0.5625F) {
            DisplayUtils.aspectRatio = 0.5625F;
            mapVideoController.refreshLayout();
            interestMeteringPanel.computeOffsets();
        }
    }

    /**
     * Check if the UI is locked: activity not resumed, a task or panel is open, or fullscreen map mode.
     */
    private boolean isUiLocked() {
        // Returns locked as soon as one condition holds: activity not resumed, a flight task busy,
        // camera actions or the AI panel showing, FULL display mode, the main panel showing, or
        // the camera adjust panel showing.
        if (!resumed) {
            return true;
        }
        if (flightTaskManager.isBusy()) {
            return true;
        }
        if (cameraActions.isShowing()) {
            return true;
        }
        if (midaRoPanel.isShowing()) {
            return true;
        }
        if (displayMode == DisplayMode.FULL) {
            return true;
        }
        if (mainController.isShowing()) {
            return true;
        }
        return cameraAdjustController.isShowing();
    }

    /**
     * The permission lint is suppressed because onCreate calls this only after checking that fine
     * location is granted.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The passive provider with 0 ms and 0 m minimums delivers every fix that other location
        // requests produce, without starting a provider of its own.
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0.0F, locationListener);
    }

    /**
     * Registered with SessionManager in initViews and removed in onDestroy.
     */
    public SessionListener flightSessionListener = new SessionListener() {
        @Override
        public void onRemoved(String s) {
            // The link going away moves the sequence on and pauses the session and polling. A new
            // link (onStarted) restarts both.
            DroneManager.getInstance().getSequence().next();
            mainController.resetPanels();
            DroneManager.getInstance().stopSession();
            DevicePoller.getInstance().stopPolling();
        }

        @Override
        public void onStarted(String s) {
            DroneManager.getInstance().startSession();
            DevicePoller.getInstance().startPolling();
        }

        @Override
        public void onConnected() {
            // A new connection resets the main controller's panels, as onRemoved does.
            mainController.resetPanels();
        }

        @Override
        public void onDisconnected() {
            // State 1, which the device poller posts after each version it saves: nothing to do.
        }

        @Override
        public void onError(String message) {

        }
    };


    /**
     * Overrides nothing; it is passed to mapButtonsPanel and rightToolsBar as their blank
     * callback.
     */
    public SilentCallback blankCallback = new SilentCallback() {
    };


    /**
     * Each click opens one category in the main panel and then hides the flight controls; the
     * gimbal click also opens the gimbal panel after the hide.
     */
    public AircraftState aircraftState = new AircraftState() {
        @Override
        public void onRcClick() {
            mainController.selectItem(ItemCategory.RC_ITEM);
            hideAllControls();
        }

        @Override
        public void onFcClick() {
            mainController.selectItem(ItemCategory.FC_ITEM);
            hideAllControls();
        }

        @Override
        public void onLiveStop() {
            stopLive();
        }

        @Override
        public void onFcSettingClick() {
            mainController.selectItem(ItemCategory.FC_ITEM);
            hideAllControls();
        }

        @Override
        public void onExit() {
            // The exit action closes only this activity, which leads to the teardown in onDestroy.
            finish();
        }

        @Override
        public void onGimbalClick() {
            mainController.selectItem(ItemCategory.GIMBAL_ITEM);
            hideAllControls();
            mainController.showGimbalPanel();
        }

        @Override
        public void onBatteryClick() {
            mainController.selectItem(ItemCategory.BATTERY_ITEM);
            hideAllControls();
        }

        @Override
        public void onFcStatusClick() {
            mainController.selectItem(ItemCategory.FC_ITEM);
            hideAllControls();
        }

        @Override
        public void onDroneStateClick() {
            mainController.selectItem(ItemCategory.DRONE_STATE);
            hideAllControls();
        }

        @Override
        public void onChannelClick() {
            mainController.selectItem(ItemCategory.CHANNEL_ITEM);
            hideAllControls();
        }
    };

    /**
     * Passes both strings to cameraActions unchanged; CameraParamAdjuster is the one that calls
     * it.
     */
    StringPairCallback stringPairCallback = new StringPairCallback() {
        @Override
        public void onFirstString(String text) {
            cameraActions.setFirstString(text);
        }

        @Override
        public void onSecondString(String text) {
            cameraActions.setSecondString(text);
        }
    };

    public PairFlagCallback pairFlagCallback = new PairFlagCallback() {
        @Override
        public void onFirstFlag(boolean isRemoved) {
            // The live status bar shows only when the flag is not removed and a stream is showing;
            // otherwise it becomes INVISIBLE, keeping its space.
            liveStatusLayout.setVisibility(!isRemoved && liveShowing ? View.VISIBLE : View.INVISIBLE);
            rightToolsBar.setVisibleForMap(!isRemoved);
            mapButtonsPanel.setPanelVisible(!isRemoved);
            flightTaskManager.onPauseChanged(isRemoved);
            if (!isRemoved) {
                // On return, the metering visibility saved at removal is restored, gated by
                // mapReady, and the bottom bar gets a chance to show again.
                interestMeteringPanel.setMeteringVisible(savedHeight, mapReady);
                bottomParameterBar.tryShow();
            } else {
                // Saved before hiding, so the next return restores whatever metering visibility
                // was in effect.
                savedHeight = interestMeteringPanel.getMeteringVisibility();
                interestMeteringPanel.setMeteringVisible(View.GONE, mapReady);
                bottomParameterBar.hideView();
            }
        }

        @Override
        public void onSecondFlag(boolean isVisible) {
            // The second flag sets the pose-ball and switch-screen layouts directly.
            setControlVisible(isVisible);
        }
    };


    public PointCallback pointCallback = new PointCallback() {
        @Override
        public void onIndex(int index) {
            // Nothing happens without a home fix. Index 1 enters fullscreen only from NORMAL and
            // index 3 leaves it only from FULL, each with a toast; other indices are ignored.
            FlightState state = DroneManager.getInstance().getFlightState();
            if (state.hasHomeFix()) {
                if (index == 1) {
                    if (displayMode == DisplayMode.NORMAL) {
                        setFullscreenMode(true);
                        X8ToastUtil.showToast(X8sMainActivity.this, getString(R.string.x8_in_fullscreen), Toast.LENGTH_SHORT);
                        displayMode = DisplayMode.FULL;
                    }
                } else if (index == 3) {
                    if (displayMode == DisplayMode.FULL) {
                        setFullscreenMode(false);
                        X8ToastUtil.showToast(X8sMainActivity.this, getString(R.string.x8_out_fullscreen), Toast.LENGTH_SHORT);
                        displayMode = DisplayMode.NORMAL;
                    }
                }
            }
        }

        @Override
        public void onPoint(float x, float y) {
            // In debug mode preview taps are ignored entirely.
            if (AppConfig.isDebugMode()) {
                return;
            }
            FlightState state = DroneManager.getInstance().getFlightState();
            int panelWidth = rightToolsBar.getPanelWidth();
            // Despite its name, right is true when the tap lies left of the right tool panel. With
            // a 1920 px screen and a 240 px panel, only x below 1680 counts.
            boolean right = x < (float) (ScreenUtils.getScreenWidth(X8sMainActivity.this) - panelWidth);
            // A tap reaches interest metering only with a home fix, a tap outside the tool panel,
            // and spot metering active (mapReady).
            if (state.hasHomeFix() && right && mapReady) {
                interestMeteringPanel.onPreviewTouch(x, y);
            }
        }
    };

    public CameraSettingsCallback cameraSettingsCallback = new CameraSettingsCallback() {
        @Override
        public void onRefresh() {
            if (cameraActions != null) {
                // cameraActions is null-checked because this callback is a field initialiser,
                // created before initViews assigns the panels.
                cameraActions.resetCapture();
            }
        }

        @Override
        public void onOptionSelected(CameraActions.CameraActionType type) {
            // When camera actions are already showing, the selection closes them: the busy overlay
            // goes on, the bars return and the tool bar turns transparent. Otherwise the bars are
            // hidden, the action type is set and the tool bar gets the dark 80% background.
            if (cameraActions.isShowing()) {
                cameraActions.setBusyOverlay(true);
                bottomParameterBar.showView();
                rootViewFlyStatus.showView();
                rightToolsBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                bottomParameterBar.hideView();
                rootViewFlyStatus.hideView();
                cameraAdjustController.hideView();
                cameraActions.setActionType(type);
                rightToolsBar.setBackgroundColor(getResources().getColor(R.color.black_80));
            }
            // Runs in both cases, so the size text matches whichever state results.
            bottomParameterBar.updateSizeText();
        }

        @Override
        public void onOpen() {
            cameraActions.setBusyOverlay(true);
        }

        @Override
        public void onEnable(boolean visible) {
            rightToolsBar.setSettingsVisible(visible);
        }

        @Override
        public void onClose() {

        }
    };
    public CameraControlCallback cameraControlCallback = new CameraControlCallback() {
        @Override
        public void onMode(int progress) {
            // Each camera-control event is sent to one task-start method, which hides the panels
            // and starts a flight task; onMode goes to the shutter-request path, onRecordStop to
            // SAR with mode 0.
            onCameraShutterRequested(progress);
        }

        @Override
        public void onRecordStop() {
            onSarRequested(0);
        }

        @Override
        public void onExposure(int count) {
            onZoomChanged(count);
        }

        @Override
        public void onRecordStart() {
            // The confirmed mode runs on the drone already; its report brings up the mode's panel.
        }

        @Override
        public void onStateChanged(boolean isPause, boolean isWar) {
            // Only a pause restores the panels; isWar also brings back the takeoff and AI-fly
            // buttons, and a resume does nothing here.
            if (isPause) {
                rootViewFlyStatus.showView();
                bottomParameterBar.showView();
                rightToolsBar.showView();
                if (isWar) {
                    mapButtonsPanel.showTakeoffLayout();
                    midaRoButtonPanel.showContainer();
                }
            }
        }

        @Override
        public void onSwitch() {
            onFocusRequested();
        }

        @Override
        public void onZoom(int progress) {
            onModeSwitched(progress);
        }

        @Override
        public void onCapture() {
            onRecordRequested();
        }

        @Override
        public void onFocus() {
            onFollowRequested();
        }

        @Override
        public void onFrame(int total, long totalSize, int current, int index) {
            onFrameReceived(total, totalSize, current, index);
        }

        @Override
        public void onReset() {
            // Restores the map buttons and then acts as if the AI-fly button had been tapped.
            mapButtonsPanel.restoreLayout();
            midaRoButtonPanel.onFlyButtonClick();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is added, so it runs ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.x8s21_activity_main);
        // These static map settings are set before initViews builds the map controller.
        MapInitializer.cacheEnabled = true;
        this.displayMode = DisplayMode.NORMAL;
        MapInitializer.useDefaultSettings = true;
        this.initViews(savedInstanceState);

        // 检查开发者测试模式
        if (!TestConfig.isTestMode && ErrorCodeState.useOverride) {
            // The error-code test view appears only when test mode is off and the error-code
            // override is on.
            findViewById(R.id.rl_error_codeTest).setVisibility(View.VISIBLE);
        }

        // 开机自检设置
        boolean isFlyInspectAutoOn = SPStoreManager.getInstance().getBoolean("fly_inspect_auto_on", true);
        // The preference defaults to true; when set, the drone-state page opens 500 ms after
        // creation on the main looper.
        if (isFlyInspectAutoOn) {
            new Handler(Looper.getMainLooper()).postDelayed(this::refreshDroneState, 500L);
        }

        this.ar1002InfoContainer = this.findViewById(R.id.ar1002InfoContainer);
        // The AR1002 info container starts hidden, and nothing else in this activity makes it
        // visible.
        this.ar1002InfoContainer.setVisibility(View.GONE);
        // Location updates start only if fine location is already granted; the launcher asks for it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
        SettingsManager.getInstance().init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view is paused along with the activity, and the controller's detach step runs
        // after it.
        this.mapVideoController.getMapView().onPause();
        this.mapVideoController.onDetached();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mapVideoController.getMapView().onResume();
        this.mapVideoController.refreshLayout();
        // Any pending firmware-update dialog from the connect helper is shown on every resume.
        this.droneConnectHelper.showUpdateDialog();

        this.resumed = true;
        AppConfig.foreground = true;
        // An empty accessory version means none is known yet, so only a different, non-empty
        // version switches the device type to the 2020 model, shows a toast and closes this
        // activity.
        if (!AppConfig.accessoryVersion.equalsIgnoreCase("V020SP11B160602R102") && !AppConfig.accessoryVersion.equalsIgnoreCase("")) {
            AppConfig.switched = true;
            AppConfig.deviceType = AppConfig.DeviceType.X8SE2020;
            ToastUtil.showToast(this, this.getString(R.string.x8_device_switched_2020), Toast.LENGTH_LONG);
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mapVideoController.getMapView().onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.resumed = false;
        // Clearing this means the next drone-connected report after a restart sends media mode 1
        // again.
        this.deviceInfoRequested = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The minimum altitude is set to -1000 before the limit config is released.
        FlightLimitConfig.getInstance().setMinAltitude(-1000.0F);
        FlightLimitConfig.getInstance().release();
        // Teardown runs in this order: the map, then the drone manager and session listener, then
        // the poller, callback helper and USB link, and finally the static app state.
        this.mapVideoController.getMapView().onDestroy();
        this.mapVideoController.clearOverlay();
        this.mapButtonsPanel.onDestroy();
        DroneManager.getInstance().release();
        SessionManager.getInstance().removeListener(this.flightSessionListener);
        DevicePoller.getInstance().stopWorker();
        this.callbackHelper.stop();
        UsbAccessoryConnector.getInstance().disconnect();
        MapInitializer.cacheEnabled = false;
        // Clearing the accessory version keeps the next instance's onResume from finishing at once
        // because of a stale version.
        AppConfig.accessoryVersion = "";
        DevicePoller.getInstance().stopPolling();
        DroneManager.getInstance().stopSession();
        this.stopLive();
        AppConfig.reset();
        this.figureQualityManager.release();
        this.bottomParameterBar.release();
        EventHub.getInstance().setProgressListener(null);
        DroneManager.getInstance().stopSession();
        DevicePoller.getInstance().stopPolling();
        this.figureQualityManager.release();
        // The null check covers the case where location permission was missing and
        // startLocationUpdates never ran.
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this.locationListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only while the main panel is showing. Returning false without
            // calling super.onKeyDown keeps the default back handling from closing the activity.
            int coverVisibility = this.coverLayout.getVisibility();
            BaseControlView baseControlView = this.mainController;
            if (baseControlView != null && baseControlView.isShowing()) {
                // A collapsed main panel with the cover hidden switches to its loading state on
                // back; in every other case, back only stays inside the panel.
                if (!this.mainController.isExpanded() && coverVisibility != View.VISIBLE) {
                    this.mainController.setLoading(true);
                }
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 1000001 and 1000002 carry the picked route's id, type and execute type, each
        // defaulting to 0. The first (from the route menu) goes to the AI fly panel; the second
        // (from the open route panel) loads the route into that panel.
        if (requestCode == 1000001 && resultCode == RESULT_OK) {
            // Missing extras default to 0.
            long id = data.getLongExtra("id", 0);
            int type = data.getIntExtra("type", 0);
            int excutetype = data.getIntExtra("excutetype", 0);
            this.midaRoPanel.startTask(id, type, excutetype);
        }

        if (requestCode == 1000002 && resultCode == RESULT_OK) {
            long id = data.getLongExtra("id", 0);
            int type = data.getIntExtra("type", 0);
            int excutetype = data.getIntExtra("excutetype", 0);
            this.flightTaskManager.updateVellaTroProgress(id, type, excutetype);
        }

        switch (requestCode) {
            case 100:
                // Result 100 carries the picked account under "authAccount"; a null name or
                // missing extras leave the account unchanged.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getExtras().getString("authAccount");
                    if (accountName != null) {
                        this.youTubeAccountManager.setAccountName(accountName);
                        this.mainController.onAccountPicked();
                    }
                }
                break;
            case 101:
                // For 101, OK continues with the account, while any other result re-checks the
                // Play services status.
                if (resultCode == RESULT_OK) {
                    this.youTubeAccountManager.ensureAccount();
                } else {
                    this.youTubeAccountManager.isPlayServicesAvailable();
                }
                break;
            case 102:
                // For 102, any result other than OK opens the account picker again.
                if (resultCode != RESULT_OK) {
                    this.youTubeAccountManager.pickAccount();
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void onZoomChanged(int progress) {
        // Like the other task-start handlers below, this first hides the flight panels, then
        // starts the flight task and applies controlVisible again.
        this.stopPanels();
        this.mapVideoController.refreshVideoState();
        this.flightTaskManager.startCurveIdle(progress);
        this.setControlVisible(this.controlVisible);
    }

    @Override
    public void onCompassChanged(float heading) {
        // The heading turns the map's device marker only once the map is ready; the north
        // indicator and the angle bar update every time.
        if (this.mapVideoController.getMapView().isMapReady()) {
            this.mapVideoController.getMapView().setDeviceAngle(heading);
        }

        this.deviceNorthView.setNorthAngle(heading);
        this.planeAngleSeekBar.setViewAngle(heading);
    }

    public void onRecordRequested() {
        this.stopPanels();
        this.flightTaskManager.startFlyScrewIdle();
        // Marks the right tool bar busy while the task runs; onTaskStopped and showTaskResult
        // clear it.
        this.rightToolsBar.setBusy(true);
    }

    public void onModeSwitched(int mode) {
        this.stopPanels();
        this.rightToolsBar.setBusy(true);
        // Starts the curve process with the mode, -1 as its size and 0 as its index.
        this.flightTaskManager.setCurveProcess(mode, -1L, 0);
    }

    @Override
    public void onTaskStarted(int progress) {
        MidaRoButtonPanel panel = this.midaRoButtonPanel;
        // Null-checked because the flight task manager can report before the panel exists.
        if (panel != null) {
            panel.setFlyMode(progress);
            this.midaRoButtonPanel.refreshProgress();
        }
    }

    public void onFrameReceived(int total, long totalSize, int current, int index) {
        this.stopPanels();
        this.flightTaskManager.setCurveProcess(total, totalSize, index);
        this.rightToolsBar.setBusy(true);
    }

    @Override
    public void onErrorCodes(List<X8ErrorCodeInfo> list) {
        // Error codes that arrive while the activity is not resumed are dropped, not stored.
        if (this.resumed) {
            this.leftToolsBar.updateErrorCodes(list);
        }
    }

    public void onFollowRequested() {
        this.stopPanels();
        this.mapVideoController.resumeMapMode();
        this.flightTaskManager.startFollowSurroundIdle();
        this.rightToolsBar.setBusy(true);
        this.setControlVisible(this.controlVisible);
    }

    @Override
    public void onFcStatus(AutoFcBattery status) {
        // The same battery report feeds the fly-status panel twice, once as the whole object and
        // once as the remaining percentage, and also goes to the main controller.
        this.rootViewFlyStatus.updateBattery(status);
        this.rootViewFlyStatus.setPowerPercent(status.getRemainPercentage());
        this.mainController.updateFcStatus(status);
    }

    public void onFocusRequested() {
        this.stopPanels();
        this.mapVideoController.enableFullscreenMode();
        this.flightTaskManager.startPointToPointIdle();
        this.rightToolsBar.setBusy(true);
        this.setControlVisible(this.controlVisible);
    }

    @Override
    public void onPanelFlagChanged(boolean flag) {
        MainPanelController controller = this.mainController;
        if (controller != null) {
            controller.setPanelFlag(flag);
        }
    }

    public void onCameraShutterRequested(int mode) {
        this.stopPanels();
        this.mapVideoController.enableFullscreenMode();
        this.flightTaskManager.startAutoPhotoIdle(mode);
        this.rightToolsBar.setBusy(true);
        this.setControlVisible(this.controlVisible);
    }

    public void onSarRequested(int mode) {
        this.stopPanels();
        // SAR uses the small-screen video mode, while the shutter and focus paths switch to
        // fullscreen.
        this.mapVideoController.enableSmallScreenMode();
        this.flightTaskManager.startSar();
        this.rightToolsBar.setBusy(true);
        this.setControlVisible(this.controlVisible);
    }

    public void onGravitationRequested() {
        this.stopPanels();
        this.flightTaskManager.startGravitation();
        this.rightToolsBar.setBusy(true);
        this.setControlVisible(this.controlVisible);
    }

    @Override
    public void onTaskRunningChanged(boolean state) {
        // While a task runs, the map buttons keep their layout hidden, and the AI panel is told
        // about the state.
        this.midaRoPanel.onTaskStateChanged(state);
        this.mapButtonsPanel.setKeepLayoutHidden(state);
    }

    @Override
    public void onAckCheck(AckCheckState ackCheckData) {
        CameraParamAdjuster adjuster = this.cameraParamAdjuster;
        // Null-checked because the adjuster is created only at the end of initManagers.
        if (adjuster != null) {
            adjuster.onAckCheck(ackCheckData);
        }
    }

    @Override
    public void onTaskEnded() {
        MidaRoButtonPanel panel = this.midaRoButtonPanel;
        if (panel != null) {
            panel.onTaskCompleted();
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCameraInfo(AutoCameraStateADV cameraInfoData) {
        // Camera reports count only while the link state is above 0, which the disconnect paths
        // set to -1, and only outside offline mode.
        if (DroneManager.getInstance().getLinkState().getState() > 0 && !AppConfig.offlineMode) {
            int mode = cameraInfoData.getMode();
            // Modes 16, 17, 19, 20, 21 and 22 set photo capture. Modes 32, 33, 34, 36 and 38 set
            // record. Any other mode leaves the capture mode as it was.
            if (mode != 16 && mode != 17 && mode != 19 && mode != 20 && mode != 21 && mode != 22) {
                if (mode == 32 || mode == 33 || mode == 34 || mode == 38 || mode == 36) {
                    CameraSettings.CaptureMode current = CameraSettings.captureMode;
                    CameraSettings.CaptureMode record = CameraSettings.CaptureMode.record;
                    if (current != record) {
                        CameraSettings.captureMode = record;
                    }
                }
            } else {
                CameraSettings.CaptureMode current = CameraSettings.captureMode;
                CameraSettings.CaptureMode takePhoto = CameraSettings.CaptureMode.takePhoto;
                if (current != takePhoto) {
                    CameraSettings.captureMode = takePhoto;
                }
            }
            // An info value of 2 overrides the step above with recording; for example, mode 33
            // with info 2 ends as recording, not record.
            if (cameraInfoData.getInfo() == 2) {
                CameraSettings.captureMode = CameraSettings.CaptureMode.recording;
            }
            this.rightToolsBar.updateCameraState(cameraInfoData);
            this.bottomParameterBar.updateCameraState(cameraInfoData);
            this.cameraActions.updateCameraState(cameraInfoData);
            // States 2, 3 and 6 post a false camera-state event on the default EventBus.
            if (cameraInfoData.getState() == 3 | cameraInfoData.getState() == 2 | cameraInfoData.getState() == 6) {
                EventBus.getDefault().post(new EventMessage<>("x8_camera_state_event_key", Boolean.FALSE));
            }
            if (AppConfig.isDebugMode()) {
                // Debug builds show the raw camera report's toString in the sensor container.
                this.sensorTempContainer.setVisibility(View.VISIBLE);
                this.sensorTemperatureLabel.setText(cameraInfoData.toString());
            }
        }
    }

    public void setFullscreen(boolean isFullscreen) {
        // Unlike exitFullscreen, this applies the mode even if it is already in effect, and
        // leaving fullscreen also hides the right bar's switch.
        this.setFullscreenMode(isFullscreen);
        if (isFullscreen) {
            this.displayMode = DisplayMode.FULL;
        } else {
            this.displayMode = DisplayMode.NORMAL;
            this.rightToolsBar.setSwitchVisible(false);
        }
    }

    @Override
    public void onRecordingChanged(boolean recording) {
        // The link's connected flag ends up equal to the recording flag. If recording starts while
        // the flag is false, the capture state is reset first; when cameraActions is still null,
        // the flag is left unchanged.
        boolean connected = DroneManager.getInstance().getLinkState().connected;
        if (recording && !connected) {
            CameraActions cameraActions = this.cameraActions;
            if (cameraActions != null) {
                cameraActions.resetCapture();
                DroneManager.getInstance().getLinkState().connected = recording;
            }
        } else {
            DroneManager.getInstance().getLinkState().connected = recording;
        }
    }

    @Override
    public void onFlightState(FlightState stateData) {
    }

    @Override
    public void onFlightInfo(AutoFcSportState flighInfoData) {
        // The plane angle is computed from the report's home longitude and latitude; the int casts
        // drop the fraction, so 45.9 degrees shows as 45.
        double angle = this.planeAngleSeekBar.computeAngle(flighInfoData.getHomeLongitude(), flighInfoData.getHomeLatitude());
        this.planeAngleSeekBar.setPlaneOrientation((int) angle);
        this.planeAngleSeekBar.setHeadOrientation((int) flighInfoData.getHeading());

        this.ballProgress.setAngle(flighInfoData.getRollAngle());
        this.ballProgress.setProgress(flighInfoData.getPitchAngle());

        this.rootViewFlyStatus.updateFlyData(flighInfoData);
        // Map updates wait for the map to be ready, and the view follows the drone only while the
        // map is fullscreen.
        if (this.mapVideoController.getMapView().isMapReady()) {
            this.mapVideoController.getMapView().onDroneLocation(flighInfoData.getHomeLatitude(), flighInfoData.getHomeLongitude());
            this.mapVideoController.getMapView().updateDroneMarker(flighInfoData.getHomeLatitude(), flighInfoData.getHomeLongitude());
            this.mapVideoController.getMapView().onHeading(flighInfoData.getHeading());
            if (this.mapVideoController.isFullscreen()) {
                this.mapVideoController.getMapView().moveToDrone();
            }
        }

        // Every flight report also runs the task manager's mode check, then passes the data to the
        // task, AI panel and map-button listeners.
        this.flightTaskManager.onFlightModeChanged();
        this.flightTaskManager.onDataUpdate(flighInfoData);
        this.midaRoPanel.onFlightDataUpdate(flighInfoData);
        this.mapButtonsPanel.setMidaRoInfo(flighInfoData);
    }

    public void stopPanels() {
        // Hides the status, left, bottom and right bars. hideAllControls, by contrast, keeps the
        // left and status bars and hides the camera adjust panel, video card and pose ball.
        this.rootViewFlyStatus.hideView();
        this.leftToolsBar.hideView();
        this.bottomParameterBar.hideView();
        this.rightToolsBar.hideView();
        this.mapButtonsPanel.hideTakeoffLayout();
        this.midaRoButtonPanel.collapseContainer();
    }

    @Override
    public void onGimbalState(GimbalState gimbalStateData) {
        this.bottomParameterBar.updateCloudAngle(gimbalStateData);
        this.cameraAdjustController.onAttitudeUpdate(gimbalStateData);
    }

    public void hideAllControls() {
        this.bottomParameterBar.hideView();
        this.rightToolsBar.hideView();
        this.mapButtonsPanel.hideTakeoffLayout();
        this.midaRoButtonPanel.collapseContainer();
        this.cameraAdjustController.hideView();
        this.mapVideoController.hideVideoCard();
        this.poseBallContainer.setVisibility(View.GONE);
    }

    @Override
    public void onMyLocationChanged(AckAutoHomeInfo homeInfo) {
        // The home marker is set only when the map is ready; a report that arrives earlier is not
        // kept.
        if (this.mapVideoController.getMapView().isMapReady()) {
            this.mapVideoController.getMapView().setHomeLocation(homeInfo.getHomeLocation().latitude,
                    homeInfo.getHomeLocation().longitude);
        }
    }

    public void setLiveVisible(boolean visible) {
        // Hiding also resets the texts to the connecting label, 00:00 and FPS:0.0, ready for the
        // next stream.
        liveShowing = visible;
        liveStatusLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            liveStatusText.setText(getString(R.string.x8_controller_custom_live_connecting));
            liveTimeText.setText("00:00");
            liveFpsText.setText("FPS:0.0");
        }
    }

    /**
     * Show whether the live stream is running or still connecting.
     */
    public void setLiveStatusText(boolean isLive) {
        // Shows the living label when isLive is true and the connecting label otherwise.
        liveStatusText.setText(getString(isLive ? R.string.x8_controller_custom_living : R.string.x8_controller_custom_live_connecting));
    }

    public void onFlyStatusDisplay(boolean isDisplay) {
        this.bottomParameterBar.setZoomVisible(isDisplay);
    }

    @Override
    public void onTrackResult(AutoVcTracking trackResult) {
    }

    public void showFlyStatusPanel() {
        this.rootViewFlyStatus.showView();
    }

    @Override
    public void onRelayData(AutoFcRelayInfo relayData) {
    }

    @Override
    public void onRelayHeart(AutoRelayHeart relayHeartDataInfo) {
        this.rootViewFlyStatus.setRelayHeartInfo(relayHeartDataInfo);
    }

    @Override
    public void onStatusValue(int value) {
        this.rootViewFlyStatus.updateStatusValue(value);
    }

    @Override
    public void onSetFlight(AutoFcHeart setFlightData, boolean isReceive) {
        // Each heartbeat is passed to five panels; the overlay event is set only in debug builds.
        this.midaRoPanel.refreshButtonStates(setFlightData, isReceive);
        this.rootViewFlyStatus.updateFlightMode(setFlightData);
        this.mapButtonsPanel.updateTakeoffLandingState(setFlightData, isReceive);
        this.midaRoButtonPanel.updateForDroneState(setFlightData);
        this.bottomParameterBar.onHangerInfo(setFlightData);
        if (AppConfig.isDebugMode()) {
            this.mapVideoController.setOverlayEvent(setFlightData);
        }
    }

    @Override
    public void onSignalQuality(AckGetSignalQuality signalQualityData) {
        this.rootViewFlyStatus.setSignalInfo(signalQualityData);
        // Signal quality always updates the fly-status panel, and debug builds also show it as
        // overlay data.
        if (AppConfig.isDebugMode()) {
            this.mapVideoController.setOverlayData(signalQualityData);
        }
    }

    @Override
    public void onPairState(RcMatchState pairStateData) {
    }

    public void setFullscreenMode(boolean full) {
        if (full) {
            // Entering fullscreen hides every bar plus the camera adjust panel and the video card.
            this.stopPanels();
            this.cameraAdjustController.hideView();
            this.mapVideoController.hideVideoCard();
        } else {
            this.rootViewFlyStatus.showView();
            this.rightToolsBar.showView();
            this.leftToolsBar.showView();
            this.bottomParameterBar.showView();
            // The takeoff and AI-fly buttons come back only when no flight task is busy.
            if (!this.flightTaskManager.isBusy()) {
                this.mapButtonsPanel.showTakeoffLayout();
                this.midaRoButtonPanel.showContainer();
            }

            this.rightToolsBar.setFullscreenUi(this.mapVideoController.isFullscreen());
            this.mapButtonsPanel.updateMapViewState(this.mapVideoController.isFullscreen());
            // The video card is shown again when needed, based on controlVisible.
            this.mapVideoController.showIfNotVisible(this.controlVisible);
        }
    }

    /**
     * Has no overrides; menuCallback passes it to playVideo.
     */
    private PlayCallback liveResultCallback = new PlayCallback() {
    };

    PanelStateCallback panelStateCallback = new PanelStateCallback() {
    };

    private PromptCallback promptCallback = new PromptCallback() {
    };

    public MenuCallback menuCallback = new MenuCallback() {
        @Override
        public void onShow() {
            // onShow and onHide differ only in starting or stopping the sub panel. Both turn off
            // loading and hide the right bar, map buttons, AI-fly container and status bar, and
            // hide the video card only when the map is not fullscreen.
            subPanel.start();
            mainController.setLoading(false);
            if (!mapVideoController.isFullscreen()) {
                mapVideoController.hideVideoCard();
            }
            rightToolsBar.hideView();
            mapButtonsPanel.hideTakeoffLayout();
            midaRoButtonPanel.collapseContainer();
            rootViewFlyStatus.hideView();
        }

        @Override
        public void onRefresh() {
            mainController.showCameraPanel();
        }

        @Override
        public void onBack() {
            // Leaving the menu restores the same panels as onTaskStopped, including the re-applied
            // control visibility.
            leftToolsBar.showView();
            rootViewFlyStatus.showView();
            bottomParameterBar.showView();
            rightToolsBar.showView();
            mapButtonsPanel.restoreLayout();
            midaRoButtonPanel.restoreContainer();
            rightToolsBar.setVisibleForMap(mapVideoController.isFullscreen());
            mapVideoController.restoreView();
            setControlVisible(controlVisible);
        }

        @Override
        public void onHide() {
            subPanel.stop();
            mainController.setLoading(false);
            if (!mapVideoController.isFullscreen()) {
                mapVideoController.hideVideoCard();
            }
            rightToolsBar.hideView();
            mapButtonsPanel.hideTakeoffLayout();
            midaRoButtonPanel.collapseContainer();
            rootViewFlyStatus.hideView();
        }

        @Override
        public void onItemSelected(String url) {
            // Choosing a stream turns on loading, keeps the URL, starts playback and shows the
            // live bar in its connecting state until setLiveStatusText(true).
            mainController.setLoading(true);
            liveUrl = url;
            mapVideoController.playVideo(url, liveResultCallback);
            setLiveVisible(true);
            setLiveStatusText(false);
        }

        @Override
        public void onReset() {
            // The sub panel is dismissed before it is reset.
            subPanel.dismiss();
            subPanel.reset();
        }
    };


    public ControlCallback flowCallback = new ControlCallback() {
        @Override
        public void onRouteReset(boolean open) {
            rootViewFlyStatus.refreshFlyData();
            flightTaskManager.onFlightModeChanged();
        }

        @Override
        public void onMapType(int position) {
            mapVideoController.getMapView().setMapType(position);
        }

        @Override
        public void onSettingsToggle() {
            // The main controller is told whether the live status bar is currently VISIBLE.
            mainController.onSettingsToggle(liveStatusLayout.getVisibility() == View.VISIBLE);
        }

        @Override
        public void onCameraShutter() {
            mainController.onCameraShutter();
        }

        @Override
        public void onCameraRecord() {
            mainController.onCameraRecord();
        }

        @Override
        public void onCameraMode() {
            mainController.onCameraMode();
        }

        @Override
        public void onCameraStop() {
            mainController.onCameraStop();
        }

        @Override
        public boolean onIntercept(boolean open) {
            // Never intercepts, for either value of open.
            return false;
        }

        @Override
        public void onCameraZoom() {
            mainController.onCameraZoom();
        }
    };

    private FlightModeListener cameraModeListener = new FlightModeListener() {
        @Override
        public void onTakeoff() {
            // The null check matters because this listener can fire before initViews has built the
            // bottom bar; updateVideoRatio runs only after it.
            if (bottomParameterBar != null) {
                bottomParameterBar.updateSizeText();
                updateVideoRatio();
            }
        }

        @Override
        public void onArmChanged(boolean restore) {
            // The status and bottom bars come back only when restore is true; the right bar turns
            // transparent in both cases.
            if (restore) {
                rootViewFlyStatus.showView();
                bottomParameterBar.showView();
            }
            rightToolsBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        @Override
        public void onLand() {
            // Refreshes the camera mode and then runs the flight-mode check.
            if (cameraActions != null) {
                cameraActions.refreshMode();
            }
            flightTaskManager.onFlightModeChanged();
        }

        @Override
        public void onStatusUpdate(AckCameraCurrentParameters info) {
            // A null parameter report is ignored, which leaves mapReady and the video ratio
            // unchanged.
            if (info != null) {
                bottomParameterBar.updateCameraParams(info);
                if (info.getCameraImageMeter() == 2) {
                    // mapReady is true only while the camera meters at a spot (metering mode 2).
                    // Preview taps and the restored metering view depend on it.
                    mapReady = true;
                } else {
                    mapReady = false;
                }
                updateVideoRatio();
            }
        }

        @Override
        public void onModeNameChanged(String message) {
        }

        // The camera parameter page reports ISO as speed, shutter as altitude and EV as battery.
        @Override
        public void onSpeedChanged(int value) {
            bottomParameterBar.updateIsoText(value);
        }

        @Override
        public void onAltitudeChanged(int value) {
            bottomParameterBar.updateShutterText(value);
        }

        @Override
        public void onBatteryChanged(int value) {
            bottomParameterBar.updateEvText(value);
        }

        // Signal and grid-line changes both pass their value to setVideoMode.
        @Override
        public void onSignalChanged(int mode) {
            mapVideoController.setVideoMode(mode);
        }

        @Override
        public void onGridLineChanged(int type) {
            mapVideoController.setVideoMode(type);
        }
    };

    public DeviceInfo deviceInfoListener = new DeviceInfo() {
        // A successful switch to media mode 0 clears deviceInfoRequested, so the next
        // drone-connected report sends mode 1 again.
        private void onPlaybackResult(CmdResult result, Object data) {
            if (result.getSuccess()) {
                deviceInfoRequested = false;
            }
        }

        @Override
        public void onFirstOverrideKey(boolean pressed) {
            // The shutter key works only when isUiLocked reports unlocked.
            if (isUiLocked()) {
                return;
            }
            cameraActions.onShutterKey();
        }

        @Override
        public void onCentreKey(boolean pressed) {
            // The centre key needs a home fix as well as an unlocked UI before it toggles the
            // gimbal.
            if (!DroneManager.getInstance().getFlightState().hasHomeFix()) {
                return;
            }
            if (isUiLocked()) {
                return;
            }
            cameraAdjustController.toggleGimbal();
        }

        @Override
        public void onUpKey(boolean pressed) {
            // Checks the same conditions as isUiLocked except mainController.isShowing, so up and
            // down still step through the main panel's items while it is open.
            if (resumed && !flightTaskManager.isBusy() && !cameraActions.isShowing() && !midaRoPanel.isShowing()
                    && displayMode != DisplayMode.FULL && !cameraAdjustController.isShowing()) {
                mainController.selectPreviousItem();
                hideAllControls();
            }
        }

        @Override
        public void onRightKey(boolean pressed) {
            if (isUiLocked()) {
                return;
            }
            bottomParameterBar.selectNextParam();
        }

        @Override
        public void onLeftKey(boolean pressed) {
            if (isUiLocked()) {
                return;
            }
            bottomParameterBar.selectPreviousParam();
        }

        @Override
        public void onSecondOverrideKey(boolean pressed) {
            // Also requires MapVideoController.clickEnabled. After the toggle, the card's new size
            // decides the mode: a card that is not small gets small-screen mode, and a small one
            // returns to map mode.
            if (!isUiLocked() && MapVideoController.clickEnabled) {
                mapVideoController.toggleScreen();
                if (!mapVideoController.getMapVideoCard().isSmallScreen()) {
                    mapVideoController.enableSmallScreenMode();
                } else {
                    mapVideoController.resumeMapMode();
                }
                setControlVisible(controlVisible);
            }
        }

        @Override
        public void onDownKey(boolean pressed) {
            if (resumed && !flightTaskManager.isBusy() && !cameraActions.isShowing() && !midaRoPanel.isShowing()
                    && displayMode != DisplayMode.FULL && !cameraAdjustController.isShowing()) {
                mainController.selectNextItem();
                hideAllControls();
            }
        }

        @Override
        public void onExtraKey(boolean pressed) {
            if (isUiLocked()) {
                return;
            }
            // The media activity opens right away; the mode-0 result only affects
            // deviceInfoRequested.
            droneCommands.setMediaMode((byte) 0, this::onPlaybackResult);
            startActivity(new Intent(X8sMainActivity.this, X8MediaActivity.class));
        }

        @Override
        public void onOverrideCentreKey() {
            cameraAdjustController.hideView();
        }
    };

    private final FrameInfoListener frameInfoListener = new FrameInfoListener() {
        // Largest frame size reported since this listener was created; it is never reset.
        private int maxFrameSize;

        @Override
        public void onFrameInfo(int frameSize, int receiveTime) {
            // Each report raises the maximum if needed, then shows the current size, the maximum
            // and the receive time in frameInfoText.
            if (frameSize > maxFrameSize) {
                maxFrameSize = frameSize;
            }
            String text = "I\u5e27\u5927\u5c0f\uff1a" + frameSize + "\n\u6700\u5927I\u5e27\uff1a" + maxFrameSize
                    + "\n\u63a5\u6536I\u5e27\u8017\u65f6\uff1a" + receiveTime;
            frameInfoText.setText(text);
        }
    };

    private void onLocationReady() {
    }

    private void refreshDroneState() {
        // Runs from onCreate's delayed self-check; it opens the drone-state page and hides the
        // flight controls.
        mainController.selectItem(ItemCategory.DRONE_STATE);
        hideAllControls();
    }

    private void refreshLayoutLater() {
        // The 100 ms delay lets the pending layout pass finish before controlVisible is applied
        // again.
        mainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setControlVisible(controlVisible);
            }
        }, 100L);
    }

    private void loadDroneSn() {
        flightFacade.requestDeviceSn(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object result) {
                // A null or failed result leaves needActivationCheck true, so the next
                // drone-connected report asks again.
                if (null != cmdResult) {
                    if (cmdResult.getSuccess()) {
                        AckDeviceSN ack = (AckDeviceSN) result;
                        droneSn = ack.getSn();
                        if (AppConfig.isDebugMode()) {
                            // Debug builds also write the serial into the power field, which
                            // requires it to parse as a long.
                            setPowerNumber(droneSn);
                        }
                        // After this, connect reports stop requesting the serial number.
                        needActivationCheck = false;
                        InsuranceManager insuranceManager = InsuranceManager.getInstance();
                        insuranceManager.checkDroneActiveStatus(droneSn, new Request2(new Callback2() {
                            @Override
                            public void onSuccess(Object o) {
                                NetModel netModel = JSON.parseObject(o.toString(), NetModel.class);
                                if (netModel.isSuccess()) {
                                    Map<String, Object> map = (Map<String, Object>) JSON.parseObject(netModel.getData().toString(), Map.class);

                                    String status = (String) map.get("status");
                                    // Only status "0", after trimming, leads to checkActivation,
                                    // which in turn shows the activation dialog when its own
                                    // request succeeds.
                                    if (status.trim().equals("0")) {
                                        checkActivation();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Object object) {

                            }
                        }));
                    }
                }
            }
        });
    }

    public MainPanelController getMainController() {
        return this.mainController;
    }

    public TrackerStateHolder getTrackerState() {
        return this.trackerState;
    }

    public AiTrackController getAiTrackController() {
        return this.aiTrackController;
    }

    public DeviceControlFacade getDeviceControlFacade() {
        return this.deviceControlFacade;
    }

    public DroneCommands getDroneCommands() {
        return this.droneCommands;
    }

    public FlightFacade getFlightFacade() {
        return this.flightFacade;
    }

    /**
     * Returns the same object as getDroneCommands.
     */
    public DroneCommands getCommandSender() {
        return this.droneCommands;
    }

    public ControlCommands getControlCommands() {
        return this.controlCommands;
    }

    /** The vision module's facade: the AI panels' target-tracking switch. */
    public MissionFacade getMission() {
        return this.missionFacade;
    }

    /**
     * The AI-fly button of the map buttons opens the AI mode page.
     */
    public void openMidaRoPage() {
        midaRoPanel.showPanel();
    }

    /**
     * A cancelled task restores the panels the same way a stopped one does.
     */
    public void onTaskCancelled() {
        onTaskStopped();
    }
}
