package controllers;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.ui.activity.update.X8UpdateDetailActivity;

import app.control.panels.AdvancedSetupItem;
import app.control.panels.CloudCalibrationPanel;
import app.control.panels.CompassCalibrationItem;
import app.control.panels.DebugParamsController;
import app.control.panels.DroneStatePanel;
import app.control.panels.ExpSettingPage;
import app.control.panels.FiveKeyDefineView;
import app.control.panels.FrequencyPointSettingView;
import app.control.panels.GimbalSensorPage;
import app.control.panels.ItemSelectorPanel;
import app.control.panels.LiveStreamPanel;
import app.control.panels.RcMatchCodePage;
import app.control.panels.RockerModeHolder;
import app.control.panels.SensitivitySettingPage;
import app.control.panels.SensorCheckPanel;
import app.flightlog.PlaybackSyncView;
import app.flow.ActionCallback;
import app.flow.BaseControlView;
import app.flow.CloseableCallback;
import app.flow.CloseableTripleCallback;
import app.flow.ControlCallback;
import app.flow.MenuCallback;
import app.flow.IndexCallback;
import app.flow.PanelStateCallback;
import app.flow.QuadCallback;
import app.flow.SeekCallback;
import app.flow.SettingsNavigator;
import app.flow.SilentCallback;
import app.flow.SizeCallback;
import app.flow.TextActionCallback;
import app.livestream.YouTubeAccountManager;
import app.midaro.flymode.ItemCategory;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.DeviceControlFacade;
import app.midaro.mission.FigureQualityManager;
import app.midaro.mission.FlightFacade;
import app.midaro.panel.MapVideoController;
import app.model3.AutoFcBattery;

/**
 * The main screen's settings menu: the six category pages of ItemSelectorPanel and the drone-state
 * page, shown in one container over the flight view. The main screen opens a category with
 * selectItem (status-bar taps, the remote's menu keys) and closes the menu with setLoading(true)
 * (back key) or closeUi, which the drone-state page's close button calls too.
 */
public class MainPanelController extends BaseControlView {

    /**
     * Category order the remote's menu keys step through.
     */
    private static final ItemCategory[] KEY_ORDER = {ItemCategory.FC_ITEM, ItemCategory.RC_ITEM,
            ItemCategory.GIMBAL_ITEM, ItemCategory.CHANNEL_ITEM, ItemCategory.BATTERY_ITEM,
            ItemCategory.GENERAL_ITEM, ItemCategory.DRONE_STATE};

    private final X8sMainActivity activity;
    private final YouTubeAccountManager accountManager;
    private View menuView;
    private ItemSelectorPanel itemSelector;
    private DroneStatePanel droneStatePanel;
    private PlaybackSyncView flightLogView;

    private MenuCallback menuCallback;
    private ControlCallback flowCallback;
    private PanelStateCallback panelStateCallback;
    private MapVideoController mapController;
    private ControlCommands controlCommands;
    private FigureQualityManager figureQualityManager;
    private FlightFacade flightFacade;
    private DeviceControlFacade deviceControl;

    private ItemCategory selected = ItemCategory.FC_ITEM;
    private boolean connected;

    public MainPanelController(View rootView, X8sMainActivity activity, YouTubeAccountManager accountManager) {
        super(rootView);
        this.activity = activity;
        this.accountManager = accountManager;
    }

    @Override
    public void bindView(View view) {
        menuView = view.findViewById(R.id.x8_main_setting_menu);
        overlayView = menuView;
        itemSelector = new ItemSelectorPanel(menuView);
    }

    @Override
    public void initViews() {
        menuView.setVisibility(View.GONE);
    }

    /**
     * The flight-controller page's three entries open its sub-pages over the menu: compass
     * calibration, stick EXP and stick sensitivity. Each page inflates into a container of its
     * own, which it hides when it closes, and is shown again with onDestroy.
     */
    private CompassCalibrationItem compassPage;
    private ExpSettingPage expPage;
    private SensitivitySettingPage sensitivityPage;
    private ViewGroup compassContainer;

    private final ActionCallback fcActions = new ActionCallback() {
        @Override
        public void onFirst() {
            if (compassPage == null) {
                compassContainer = newPageContainer();
                compassPage = new CompassCalibrationItem(compassContainer);
                compassPage.setCalibrationManager(controlCommands);
                compassPage.setStateListener(compassListener);
            }
            compassPage.onDestroy();
        }

        @Override
        public void onSecond() {
            if (expPage == null) {
                expPage = new ExpSettingPage(newPageContainer());
                expPage.setController(controlCommands);
            }
            expPage.onDestroy();
            // The page reads the curves the drone holds when it first shows linked.
            expPage.onVisibilityChanged(connected);
        }

        @Override
        public void onThird() {
            if (sensitivityPage == null) {
                sensitivityPage = new SensitivitySettingPage(newPageContainer());
                sensitivityPage.setController(controlCommands);
            }
            sensitivityPage.onDestroy();
        }
    };

    /**
     * The compass page closes itself when nothing runs (onGammaAction); its return button and the
     * confirmed result (onClose) take it off the menu.
     */
    private final CloseableTripleCallback compassListener = new CloseableTripleCallback() {
        @Override
        public void onAlphaAction() {
        }

        @Override
        public void onBetaAction() {
        }

        @Override
        public void onGammaAction() {
        }

        @Override
        public void onClose() {
            compassContainer.setVisibility(View.GONE);
        }
    };

    private ViewGroup newPageContainer() {
        FrameLayout container = new FrameLayout(menuView.getContext());
        ((ViewGroup) menuView).addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return container;
    }

    /**
     * The settings pages' own pages (stick mode, five-key, pairing; the gimbal's advanced set-up,
     * sensors and calibration) open one at a time over the menu in x8_main_setting_page; each page's
     * return hides it again.
     */
    private ViewGroup openPage() {
        closeCalibration();
        ViewGroup page = activity.findViewById(R.id.x8_main_setting_page);
        page.removeAllViews();
        page.setVisibility(View.VISIBLE);
        return page;
    }

    private void closePage() {
        activity.findViewById(R.id.x8_main_setting_page).setVisibility(View.GONE);
    }

    /**
     * The gimbal calibration shown last: its poll stops when another page takes its place or the
     * menu closes.
     */
    private CloudCalibrationPanel calibrationPage;

    private void closeCalibration() {
        if (calibrationPage != null) {
            calibrationPage.hideView();
            calibrationPage = null;
            closePage();
        }
    }

    /**
     * The stick-mode, pairing and gimbal-calibration pages return through their third action.
     */
    private final CloseableTripleCallback pageReturn = new CloseableTripleCallback() {
        @Override
        public void onAlphaAction() {
        }

        @Override
        public void onBetaAction() {
        }

        @Override
        public void onGammaAction() {
            closePage();
        }

        @Override
        public void onClose() {
        }
    };

    /**
     * The gimbal's advanced set-up and sensor pages return through their second action.
     */
    private final CloseableCallback pageBack = new CloseableCallback() {
        @Override
        public void onPrimary() {
        }

        @Override
        public void onSecondary() {
            closePage();
        }

        @Override
        public void onClose() {
        }
    };

    /**
     * The remote-controller page's buttons: pairing (onStart), the stick mode (setListener, with
     * the page's label callback) and a five-key button (onRangeChanged: key, its function). The
     * remote's calibration (onStop) has no page in this version.
     */
    private final SeekCallback rcSeek = new SeekCallback() {
        @Override
        public void onStart() {
            RcMatchCodePage page = new RcMatchCodePage(openPage());
            page.setController(controlCommands);
            page.setResultListener(pageReturn);
            page.updateConnectionState(connected);
        }

        @Override
        public void onStop() {
        }

        @Override
        public void setListener(IndexCallback callback) {
            RockerModeHolder page = new RockerModeHolder(openPage(), callback);
            page.setRcController(controlCommands);
            page.setModeListener(pageReturn);
            page.onDestroy();
        }

        @Override
        public void onRangeChanged(int currentMode, int range) {
            FiveKeyDefineView page = new FiveKeyDefineView(openPage());
            page.setKeyBinding(currentMode, range);
            page.setListener(new SizeCallback() {
                @Override
                public void onLayout() {
                }

                @Override
                public void onSizeChanged(int key, int function) {
                    itemSelector.setRcEnabledIndex(key, function);
                }
            });
            page.onDestroy();
        }
    };

    /**
     * The general page: a units change reaches the main screen through the flow callback (the
     * status bar shows its values in the new units), and the update entry opens the firmware
     * update list.
     */
    private final SilentCallback generalListener = new SilentCallback() {
        @Override
        public void onUnityChanged(boolean unity) {
            if (flowCallback != null) {
                flowCallback.onRouteReset(unity);
            }
        }

        @Override
        public void openUpdate() {
            activity.startActivity(new Intent(activity, X8UpdateDetailActivity.class));
        }

        /**
         * The flight-log list fills its own container over the main screen (x8_main_flight_log);
         * its back button hides it again, over the general page it was opened from.
         */
        @Override
        public void openFlightLog() {
            if (flightLogView == null) {
                flightLogView = new PlaybackSyncView(activity.findViewById(R.id.x8_main_flight_log), null);
                flightLogView.setCallback(new CloseableCallback() {
                    @Override
                    public void onPrimary() {
                    }

                    @Override
                    public void onSecondary() {
                    }

                    @Override
                    public void onClose() {
                    }
                });
            }
            flightLogView.onDestroy();
        }

        @Override
        public void openModify() {
            openSensorCheck();
        }

        @Override
        public void openDebugParams() {
            openDebugPage();
        }

        @Override
        public void openFrequencyPoint() {
            openFrequencyPage();
        }

        @Override
        public void openLive() {
            showLivePanel();
        }
    };

    /**
     * The general page's sensor entry: the IMU and compass readings with the IMU check, in its own
     * layout over the menu; the page hides it when closed.
     */
    private SensorCheckPanel sensorCheckPanel;

    private void openSensorCheck() {
        if (sensorCheckPanel == null) {
            ViewGroup container = newPageContainer();
            LayoutInflater.from(container.getContext()).inflate(R.layout.x8s21_main_fc_sensor_check, container, true);
            sensorCheckPanel = new SensorCheckPanel(container);
            sensorCheckPanel.setController(controlCommands);
            sensorCheckPanel.setCallback(new CloseableCallback() {
                @Override
                public void onPrimary() {
                }

                @Override
                public void onSecondary() {
                }

                @Override
                public void onClose() {
                }
            });
        }
        sensorCheckPanel.onDestroy();
    }

    /**
     * The general page's debug entry: relay and camera-rate parameters, over the menu until its
     * return button.
     */
    private ViewGroup debugContainer;

    private void openDebugPage() {
        if (debugContainer == null) {
            debugContainer = newPageContainer();
            new DebugParamsController(debugContainer).setOnBackListener(() -> debugContainer.setVisibility(View.GONE));
        }
        debugContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The general page's frequency-point entry: the point buttons and the meter, over the menu
     * until its return button.
     */
    private ViewGroup frequencyContainer;
    private FrequencyPointSettingView frequencyPage;

    private void openFrequencyPage() {
        if (frequencyContainer == null) {
            frequencyContainer = newPageContainer();
            frequencyPage = new FrequencyPointSettingView(frequencyContainer);
            frequencyPage.setReturnListener(() -> frequencyContainer.setVisibility(View.GONE));
        }
        frequencyContainer.setVisibility(View.VISIBLE);
        frequencyPage.refreshPoints();
    }

    /**
     * The general page's live entry: the live-source page over the menu, in a container of its
     * own (the page inflates into its parent and hides that parent on return). A URL that passes
     * the page's check starts the stream through the menu callback.
     */
    private LiveStreamPanel livePanel;

    private void showLivePanel() {
        if (livePanel == null) {
            livePanel = new LiveStreamPanel(activity, newPageContainer(), accountManager);
            livePanel.setStreamListener(new TextActionCallback() {
                @Override
                public void onAction() {
                }

                @Override
                public void onText(String url) {
                    livePanel.hideView();
                    if (menuCallback != null) {
                        menuCallback.onItemSelected(url);
                    }
                }
            });
        }
        livePanel.showView();
    }

    /**
     * The gimbal page's buttons: advanced set-up (one), calibration (two), the horizontal trim
     * (four), which opens in the main screen's side container through the menu callback, over the
     * flight view with the menu hidden (applying it opens the menu again); the
     * advanced set-up's tuning opens the sensors (three).
     */
    private final QuadCallback gimbalNavigation = new QuadCallback() {
        @Override
        public void onOne() {
            AdvancedSetupItem page = new AdvancedSetupItem(openPage());
            page.setGimbalPresenter(deviceControl);
            page.setNavigationListener(this);
            page.setAdvancedListener(pageBack);
            page.onDestroy();
        }

        @Override
        public void onTwo() {
            calibrationPage = new CloudCalibrationPanel(openPage());
            calibrationPage.setCalibrationController(controlCommands);
            calibrationPage.setCalibrationListener(pageReturn);
            calibrationPage.showView();
        }

        /**
         * The advanced set-up's three-axis tuning, once the drone accepts it, opens the gimbal's
         * sensor page (its layout holds the values the page polls).
         */
        @Override
        public void onThree() {
            ViewGroup container = openPage();
            LayoutInflater.from(activity).inflate(R.layout.x8s21_main_gimbal_sensor_layout, container, true);
            GimbalSensorPage page = new GimbalSensorPage(container);
            page.setSensorManager(deviceControl);
            page.setCommandSender(controlCommands);
            page.setNavigator(pageBack);
            page.onDestroy();
        }

        @Override
        public void onFour() {
            if (menuCallback != null) {
                hideView();
                menuCallback.onShow();
            }
        }
    };

    /**
     * The category pages get their facades once all four have been handed over.
     */
    private void bindPages() {
        if (controlCommands != null && figureQualityManager != null && flightFacade != null && deviceControl != null) {
            itemSelector.bindPanelData(mapController, flightFacade, controlCommands, figureQualityManager,
                    deviceControl, fcActions, rcSeek, generalListener, gimbalNavigation, new SettingsNavigator() {
                    });
        }
    }

    /**
     * Opens the menu on the given category; the drone-state page replaces the category pages.
     */
    public void selectItem(ItemCategory category) {
        selected = category;
        showView();
        visibleFlag = true;
        if (category == ItemCategory.DRONE_STATE) {
            itemSelector.closeUi();
            // Built when first opened, so the drone settings it asks for reach the linked drone.
            if (droneStatePanel == null) {
                droneStatePanel = new DroneStatePanel(menuView);
                droneStatePanel.setPanelCallback(this::closeUi);
            }
            droneStatePanel.showView();
            droneStatePanel.onVisibilityChanged(connected);
        } else {
            if (droneStatePanel != null) {
                droneStatePanel.hideView();
            }
            itemSelector.selectItem(category);
            itemSelector.onVisibilityChanged(connected);
        }
    }

    /**
     * The keys step on from the category shown, which a tap on the menu's items may have changed.
     */
    public void selectNextItem() {
        selectItem(KEY_ORDER[(indexOf(shown()) + 1) % KEY_ORDER.length]);
    }

    public void selectPreviousItem() {
        selectItem(KEY_ORDER[(indexOf(shown()) + KEY_ORDER.length - 1) % KEY_ORDER.length]);
    }

    private ItemCategory shown() {
        return selected == ItemCategory.DRONE_STATE ? selected : itemSelector.getSelectedItem();
    }

    private static int indexOf(ItemCategory category) {
        for (int i = 0; i < KEY_ORDER.length; i++) {
            if (KEY_ORDER[i] == category) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void closeUi() {
        closeCalibration();
        itemSelector.closeUi();
        if (droneStatePanel != null) {
            droneStatePanel.hideView();
        }
        hideView();
        visibleFlag = false;
        if (menuCallback != null) {
            menuCallback.onBack();
        }
    }

    /**
     * No page of this menu keeps the back key for a level of its own: the back key closes the menu.
     */
    public boolean isExpanded() {
        return false;
    }

    /**
     * true closes the menu (the back key), false keeps it open.
     */
    public void setLoading(boolean loading) {
        if (loading && isShowing()) {
            closeUi();
        }
    }

    public void showGimbalPanel() {
        selectItem(ItemCategory.GIMBAL_ITEM);
    }

    public void showCameraPanel() {
        if (isShowing()) {
            closeUi();
        }
    }

    public void resetPanels() {
        itemSelector.closeUi();
        if (droneStatePanel != null) {
            droneStatePanel.onVisibilityChanged(false);
        }
    }

    public void resetState() {
        selected = ItemCategory.FC_ITEM;
        resetPanels();
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        if (isShowing()) {
            itemSelector.onVisibilityChanged(connected);
            if (droneStatePanel != null) {
                droneStatePanel.onVisibilityChanged(connected);
            }
        }
    }

    public void setRelayConnected(boolean relayConnected) {
        relayFlag = relayConnected;
    }

    public void setPanelFlag(boolean flag) {
        itemSelector.setRcEnabled(flag);
    }

    public void updateFcStatus(AutoFcBattery battery) {
        itemSelector.setDeviceInfo(battery);
    }

    public void onAccountPicked() {
        accountManager.ensureAccount();
    }

    /**
     * The settings button toggles the menu; the live bar, when shown, stays over it.
     */
    public void onSettingsToggle(boolean liveShowing) {
        if (isShowing()) {
            closeUi();
        } else {
            selectItem(selected);
        }
    }

    /**
     * A camera action started from the remote closes the menu so its result can be seen.
     */
    public void onCameraShutter() {
        setLoading(true);
    }

    public void onCameraRecord() {
        setLoading(true);
    }

    public void onCameraMode() {
        setLoading(true);
    }

    public void onCameraStop() {
        setLoading(true);
    }

    public void onCameraZoom() {
        setLoading(true);
    }

    public void selectItemCallback(MenuCallback menuCallback) {
        this.menuCallback = menuCallback;
    }

    public void setFlowCallback(ControlCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    public void setPanelStateCallback(PanelStateCallback panelStateCallback) {
        this.panelStateCallback = panelStateCallback;
    }

    public void setMapController(MapVideoController mapController) {
        this.mapController = mapController;
    }

    public void setControlCommands(ControlCommands controlCommands) {
        this.controlCommands = controlCommands;
        bindPages();
    }

    public void setFigureQualityManager(FigureQualityManager figureQualityManager) {
        this.figureQualityManager = figureQualityManager;
        bindPages();
    }

    public void setFlightFacade(FlightFacade flightFacade) {
        this.flightFacade = flightFacade;
        bindPages();
    }

    public void setDeviceControl(DeviceControlFacade deviceControl) {
        this.deviceControl = deviceControl;
        bindPages();
    }
}
