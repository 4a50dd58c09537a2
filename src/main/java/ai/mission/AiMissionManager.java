/*
 * Tracks the aircraft's control mode and keeps at most one instance of each mission panel inside a
 * shared container view. updateMode reads the current control mode from DroneManager and compares
 * it with lastFlightMode. On a change it tears down the panel for the mode being left
 * (exitPreviousMode, then closePanels) and opens the panel for the new mode (startMode). Each
 * panel reports back through its listener field, which usually clears the container, shows a
 * result toast through the activity and nulls the panel reference, so the next start builds a
 * fresh panel. The controllers must be set before panels are built, because they are handed over
 * only at creation. Control-mode code 1 is special: exits, restores, busy/idle checks and focus
 * loss all test for it.
 */
package ai.mission;

import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.shared.SPStoreManager;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.DroneCommands;
import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.base2.CaptureListener;
import app.base2.DisplayListener;
import app.base2.EditListener;
import app.base2.FileResultListener;
import app.base2.HintListener;
import app.base2.ItemSelectListener;
import app.base2.LoadingListener;
import app.base2.PanelActionListener;
import app.base2.PanelVisibilityListener;
import app.base2.SelectionListener;
import app.base2.StartStopListener;
import app.base2.SwitchListener;
import app.base2.TimerListener;
import app.listener.StateListener;
import app.listener.UiCallback;
import app.model3.AutoFcSportState;
import app.state.AiFollowState;
import app.state.AppSettingsState;
import app.state.AutoPhotoState;
import app.state.PointToPointState;
import app.state.SurroundState;

public class AiMissionManager {

    /**
     * Every panel inflates into this view, and clearContainer casts it to ViewGroup, so it must be
     * one.
     */
    private View container;
    /**
     * Control mode seen on the previous updateMode. It starts at 1 so the first update exits
     * nothing, and it is reset to 1 when the window loses focus.
     */
    private int lastFlightMode = 1;
    private X8sMainActivity activity;
    /**
     * The three controllers stay null until setControllers or setDroneCommands runs, and panels
     * built before then receive null.
     */
    private ControlCommands controlCommands;
    private FlightFacade flightFacade;
    private DroneCommands droneCommands;
    private StartStopListener photoListener;
    private AutoPhotoPanel photoPanel;
    private AiFollowExecutePanel followPanel;
    private AiSurroundPanel surroundPanel;
    private PointToPointPanel pointPanel;
    private AppSettings appSettings;
    private FlyScrewPanel flyScrewPanel;
    private AiGravitationPanel gravitationPanel;
    private SarPanel sarPanel;
    private HeadLockPanel headLockPanel;
    private HeadLockPanel2 headLockPanel2;
    private TripodPanel tripodPanel;
    private FixedWingPanel fixedWingPanel;
    private TakeLandReturnPanel takeLandPanel;
    /**
     * Optional. notifyUi skips it when unset and otherwise sends true on mode start and false on
     * mode exit.
     */
    private UiCallback uiCallback;
    /**
     * Optional. It hears onModeStarted from startTakeLandPanel and onModeExited from the shared
     * tail of exitPreviousMode.
     */
    private StateListener stateListener;
    /**
     * Completion clears the container and toasts, but fixedWingPanel is dropped only in
     * onCaptureStop, so a completion alone leaves the reference set until closePanels or that
     * callback runs.
     */
    private CaptureListener fixedWingListener = new CaptureListener() {
        @Override
        public void onModeChanged(boolean success) {
            clearContainer();
            activity.showToastAndReset(success, activity.getString(R.string.x8_ai_fixedwing_complete));
        }

        @Override
        public void onCaptureStart() {
            activity.resetControlsState();
        }

        @Override
        public void onCaptureStop() {
            fixedWingPanel = null;
        }
    };
    /**
     * Used by HeadLockPanel2 (mode 12). headLockPanel2 is nulled in onShowDisplay, while
     * onHideDisplay only resets the activity controls.
     */
    private DisplayListener headingLockListener = new DisplayListener() {
        @Override
        public void onDisplayChanged(boolean success) {
            clearContainer();
            activity.showToastAndReset(success, activity.getString(R.string.x8_ai_heading_lock_complete));
        }

        @Override
        public void onShowDisplay() {
            headLockPanel2 = null;
        }

        @Override
        public void onHideDisplay() {
            activity.resetControlsState();
        }
    };
    /**
     * TripodPanel calls onShowHint from showView, and onHideHint (which drops tripodPanel) from
     * dismissPanel before onHintChanged. The reference is therefore already null when the
     * container is cleared and the toast shown.
     */
    private HintListener tripodListener = new HintListener() {

        @Override
        public void onHintChanged(boolean success) {
            clearContainer();
            activity.showToastAndReset(success, activity.getString(R.string.x8_ai_tripod_complete));
        }

        @Override
        public void onShowHint() {
            activity.resetControlsState();
        }

        @Override
        public void onHideHint() {
            tripodPanel = null;
        }
    };
    /**
     * Used by HeadLockPanel (mode 16), not HeadLockPanel2. onHide drops headLockPanel.
     */
    private PanelVisibilityListener aerialGraphListener = new PanelVisibilityListener() {
        @Override
        public void onToggled(boolean success) {
            clearContainer();
            activity.showToastAndReset(success, activity.getString(R.string.x8_ai_aerail_graph_complete));
        }

        @Override
        public void onShow() {
            activity.resetControlsState();
        }

        @Override
        public void onHide() {
            headLockPanel = null;
        }
    };
    /**
     * onClose and onToggle both clear the container and drop flyScrewPanel; only onToggle shows a
     * result toast, and only onClose refreshes the layout.
     */
    private PanelActionListener flyScrewListener = new PanelActionListener() {
        @Override
        public void onClose() {
            activity.refreshLayout();
            clearContainer();
            flyScrewPanel = null;
        }

        @Override
        public void onToggle(boolean success) {
            clearContainer();
            activity.showToastAndReset(success, activity.getString(R.string.x8_ai_fly_screw_complete));
            flyScrewPanel = null;
        }

        @Override
        public void onOpen() {
            activity.showFlightPanels();
        }
    };
    private SwitchListener gravitationListener = new SwitchListener() {

        @Override
        public void onEnable() {
            clearContainer();
            activity.showToastAndReset(true, activity.getString(R.string.x8_ai_fly_gravitation_interrupt));
            gravitationPanel = null;
        }

        @Override
        public void onDisable() {
            activity.refreshLayout();
            clearContainer();
            gravitationPanel = null;
        }

        @Override
        public void onCheckedChanged(boolean success) {
            clearContainer();
            activity.showToastAndReset(success, activity.getString(R.string.x8_ai_fly_gravitation_complete));
            gravitationPanel = null;
        }

        @Override
        public void onReset() {
            activity.showFlightPanels();
        }
    };
    /**
     * sarPanel is dropped only in onEditEnd. onEditModeChanged just clears the container and
     * toasts.
     */
    private EditListener sarListener = new EditListener() {

        @Override
        public void onEditModeChanged(boolean success) {
            clearContainer();
            activity.showToastAndReset(success, activity.getString(R.string.x8_ai_fly_sar_complete_tip));
        }

        @Override
        public void onEditStart() {
            activity.resetControlsState();
        }

        @Override
        public void onEditEnd() {
            sarPanel = null;
        }
    };
    /**
     * Drives the AppSettings (line) panel. Both onTick and onRunningChanged drop appSettings, so
     * the next start or curve execution builds a new one.
     */
    private TimerListener lineListener = new TimerListener() {
        @Override
        public void onTick() {
            activity.refreshLayout();
            clearContainer();
            appSettings = null;
        }

        @Override
        public void onRunningChanged(boolean success) {
            clearContainer();
            activity.showToastAndReset(success, activity.getString(R.string.x8_ai_fly_line_compelete_tip));
            appSettings = null;
        }

        @Override
        public void onFinish() {
            activity.showFlightPanels();
        }
    };
    private ItemSelectListener takeLandListener = new ItemSelectListener() {
        // The toast text comes from the panel itself rather than a fixed string resource.
        @Override
        public void onItemSelected(String tip, boolean success) {
            clearContainer();
            activity.showToastAndReset(success, tip);
            takeLandPanel = null;
        }

        @Override
        public void onCancel() {
            activity.showFlightPanels();
        }
    };
    /**
     * Point-to-point panel callbacks. A result toasts; clearing the selection refreshes the
     * layout. Both paths drop pointPanel.
     */
    private SelectionListener pointListener = new SelectionListener() {
        @Override
        public void onSelectChanged(boolean success) {
            clearContainer();
            activity.showToastAndReset(success, activity.getString(R.string.x8_ai_fly_follow_point_to_point_complete));
            pointPanel = null;
        }

        @Override
        public void onClearSelection() {
            activity.refreshLayout();
            clearContainer();
            pointPanel = null;
        }

        @Override
        public void onSelectAll() {
            activity.showFlightPanels();
        }
    };
    private LoadingListener surroundListener = new LoadingListener() {
        @Override
        public void onShowLoading() {
            activity.refreshLayout();
            clearContainer();
            surroundPanel = null;
        }

        @Override
        public void onBusyChanged(boolean success) {
            clearContainer();
            activity.showToastAndReset(success, activity.getString(R.string.x8_ai_fly_follow_surround_compelete_tip));
            surroundPanel = null;
        }

        @Override
        public void onHideLoading() {
            activity.showFlightPanels();
        }
    };
    /**
     * As with takeLandListener, onFileResult shows the tip string supplied by the follow panel.
     */
    private FileResultListener followListener = new FileResultListener() {
        @Override
        public void onFileResult(String tip, boolean success) {
            clearContainer();
            activity.showToastAndReset(success, tip);
            followPanel = null;
        }

        @Override
        public void onLoaded() {
            activity.refreshLayout();
            clearContainer();
            followPanel = null;
        }

        @Override
        public void onError() {
            activity.showFlightPanels();
        }
    };

    public AiMissionManager(View container, X8sMainActivity activity) {
        this.container = container;
        this.activity = activity;
        // The listener lambda captures the constructor parameter activity, the same object stored
        // in the field above. It must exist before any startPhotoPanel call hands it to a panel.
        photoListener = new StartStopListener() {
            @Override
            public void onEnabledChanged(boolean success) {
                clearContainer();
                activity.showToastAndReset(success, activity.getString(R.string.x8_ai_auto_photo_compelete_tip));
                photoPanel = null;
            }

            @Override
            public void onStop() {
                activity.refreshLayout();
                clearContainer();
                photoPanel = null;
            }

            @Override
            public void onStart() {
                activity.showFlightPanels();
            }
        };
    }

    /**
     * Builds the panel only when none exists. An existing panel keeps the state it was created
     * with, so the state argument is ignored in that case. The same holds for every start helper
     * below.
     */
    private void showPointPanel(PointToPointState state) {
        if (pointPanel == null) {
            pointPanel = new PointToPointPanel(activity, container, state);
            pointPanel.setCallback(pointListener);
            pointPanel.setMissionManager(activity.getMainController());
            pointPanel.showView();
        }
    }

    private void notifyUi(boolean shouldReset) {
        if (uiCallback != null) {
            uiCallback.onAiRunningChanged(shouldReset);
        }
    }

    /**
     * Asks the panel owning lastModeCode to stop, passing the new mode code. Most cases notify and
     * return. Cases 2, 3 and 7 (after stopping the line panel) and cases 8 and 9 fall to the
     * shared tail. Example: leaving 7 for 1 calls appSettings.stopLine(1),
     * takeLandPanel.onResultCode(1), stateListener.onModeExited(), then notifyUi(false). Case 6
     * also stops the line panel but skips the tail. Codes 12, 14, 15 and 16 hit default and only
     * notify.
     */
    private void exitPreviousMode(int lastModeCode, int newModeCode) {
        switch (lastModeCode) {
            case 4:
                if (pointPanel != null) {
                    pointPanel.onStopAction(newModeCode);
                }
                notifyUi(false);
                return;
            case 5:
                if (surroundPanel != null) {
                    surroundPanel.onAttach();
                }
                notifyUi(false);
                return;
            case 2:
            case 3:
            case 7:
                if (appSettings != null) {
                    appSettings.stopLine(newModeCode);
                }
                break;
            case 6:
                if (appSettings != null) {
                    appSettings.stopLine(newModeCode);
                }
                notifyUi(false);
                return;
            case 8:
            case 9:
                break;
            case 10:
                if (photoPanel != null) {
                    photoPanel.onStopAction(newModeCode);
                }
                notifyUi(false);
                return;
            case 11:
                if (followPanel != null) {
                    followPanel.handleExitResult(newModeCode);
                }
                notifyUi(false);
                return;
            case 18:
                if (gravitationPanel != null) {
                    gravitationPanel.onModeChosen(newModeCode);
                }
                notifyUi(false);
                return;

            case 13:
                if (fixedWingPanel != null) {
                    fixedWingPanel.onAttach();
                }
                notifyUi(false);
                return;
            default:
                notifyUi(false);
                return;
        }
        // Take-off / landing modes also end the take-off/landing panel
        if (takeLandPanel != null) {
            takeLandPanel.onResultCode(newModeCode);
        }
        if (stateListener != null) {
            stateListener.onModeExited();
        }
        notifyUi(false);

    }

    /**
     * Runs on every updateMode, even when the mode has not changed. The null checks stop panels
     * from being rebuilt, but notifyUi(true) fires on each call. Unknown codes, including 1, do
     * nothing.
     */
    private void startMode(int mode) {
        switch(mode) {
            case 2:
                startTakeLandPanel(2);
                notifyUi(true);
                break;
            case 3:
                startTakeLandPanel(3);
                notifyUi(true);
                break;
            case 4:
                showPointPanel(PointToPointState.RUNNING);
                // pointPanel is non-null here because showPointPanel just ensured it. pauseFlight
                // is invoked again on every update while the mode stays 4.
                pointPanel.pauseFlight();
                notifyUi(true);
                break;
            case 5:
                startSurroundPanel(SurroundState.RUNNING);
                notifyUi(true);
                break;
            case 10:
                startPhotoPanel(AutoPhotoState.RUNNING, -1);
                notifyUi(true);
                break;
            case 11:
                startFollowPanel(AiFollowState.RUNNING, -1);
                notifyUi(true);
                break;
            case 6:
                // Uses -1 for curve and duration and 0 for playback only if no line panel exists
                // yet. A panel already created by startCurveExecution is reused with its own
                // values, and startExecute runs on it.
                startSettingsPanel(AppSettingsState.RUNNING, -1, -1, 0);
                appSettings.startExecute();
                notifyUi(true);
                break;
            case 7:
                // While the line panel keeps running, mode 7 opens no take-off/landing panel and
                // sends no notification.
                if (appSettings != null && appSettings.isKeepRunning()) {
                    return;
                }
                startTakeLandPanel(7);
                notifyUi(true);
                break;
            case 8:
                startTakeLandPanel(8);
                notifyUi(true);
                break;
            case 9:
                startTakeLandPanel(9);
                notifyUi(true);
                break;
            case 18:
                if (gravitationPanel == null) {
                    gravitationPanel = new AiGravitationPanel(activity, container, AiGravitationPanel.GravitationState.RUNNING);
                    gravitationPanel.setListener(gravitationListener);
                    gravitationPanel.setFlightFacade(flightFacade);
                    gravitationPanel.setDroneCommands(droneCommands);
                    gravitationPanel.showView();
                }
                notifyUi(true);
                break;

            case 12:
                // 开启航向锁定逻辑
                if (headLockPanel2 == null) {
                    // Mode 12 pairs HeadLockPanel2 with headingLockListener, while mode 16 below
                    // pairs HeadLockPanel with aerialGraphListener.
                    headLockPanel2 = new HeadLockPanel2(activity, container);
                    headLockPanel2.setListener(headingLockListener);
                    headLockPanel2.setControlCommands(controlCommands);
                    headLockPanel2.showView();
                }
                notifyUi(true);
                break;

            case 15:
                // 进入三角架模式
                if (tripodPanel == null) {
                    tripodPanel = new TripodPanel(activity, container);
                    tripodPanel.setCallback(tripodListener);
                    tripodPanel.setControlCommands(controlCommands);
                    tripodPanel.showView();
                }
                notifyUi(true);
                break;

            case 13:
                // 进入固定翼模式
                if (fixedWingPanel == null) {
                    fixedWingPanel = new FixedWingPanel(activity, container);
                    fixedWingPanel.setListener(fixedWingListener);
                    fixedWingPanel.setControlCommands(controlCommands);
                    fixedWingPanel.showView();
                }
                notifyUi(true);
                break;

            case 14:
                // 进入螺旋上升模式
                startFlyScrewPanel(FlyScrewPanel.FlyScrewState.RUNNING);
                notifyUi(true);
                break;

            case 16:

                if (headLockPanel == null) {
                    headLockPanel = new HeadLockPanel(activity, container);
                    headLockPanel.setListener(aerialGraphListener);
                    headLockPanel.setControlCommands(controlCommands);
                    headLockPanel.showView();
                }
                notifyUi(true);
                break;
            default:
                break;
        }

    }

    /**
     * targetMode is -1 when called from startMode and the caller's value when called from
     * startIdlePhotoPanel.
     */
    private void startPhotoPanel(AutoPhotoState state, int targetMode) {
        if (photoPanel == null) {
            photoPanel = new AutoPhotoPanel(activity, container, state, targetMode);
            photoPanel.setListener(photoListener);
            photoPanel.showView();
        }
    }

    private void startFollowPanel(AiFollowState state, int targetMode) {
        if (followPanel == null) {
            followPanel = new AiFollowExecutePanel(activity, container, state, targetMode);
            followPanel.setListener(followListener);
            followPanel.showView();
        }
    }

    /**
     * Line panels also receive droneCommands, so setDroneCommands must precede this call for them
     * to get it.
     */
    private void startSettingsPanel(AppSettingsState state, int curveId, long duration, int playbackType) {
        if (appSettings == null) {
            appSettings = new AppSettings(activity, container, state, curveId, duration, playbackType);
            appSettings.setListener(lineListener);
            appSettings.setFlightFacade(flightFacade);
            appSettings.setDroneCommands(droneCommands);
            appSettings.showView();
        }
    }

    private void startSurroundPanel(SurroundState state) {
        if (surroundPanel == null) {
            surroundPanel = new AiSurroundPanel(activity, container, state);
            surroundPanel.setListener(surroundListener);
            surroundPanel.setFlightFacade(flightFacade);
            surroundPanel.showView();
        }
    }

    /**
     * stateListener.onModeStarted fires on every call, including repeated updates where the panel
     * already exists.
     */
    private void startTakeLandPanel(int targetMode) {
        if (takeLandPanel == null) {
            takeLandPanel = new TakeLandReturnPanel(activity, container, targetMode);
            takeLandPanel.setListener(takeLandListener);
            takeLandPanel.setFlightFacade(flightFacade);
            takeLandPanel.showView();
        }
        if (stateListener != null) {
            stateListener.onModeStarted(targetMode);
        }
    }

    private void startFlyScrewPanel(FlyScrewPanel.FlyScrewState state) {
        if (flyScrewPanel == null) {
            flyScrewPanel = new FlyScrewPanel(activity, container, state);
            flyScrewPanel.setListener(flyScrewListener);
            flyScrewPanel.setCommands(controlCommands, flightFacade);
            flyScrewPanel.showView();
        }
    }

    public void clearState() {
    }

    /**
     * Any mode other than 1 counts as idle. In mode 1 it is idle only when all five listed panels
     * are absent, so pointPanel, sarPanel, takeLandPanel and the lock, tripod, fixed-wing and
     * gravitation panels do not affect the result.
     */
    public boolean isPanelIdle() {
        int mode = DroneManager.getInstance().getFlightState().getCtrlMode();
        return mode != 1
                || (appSettings == null
                && surroundPanel == null
                && photoPanel == null
                && followPanel == null
                && flyScrewPanel == null);
    }

    /**
     * Any mode other than 1 counts as busy. In mode 1 it is busy if sarPanel or any of the eight
     * listed panels exists. fixedWingPanel, gravitationPanel, pointPanel and takeLandPanel are not
     * counted here.
     */
    public boolean isPanelBusy() {
        int mode = DroneManager.getInstance().getFlightState().getCtrlMode();
        if (mode == 1) {
            if (sarPanel != null) {
                return true;
            }
            return appSettings != null
                    || headLockPanel2 != null
                    || tripodPanel != null
                    || headLockPanel != null
                    || flyScrewPanel != null
                    || surroundPanel != null
                    || photoPanel != null
                    || followPanel != null;
        }
        return true;
    }

    /**
     * Forwards focus changes to every live panel. TripodPanel, for one, cancels its mode when it
     * loses focus while active.
     */
    public void onFocusChanged(boolean isForeground) {

        if (fixedWingPanel != null) {
            fixedWingPanel.onWindowFocusChanged(isForeground);
        }
        if (headLockPanel2 != null) {
            headLockPanel2.onWindowFocusChanged(isForeground);
        }
        if (tripodPanel != null) {
            tripodPanel.onWindowFocusChanged(isForeground);
        }
        if (headLockPanel != null) {
            headLockPanel.onWindowFocusChanged(isForeground);
        }
        if (flyScrewPanel != null) {
            flyScrewPanel.onWindowFocusChanged(isForeground);
        }
        if (surroundPanel != null) {
            surroundPanel.onWindowFocusChanged(isForeground);
        }
        if (sarPanel != null) {
            sarPanel.onWindowFocusChanged(isForeground);
        }
        if (appSettings != null) {
            appSettings.onWindowFocusChanged(isForeground);
        }

        if (followPanel != null) {
            followPanel.onWindowFocusChanged(isForeground);
        }
        if (photoPanel != null) {
            photoPanel.onWindowFocusChanged(isForeground);
        }

        if (takeLandPanel != null) {
            takeLandPanel.onWindowFocusChanged(isForeground);
        }
        if (pointPanel != null) {
            pointPanel.onWindowFocusChanged(isForeground);
        }

        if (gravitationPanel != null) {
            gravitationPanel.onWindowFocusChanged(isForeground);
        }

        // Resetting to 1 makes the next updateMode skip exitPreviousMode for whatever mode was
        // active before focus was lost.
        if (!isForeground) {
            lastFlightMode = 1;
        }

    }

    /**
     * Opens the line panel in IDLE state, or reuses an existing one. The persisted flag is true
     * only for curveId 3; for example, curveId 2 stores false. The flag is written even when an
     * existing panel was reused.
     */
    public void startCurveExecution(int curveId, long duration, int playbackType) {
        startSettingsPanel(AppSettingsState.IDLE, curveId, duration, playbackType);
        if (curveId == 3) {
            SPStoreManager.getInstance().saveBoolean("isExecuteCurveProcess", true);
        } else {
            SPStoreManager.getInstance().saveBoolean("isExecuteCurveProcess", false);
        }
    }

    public void startSarPanel() {
        if (sarPanel == null) {
            sarPanel = new SarPanel(activity, container);
            sarPanel.setListener(sarListener);
            sarPanel.setControlCommands(controlCommands);
            sarPanel.showView();
        }
    }
    public void setControllers(FlightFacade flightFacade, ControlCommands controlCommands) {
        this.controlCommands = controlCommands;
        this.flightFacade = flightFacade;
    }

    /**
     * Example: last 5, now 1. exitPreviousMode(5, 1) attaches the surround panel and sends
     * notifyUi(false), then closePanels(1) stops and drops it, and startMode(1) does nothing. When
     * the mode is unchanged, nothing closes and startMode simply runs again.
     */
    public void updateMode() {
        int mode = DroneManager.getInstance().getFlightState().getCtrlMode();
        if (mode != lastFlightMode && lastFlightMode != 1) {
            exitPreviousMode(lastFlightMode, mode);
            closePanels(mode);
        }
        // The SAR panel survives only while the mode is 1. Any other mode attaches it once and
        // drops it.
        if (mode != 1 && sarPanel != null) {
            sarPanel.onAttach();
            sarPanel = null;
        }

        // Coming from mode 1 into 3, 7, 8 or 9, panels opened at mode 1 (such as idle ones) are
        // closed before startMode. A line panel that keeps running is spared.
        if (lastFlightMode == 1) {
            switch(mode) {
                case 3:
                case 7:
                case 8:
                case 9:
                    closePanels(mode);
                    break;
            }
        }
        lastFlightMode = mode;
        startMode(mode);
    }
    /**
     * Only the first live panel in this order receives the state: headLockPanel2, headLockPanel,
     * flyScrewPanel, surroundPanel, then gravitationPanel.
     */
    public void dispatchSportState(AutoFcSportState state) {
        if (headLockPanel2 != null) {
            headLockPanel2.onAngleChanged(state);
        } else if (headLockPanel != null) {
            headLockPanel.onAngleChanged(state);
        } else if (flyScrewPanel != null) {
            flyScrewPanel.onDroneInfo(state);
        } else if (surroundPanel != null) {
            surroundPanel.onDroneInfo(state);
        } else if (gravitationPanel != null) {
            gravitationPanel.onLocationChanged(state);
        }
    }
    public void updateCurveProgress(long duration, int curveId, int playbackType) {
        if (appSettings != null) {
            appSettings.updateProgress(duration, curveId, playbackType);
        }
    }

    /**
     * The gravitation and fly-screw panels always get the flag. Of the SAR, line, photo, surround
     * and point panels, only the first one present does. Follow and lock panels are untouched.
     */
    public void applyVisibility(boolean visible) {
        if (gravitationPanel != null) {
            gravitationPanel.setPanelVisible(visible);
        }
        if (flyScrewPanel != null) {
            flyScrewPanel.setPanelVisible(visible);
        }
        if (sarPanel != null) {
            sarPanel.setPanelVisible(visible);
        } else if (appSettings != null) {
            appSettings.setPanelVisible(visible);
        } else if (photoPanel != null) {
            photoPanel.setPanelVisible(visible);
        } else if (surroundPanel != null) {
            surroundPanel.setPanelVisible(visible);
        } else if (pointPanel != null) {
            pointPanel.setPanelVisible(visible);
        }
    }

    public void resetSpeedViews() {
        if (surroundPanel != null) {
            surroundPanel.resetSpeedView();
        }
        if (followPanel != null) {
            followPanel.resetSpeedView();
        }
    }

    /**
     * closeMode is handed to each stop call as the new mode. For the fixed-wing, heading-lock,
     * tripod and aerial panels, activity.restorePanels runs once per panel closed, and only when
     * closeMode is 1. The SAR and take-off/landing panels are not closed here, and a line panel
     * that keeps running is kept.
     */
    public void closePanels(int closeMode) {
        if (fixedWingPanel != null) {
            fixedWingPanel.hideView();
            if (closeMode == 1) {
                activity.restorePanels();
            }
            fixedWingPanel = null;
        }
        if (headLockPanel2 != null) {
            headLockPanel2.hideView();
            if (closeMode == 1) {
                activity.restorePanels();
            }
            headLockPanel2 = null;
        }
        if (tripodPanel != null) {
            tripodPanel.hideView();
            if (closeMode == 1) {
                activity.restorePanels();
            }
            tripodPanel = null;
        }
        if (headLockPanel != null) {
            headLockPanel.hideView();
            if (closeMode == 1) {
                activity.restorePanels();
            }
            headLockPanel = null;
        }
        if (gravitationPanel != null) {
            gravitationPanel.onModeChosen(closeMode);
            gravitationPanel = null;
        }

        if (flyScrewPanel != null) {
            flyScrewPanel.stopFlyScrew(closeMode);
            flyScrewPanel = null;
        }
        if (surroundPanel != null) {
            surroundPanel.stopSurround(closeMode);
            surroundPanel = null;
        }
        if (appSettings != null && !appSettings.isKeepRunning()) {
            appSettings.stopLine(closeMode);
            appSettings = null;
        }
        if (followPanel != null) {
            followPanel.handleExitResult(closeMode);
            followPanel = null;
        }
        if (photoPanel != null) {
            photoPanel.onStopAction(closeMode);
            photoPanel = null;
        }
        if (pointPanel != null) {
            pointPanel.onStopAction(closeMode);
            pointPanel = null;
        }
    }

    public void setSarFocusEnabled(boolean enabled) {
        if (sarPanel != null) {
            sarPanel.setFocusEnabled(enabled);
        }
    }

    /**
     * Removes every child of the container, including views inflated by other live panels. Any
     * panel callback that calls this therefore wipes the whole container.
     */
    private void clearContainer() {
        ((ViewGroup) container).removeAllViews();
    }

    public boolean hasSarPanel() {
        return sarPanel != null;
    }

    /**
     * Idle starters build panels before their mode begins. When startMode later sees the mode, the
     * null check reuses the idle panel, whose state stays as created.
     */
    public void startIdlePhotoPanel(int targetMode) {
        startPhotoPanel(AutoPhotoState.IDLE, targetMode);
    }

    public void startIdlePointPanel() {
        showPointPanel(PointToPointState.IDLE);
    }

    public void startIdleFollowPanel(int targetMode) {
        startFollowPanel(AiFollowState.IDLE, targetMode);
    }

    public void startIdleSurroundPanel() {
        startSurroundPanel(SurroundState.IDLE);
    }

    public void setDroneCommands(DroneCommands droneCommands) {
        this.droneCommands = droneCommands;
    }

    public void setUiCallback(UiCallback callback) {
        this.uiCallback = callback;
    }

    public void setStateListener(StateListener callback) {
        this.stateListener = callback;
    }
    public void startIdleFlyScrew() {
        startFlyScrewPanel(FlyScrewPanel.FlyScrewState.IDLE);
    }
}
