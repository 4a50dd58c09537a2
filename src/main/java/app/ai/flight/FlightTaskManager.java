/*
 * Keeps at most one instance of each AI flight panel, shows it inside one shared container view,
 * and swaps panels as the flight controller's flight mode changes. onFlightModeChanged reads the
 * current mode from DroneManager, lets the panel of the previous mode react through
 * handleStateExit, closes panels through stopAllTasks, then builds or resumes the panel for the
 * new mode in applyState. Each panel reports back through a listener built in the constructor,
 * which clears the container, asks the activity to refresh or show a result, and usually nulls the
 * panel field. The non-null panel fields are the shared state: the start methods, isBusy, isFree,
 * onDataUpdate and onPauseChanged all decide by them, and controllers given to the setters reach a
 * panel only when it is created.
 */
package app.ai.flight;

import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.shared.SPStoreManager;

import app.midaro.flymode.DetectionPhase;
import app.midaro.flymode.PointSelectState;
import app.midaro.flymode.RecordState;
import app.midaro.flymode.RunState;
import app.midaro.flymode.SetupStep;

import app.flow.ActionFlagCallback;
import app.flow.FlagActionCallback;
import app.flow.FlagCallback;
import app.flow.FlagTripleCallback;
import app.flow.NamedFlagCallback;
import app.flow.NamedToggleCallback;
import app.flow.PanelCallback2;
import app.flow.StateCallback;
import app.flow.ToggleActionCallback;
import app.flow.ToggleCallback;
import app.flow.ToggleStateCallback;
import app.flow.TripleCallback;
import app.flow.TriStateCallback;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.DroneCommands;
import app.midaro.mission.FlightFacade;

import app.model3.AutoFcSportState;

import app.aircraft.DroneManager;

import app.listener.StateListener;
import app.listener.UiCallback;

public class FlightTaskManager {
    private X8sMainActivity activity;
    /**
     * Parent of every panel's view; clearContainer casts it to ViewGroup, so anything passed in
     * must be a ViewGroup or clearing throws ClassCastException.
     */
    private View container;
    private FixedWingPanel fixedWing;
    private HeadLockView headingLock;
    private TripodPanel tripod;
    private AiAerialPhotoController aerialGraph;
    private AiGravitationPresenter gravitation;
    private FlyScrewView flyScrew;
    private AiSurroundPanel followSurround;
    private SarPanel sar;
    private GalbeVanPanel vellaTro;
    private AutoPhotoPanel autoPhoto;
    private CurveView curve;
    private AiFlightActionPanel task;
    private PointToPointPanel pointToPoint;
    /**
     * Controllers handed to panels at creation: mapHelper goes to the action, fly-line,
     * follow-surround, gravitation and fly-screw panels, mapParams to the heading-lock,
     * fixed-wing, tripod, aerial-graph, SAR and fly-screw panels, mapConfig to gravitation and fly
     * line. Replacing them later does not reach panels that already exist.
     */
    private FlightFacade mapHelper;
    private ControlCommands mapParams;
    private DroneCommands mapConfig;
    /**
     * Both optional; notifyUi and startTask or handleStateExit skip them while null.
     */
    private UiCallback uiCallback;
    private StateListener stateListener;
    /**
     * Flight mode seen on the previous onFlightModeChanged call. 1 is the starting value and the
     * value setAllEnabled(false) restores, and exit handling for the old mode is skipped while it
     * is 1.
     */
    private int lastState;
    /**
     * One listener per panel kind, built once in the constructor and reused by every panel of that
     * kind that is created later.
     */
    private FlagCallback fixedWingListener;
    private ToggleActionCallback headingLockListener;
    private ActionFlagCallback tripodListener;
    private ToggleCallback aerialGraphListener;
    private FlagActionCallback gravitationListener;
    private PanelCallback2 flyScrewListener;
    private StateCallback sarListener;
    private ToggleStateCallback vellaTroListener;
    private NamedToggleCallback taskListener;
    private FlagTripleCallback pointToPointListener;
    private TriStateCallback followSurroundListener;
    private TripleCallback autoPhotoListener;
    private NamedFlagCallback curveListener;

    public FlightTaskManager(View container, X8sMainActivity activity) {
        // Starting at 1 means the first mode report runs no exit handling for an earlier mode.
        this.lastState = 1;
        // Fixed-wing callbacks: begin refreshes the task UI, end only drops the panel reference,
        // and the flag result clears the container and shows the completion text but keeps the
        // reference, so isBusy and later starts still see the panel until end arrives.
        this.fixedWingListener = new FlagCallback() {
            @Override
            public void onBegin() {
                FlightTaskManager.this.activity.updateAiTaskUi();
            }

            @Override
            public void onEnd() {
                FlightTaskManager.this.fixedWing = null;
            }

            @Override
            public void onFlagChanged(boolean success) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(success, FlightTaskManager.this.activity.getString(R.string.x8_ai_fixedwing_complete));
            }
        };
        // Heading-lock callbacks follow the fixed-wing pattern: confirm drops the reference,
        // cancel refreshes the task UI, and toggle clears the container and shows the completion
        // text with the given flag.
        this.headingLockListener = new ToggleActionCallback() {
            @Override
            public void onConfirm() {
                FlightTaskManager.this.headingLock = null;
            }

            @Override
            public void onCancel() {
                FlightTaskManager.this.activity.updateAiTaskUi();
            }

            @Override
            public void onToggle(boolean checked) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(checked, FlightTaskManager.this.activity.getString(R.string.x8_ai_heading_lock_complete));
            }
        };
        // Tripod callbacks: the first action refreshes the task UI, the second drops the
        // reference, and the flag result clears the container and shows the tripod completion
        // text.
        this.tripodListener = new ActionFlagCallback() {
            @Override
            public void onFirstAction() {
                FlightTaskManager.this.activity.updateAiTaskUi();
            }

            @Override
            public void onSecondAction() {
                FlightTaskManager.this.tripod = null;
            }

            @Override
            public void onFlagSet(boolean success) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(success, FlightTaskManager.this.activity.getString(R.string.x8_ai_tripod_complete));
            }
        };
        // Aerial-graph callbacks: the toggle result clears and shows the completion text, showing
        // refreshes the task UI, and only hiding drops the controller reference.
        this.aerialGraphListener = new ToggleCallback() {
            @Override
            public void onToggled(boolean checked) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(checked, FlightTaskManager.this.activity.getString(R.string.x8_ai_aerail_graph_complete));
            }

            @Override
            public void onShowing() {
                FlightTaskManager.this.activity.updateAiTaskUi();
            }

            @Override
            public void onHiding() {
                FlightTaskManager.this.aerialGraph = null;
            }
        };
        // Fly-screw callbacks: dismiss reports a cancellation to the activity, clears the
        // container and drops the panel; a toggle result shows the completion text and also drops
        // it, so the next startFlyScrew builds a new panel.
        this.flyScrewListener = new PanelCallback2() {
            @Override
            public void onDismiss() {
                FlightTaskManager.this.activity.onTaskCancelled();
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.flyScrew = null;
            }

            @Override
            public void onOpen() {
                FlightTaskManager.this.activity.updateAiMissionUi();
            }

            @Override
            public void onToggle(boolean checked) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(checked, FlightTaskManager.this.activity.getString(R.string.x8_ai_fly_screw_complete));
                FlightTaskManager.this.flyScrew = null;
            }
        };
        // Every gravitation outcome except onStop drops the presenter: onEnabled shows the
        // completion text with its flag, onStart always shows the interrupt text as a success, and
        // onPause reports a cancellation after clearing.
        this.gravitationListener = new FlagActionCallback() {
            @Override
            public void onEnabled(boolean success) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(success, FlightTaskManager.this.activity.getString(R.string.x8_ai_fly_gravitation_complete));
                FlightTaskManager.this.gravitation = null;
            }

            @Override
            public void onStop() {
                FlightTaskManager.this.activity.updateAiMissionUi();
            }

            @Override
            public void onStart() {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(true, FlightTaskManager.this.activity.getString(R.string.x8_ai_fly_gravitation_interrupt));
                FlightTaskManager.this.gravitation = null;
            }

            @Override
            public void onPause() {
                FlightTaskManager.this.activity.onTaskCancelled();
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.gravitation = null;
            }
        };
        // SAR callbacks: only onStateC drops the panel, so after onStateA shows the result
        // hasSar() stays true until onStateC arrives.
        this.sarListener = new StateCallback() {
            @Override
            public void onStateA(boolean success) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(success, FlightTaskManager.this.activity.getString(R.string.x8_ai_fly_sar_complete_tip));
            }

            @Override
            public void onStateB() {
                FlightTaskManager.this.activity.updateAiTaskUi();
            }

            @Override
            public void onStateC() {
                FlightTaskManager.this.sar = null;
            }
        };
        // Fly-line callbacks: enter reports a cancellation and drops the panel, exit refreshes the
        // mission UI, and active shows the line completion text and drops it.
        this.vellaTroListener = new ToggleStateCallback() {
            @Override
            public void onEnter() {
                FlightTaskManager.this.activity.onTaskCancelled();
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.vellaTro = null;
            }

            @Override
            public void onExit() {
                FlightTaskManager.this.activity.updateAiMissionUi();
            }

            @Override
            public void onActive(boolean success) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(success, FlightTaskManager.this.activity.getString(R.string.x8_ai_fly_line_compelete_tip));
                FlightTaskManager.this.vellaTro = null;
            }
        };
        // The action panel supplies its own result text as name, so no string resource is looked
        // up here; either way the panel is dropped.
        this.taskListener = new NamedToggleCallback() {
            @Override
            public void onCancel() {
                FlightTaskManager.this.activity.updateAiMissionUi();
            }

            @Override
            public void onNamedToggle(String name, boolean enabled) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(enabled, name);
                FlightTaskManager.this.task = null;
            }
        };
        // Point-to-point callbacks: close is the cancel path and exit the result path, and both
        // drop the panel.
        this.pointToPointListener = new FlagTripleCallback() {
            @Override
            public void onRunning() {
                FlightTaskManager.this.activity.updateAiMissionUi();
            }

            @Override
            public void onClose() {
                FlightTaskManager.this.activity.onTaskCancelled();
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.pointToPoint = null;
            }

            @Override
            public void onExit(boolean success) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(success, FlightTaskManager.this.activity.getString(R.string.x8_ai_fly_follow_point_to_point_complete));
                FlightTaskManager.this.pointToPoint = null;
            }
        };
        // Follow-surround callbacks use the same cancel, result and refresh split as point to
        // point.
        this.followSurroundListener = new TriStateCallback() {
            @Override
            public void onLastState() {
                FlightTaskManager.this.activity.updateAiMissionUi();
            }

            @Override
            public void onFirstState() {
                FlightTaskManager.this.activity.onTaskCancelled();
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.followSurround = null;
            }

            @Override
            public void onStateFlag(boolean success) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(success, FlightTaskManager.this.activity.getString(R.string.x8_ai_fly_follow_surround_compelete_tip));
                FlightTaskManager.this.followSurround = null;
            }
        };
        // Auto-photo callbacks: both the flag result and the last event drop the panel; only the
        // last event reports a cancellation.
        this.autoPhotoListener = new TripleCallback() {
            @Override
            public void onFlag(boolean success) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(success, FlightTaskManager.this.activity.getString(R.string.x8_ai_auto_photo_compelete_tip));
                FlightTaskManager.this.autoPhoto = null;
            }

            @Override
            public void onLastEvent() {
                FlightTaskManager.this.activity.onTaskCancelled();
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.autoPhoto = null;
            }

            @Override
            public void onFirstEvent() {
                FlightTaskManager.this.activity.updateAiMissionUi();
            }
        };
        // Curve callbacks: onPrepare is the cancel path, and onNamedFlag shows the text the panel
        // passes in before dropping it.
        this.curveListener = new NamedFlagCallback() {
            @Override
            public void onFinish() {
                FlightTaskManager.this.activity.updateAiMissionUi();
            }

            @Override
            public void onPrepare() {
                FlightTaskManager.this.activity.onTaskCancelled();
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.curve = null;
            }

            @Override
            public void onNamedFlag(String name, boolean enabled) {
                FlightTaskManager.this.clearContainer();
                FlightTaskManager.this.activity.showTaskResult(enabled, name);
                FlightTaskManager.this.curve = null;
            }
        };
        // Assigned after the listeners are built; that order works because the listeners read
        // activity through the outer instance only when they are called.
        this.container = container;
        this.activity = activity;
    }

    /**
     * Creates and shows a fly-screw panel in the given state only when none exists; an existing
     * panel is kept whatever state it is in, so the state argument is then ignored.
     */
    private void startFlyScrew(FlyScrewView.ScrewState state) {
        if (this.flyScrew == null) {
            (this.flyScrew = new FlyScrewView(this.activity, this.container, state)).setListener(this.flyScrewListener);
            this.flyScrew.setControllers(this.mapParams, this.mapHelper);
            this.flyScrew.showView();
        }
    }

    /**
     * Same create-once pattern; the panel gets the activity's map and video controller instead of
     * one of the stored controllers.
     */
    private void startPointToPoint(PointSelectState pointSelectState) {
        if (this.pointToPoint == null) {
            (this.pointToPoint = new PointToPointPanel(this.activity, this.container, pointSelectState)).setListener(this.pointToPointListener);
            this.pointToPoint.setMission(this.activity.getMapVideoController());
            this.pointToPoint.showView();
        }
    }

    /**
     * Relays the running flag to the optional UI callback.
     */
    private void notifyUi(boolean running) {
        if (this.uiCallback != null) {
            this.uiCallback.onTaskRunningChanged(running);
        }
    }

    /**
     * Lets the panel of the mode being left react, passing the new mode as code, then reports the
     * task stopped. Panels are not nulled here; stopAllTasks, which onFlightModeChanged calls
     * right after, does that. Example: leaving 13 for 1 calls fixedWing.onPause() and
     * notifyUi(false), then stopAllTasks(1) hides the panel, calls onTaskStopped and drops it.
     */
    private void handleStateExit(int state, int code) {
        switch (state) {
            case 2:
            case 3:
            case 7:
                if (this.vellaTro != null) {
                    this.vellaTro.onCycleResult(code);
                }
                // fall through: these states also end the action task
            case 8:
            // Modes 2, 3, 7, 8 and 9 share the action panel, and only they also tell stateListener
            // the task ended.
            case 9: {
                if (this.task != null) {
                    this.task.onCompletionResult(code);
                }
                notifyUi(false);
                if (this.stateListener != null) {
                    this.stateListener.onTaskEnded();
                }
                break;
            }
            case 4: {
                if (this.pointToPoint != null) {
                    this.pointToPoint.exitWithResult(code);
                }
                notifyUi(false);
                break;
            }
            case 5: {
                if (this.followSurround != null) {
                    this.followSurround.onPause();
                }
                notifyUi(false);
                break;
            }
            case 6: {
                if (this.vellaTro != null) {
                    this.vellaTro.onCycleResult(code);
                }
                notifyUi(false);
                break;
            }
            case 10: {
                if (this.autoPhoto != null) {
                    this.autoPhoto.applyMode(code);
                }
                notifyUi(false);
                break;
            }
            case 11: {
                if (this.curve != null) {
                    this.curve.onCurveExit(code);
                }
                notifyUi(false);
                break;
            }
            case 13: {
                if (this.fixedWing != null) {
                    this.fixedWing.onPause();
                }
                notifyUi(false);
                break;
            }
            case 18: {
                if (this.gravitation != null) {
                    this.gravitation.handleAction(code);
                }
                notifyUi(false);
                break;
            }
            // Modes with no panel work here, such as 12, 14, 15 and 16, still report the task
            // stopped.
            default: {
                notifyUi(false);
                break;
            }
        }
    }

    /**
     * Builds or resumes the panel for the mode just entered and reports the task running. Modes
     * not listed, such as 1 and 17, do nothing and do not call notifyUi.
     */
    private void applyState(int state) {
        switch (state) {
            case 2: {
                this.startTask(state);
                notifyUi(true);
                break;
            }
            case 3: {
                this.startTask(state);
                notifyUi(true);
                break;
            }
            case 4: {
                // startPointToPoint leaves a panel in place in every case, so the call below never
                // sees null; the running notice also reaches a panel that already existed.
                this.startPointToPoint(PointSelectState.RUNNING);
                this.pointToPoint.onRunningStateChanged();
                notifyUi(true);
                break;
            }
            case 5: {
                this.startFollowSurround(SetupStep.RUNNING);
                notifyUi(true);
                break;
            }
            case 6: {
                // -1, -1L and 0 are used only when no fly-line panel exists yet; resumeLine then
                // runs on whichever panel is present.
                this.startVellaTro(RecordState.RUNNING, -1, -1L, 0);
                this.vellaTro.resumeLine();
                notifyUi(true);
                break;
            }
            case 7: {
                // A fly-line panel whose cycle is done blocks the action panel for mode 7, and
                // notifyUi is skipped too.
                if (this.vellaTro == null || !this.vellaTro.isCycleDone()) {
                    this.startTask(state);
                    notifyUi(true);
                    break;
                }
                break;
            }
            case 8: {
                this.startTask(state);
                notifyUi(true);
                break;
            }
            case 9: {
                this.startTask(state);
                notifyUi(true);
                break;
            }
            case 10: {
                this.startAutoPhoto(RunState.RUNNING, -1);
                notifyUi(true);
                break;
            }
            case 11: {
                this.startCurve(DetectionPhase.RUNNING, -1);
                notifyUi(true);
                break;
            }
            // Heading lock, fixed wing, tripod and aerial graph are built inline with the same
            // create-once check and all receive mapParams.
            case 12: {
                if (this.headingLock == null) {
                    (this.headingLock = new HeadLockView(this.activity, this.container)).setListener(this.headingLockListener);
                    this.headingLock.setModel(this.mapParams);
                    this.headingLock.showView();
                }
                notifyUi(true);
                break;
            }
            case 13: {
                if (this.fixedWing == null) {
                    (this.fixedWing = new FixedWingPanel(this.activity, this.container)).setListener(this.fixedWingListener);
                    this.fixedWing.setController(this.mapParams);
                    this.fixedWing.showView();
                }
                notifyUi(true);
                break;
            }
            case 14: {
                this.startFlyScrew(FlyScrewView.ScrewState.RUNNING);
                notifyUi(true);
                break;
            }
            case 15: {
                if (this.tripod == null) {
                    (this.tripod = new TripodPanel(this.activity, this.container)).setListener(this.tripodListener);
                    this.tripod.setController(this.mapParams);
                    this.tripod.showView();
                }
                notifyUi(true);
                break;
            }
            case 16: {
                if (this.aerialGraph == null) {
                    (this.aerialGraph = new AiAerialPhotoController(this.activity, this.container)).setCallback(this.aerialGraphListener);
                    this.aerialGraph.bindMissionManager(this.mapParams);
                    this.aerialGraph.showView();
                }
                notifyUi(true);
                break;
            }
            // The running gravitation presenter is built only when absent; unlike
            // createGravitation, an existing one is not rewired or shown again.
            case 18: {
                if (this.gravitation == null) {
                    (this.gravitation = new AiGravitationPresenter(this.activity, this.container, AiGravitationPresenter.FlightState.RUNNING)).setStateListener(this.gravitationListener);
                    this.gravitation.setMissionManager(this.mapHelper);
                    this.gravitation.setGravitationConfig(this.mapConfig);
                    this.gravitation.showView();
                }
                notifyUi(true);
                break;
            }
        }
    }

    /**
     * Create-once; runState and mode only shape a new panel.
     */
    private void startAutoPhoto(RunState runState, int mode) {
        if (this.autoPhoto == null) {
            (this.autoPhoto = new AutoPhotoPanel(this.activity, this.container, runState, mode)).setListener(this.autoPhotoListener);
            this.autoPhoto.showView();
        }
    }

    /**
     * Create-once, like startAutoPhoto; phase and mode are ignored when a curve panel exists.
     */
    private void startCurve(DetectionPhase detectionPhase, int mode) {
        if (this.curve == null) {
            (this.curve = new CurveView(this.activity, this.container, detectionPhase, mode)).setListener(this.curveListener);
            this.curve.showView();
        }
    }

    /**
     * Creates an IDLE presenter only when none exists, but reattaches the listener and controllers
     * and calls showView every time, so repeated calls re-show the current presenter, even a
     * running one.
     */
    private void createGravitation() {
        if (this.gravitation == null) {
            this.gravitation = new AiGravitationPresenter(this.activity, this.container, AiGravitationPresenter.FlightState.IDLE);
        }
        this.gravitation.setStateListener(this.gravitationListener);
        this.gravitation.setMissionManager(this.mapHelper);
        this.gravitation.setGravitationConfig(this.mapConfig);
        this.gravitation.showView();
    }

    /**
     * The constructor arguments matter only for a new panel; with one already present they are
     * ignored.
     */
    private void startVellaTro(RecordState recordState, int aerialType, long missionId, int mode) {
        if (this.vellaTro == null) {
            (this.vellaTro = new GalbeVanPanel(this.activity, this.container, recordState, aerialType, missionId, mode)).setFlightListener(this.vellaTroListener);
            this.vellaTro.setMissionController(this.mapHelper);
            this.vellaTro.setMapController(this.mapConfig);
            this.vellaTro.showView();
        }
    }

    /**
     * Creates the action panel for the given mode once, but notifies stateListener on every call,
     * so re-entering mode 8 with the panel up still reports onTaskStarted(8).
     */
    private void startTask(int state) {
        if (this.task == null) {
            (this.task = new AiFlightActionPanel(this.activity, this.container, state)).setListener(this.taskListener);
            this.task.setController(this.mapHelper);
            this.task.showView();
        }
        if (this.stateListener != null) {
            this.stateListener.onTaskStarted(state);
        }
    }

    /**
     * Create-once; an existing follow-surround panel keeps its setup step.
     */
    private void startFollowSurround(SetupStep setupStep) {
        if (this.followSurround == null) {
            (this.followSurround = new AiSurroundPanel(this.activity, this.container, setupStep)).setListener(this.followSurroundListener);
            this.followSurround.setController(this.mapHelper);
            this.followSurround.showView();
        }
    }

    /**
     * True whenever the current flight mode is not 1; in mode 1 it is true only if none of the
     * fly-line, follow-surround, auto-photo, curve or fly-screw panels exists. SAR, heading lock
     * and the other panels do not count here.
     */
    public boolean isFree() {
        return DroneManager.getInstance().getFcState().getFlightMode() != 1 || (this.vellaTro == null && this.followSurround == null && this.autoPhoto == null && this.curve == null && this.flyScrew == null);
    }

    /**
     * True for any mode other than 1 and whenever a SAR panel exists; in mode 1 it is false only
     * when none of the eight panels listed below exists. fixedWing, gravitation, pointToPoint and
     * task are not checked.
     */
    public boolean isBusy() {
        int mode = DroneManager.getInstance().getFcState().getFlightMode();
        boolean busy = true;
        if (mode != 1) {
            return true;
        }
        if (this.sar != null) {
            return true;
        }
        if (this.vellaTro == null && this.headingLock == null && this.tripod == null && this.aerialGraph == null && this.flyScrew == null && this.followSurround == null && this.autoPhoto == null && this.curve == null) {
            busy = false;
        }
        return busy;
    }

    /**
     * Forwards the flag to every live panel, in declaration order.
     */
    public void setAllEnabled(boolean enabled) {
        if (this.fixedWing != null) {
            this.fixedWing.onVisibilityChanged(enabled);
        }
        if (this.headingLock != null) {
            this.headingLock.onVisibilityChanged(enabled);
        }
        if (this.tripod != null) {
            this.tripod.onVisibilityChanged(enabled);
        }
        if (this.aerialGraph != null) {
            this.aerialGraph.onVisibilityChanged(enabled);
        }
        if (this.flyScrew != null) {
            this.flyScrew.onVisibilityChanged(enabled);
        }
        if (this.followSurround != null) {
            this.followSurround.onVisibilityChanged(enabled);
        }
        if (this.sar != null) {
            this.sar.onVisibilityChanged(enabled);
        }
        if (this.vellaTro != null) {
            this.vellaTro.onVisibilityChanged(enabled);
        }
        if (this.curve != null) {
            this.curve.onVisibilityChanged(enabled);
        }
        if (this.autoPhoto != null) {
            this.autoPhoto.onVisibilityChanged(enabled);
        }
        if (this.task != null) {
            this.task.onVisibilityChanged(enabled);
        }
        if (this.pointToPoint != null) {
            this.pointToPoint.onVisibilityChanged(enabled);
        }
        if (this.gravitation != null) {
            this.gravitation.onVisibilityChanged(enabled);
        }
        // Resetting lastState makes the next onFlightModeChanged skip exit handling. Example: with
        // lastState 5, disabling and then seeing mode 5 again goes straight to applyState(5),
        // which keeps the existing follow-surround panel.
        if (!enabled) {
            this.lastState = 1;
        }
    }

    /**
     * Opens the fly-line panel idle and records in shared preferences whether aerialType is 3. The
     * flag is written even when a panel already existed and the other arguments were ignored.
     */
    public void setCurveProcess(int aerialType, long missionId, int mode) {
        this.startVellaTro(RecordState.IDLE, aerialType, missionId, mode);
        if (aerialType == 3) {
            SPStoreManager.getInstance().saveBoolean("isExecuteCurveProcess", true);
        } else {
            SPStoreManager.getInstance().saveBoolean("isExecuteCurveProcess", false);
        }
    }

    /**
     * Create-once; the SAR panel is closed again by onFlightModeChanged for any mode other than 1.
     */
    public void startSar() {
        if (this.sar == null) {
            (this.sar = new SarPanel(this.activity, this.container)).setListener(this.sarListener);
            this.sar.setModel(this.mapParams);
            this.sar.showView();
        }
    }

    /**
     * Must be called before panels are started for them to receive these controllers.
     */
    public void setControllers(FlightFacade helper, ControlCommands params) {
        this.mapParams = params;
        this.mapHelper = helper;
    }

    /**
     * Main entry for mode changes. Example: lastState 1, new mode 8: exit handling is skipped,
     * stopAllTasks(8) closes panels left open in mode 1, lastState becomes 8, and applyState(8)
     * opens the action panel, reports onTaskStarted(8) and calls notifyUi(true).
     */
    public void onFlightModeChanged() {
        int mode = DroneManager.getInstance().getFcState().getFlightMode();
        // Exit handling runs only on a real change away from a mode other than 1; repeated reports
        // of the same mode go straight to applyState, whose create-once checks keep existing
        // panels.
        if (mode != this.lastState && this.lastState != 1) {
            this.handleStateExit(this.lastState, mode);
            this.stopAllTasks(mode);
        }
        // Any mode other than 1 closes SAR; stopAllTasks never touches it.
        if (mode != 1 && this.sar != null) {
            this.sar.onPause();
            this.sar = null;
        }
        // Coming from mode 1, entering 3, 7, 8 or 9 first removes panels opened in mode 1. Other
        // modes keep them, so applyState's create-once check then reuses an idle panel as it is.
        if (this.lastState == 1) {
            if (mode == 7 || mode == 8 || mode == 9) {
                this.stopAllTasks(mode);
            } else if (mode == 3) {
                this.stopAllTasks(mode);
            }
        }
        // Stored before applyState, so the next call compares against the mode being applied now.
        this.lastState = mode;
        this.applyState(mode);
    }

    /**
     * Sends the sport state to one panel only, the first non-null in the order heading lock,
     * aerial graph, fly screw, follow surround, gravitation.
     */
    public void onDataUpdate(AutoFcSportState state) {
        if (this.headingLock != null) {
            this.headingLock.updateAngle(state);
        } else if (this.aerialGraph != null) {
            this.aerialGraph.onHeadingUpdate(state);
        } else if (this.flyScrew != null) {
            this.flyScrew.onSportStateChanged(state);
        } else if (this.followSurround != null) {
            this.followSurround.onSurroundStatus(state);
        } else if (this.gravitation != null) {
            this.gravitation.onLocationUpdate(state);
        }
    }

    /**
     * Passes value and state on to the fly-line panel when it exists.
     */
    public void updateVellaTroProgress(long value, int index, int state) {
        if (this.vellaTro != null) {
            this.vellaTro.setLineId(value, state);
        }
    }

    /**
     * Gravitation and fly screw always get the flag; of the rest, only the first non-null in the
     * order SAR, fly line, auto photo, follow surround, point to point does.
     */
    public void onPauseChanged(boolean paused) {
        if (this.gravitation != null) {
            this.gravitation.setSurroundVisible(paused);
        }
        if (this.flyScrew != null) {
            this.flyScrew.onPauseChanged(paused);
        }
        if (this.sar != null) {
            this.sar.setMapSwitchMode(paused);
        } else if (this.vellaTro != null) {
            this.vellaTro.refreshToggle(paused);
        } else if (this.autoPhoto != null) {
            this.autoPhoto.setBgVisible(paused);
        } else if (this.followSurround != null) {
            this.followSurround.updateBackgroundVisibility(paused);
        } else if (this.pointToPoint != null) {
            this.pointToPoint.setToggleVisible(paused);
        }
    }

    /**
     * Stops work inside follow surround and curve but keeps both references, so the panels still
     * count for isBusy and isFree.
     */
    public void releaseFollowTasks() {
        if (this.followSurround != null) {
            this.followSurround.stopSpeedSending();
        }
        if (this.curve != null) {
            this.curve.release();
        }
    }

    /**
     * Closes every task panel except SAR and drops its reference, passing mode so each panel can
     * react to the mode it is exiting into.
     */
    public void stopAllTasks(int mode) {
        // The four attitude panels are only hidden; when mode is 1 the activity is told a task
        // stopped, once for each such panel present.
        if (this.fixedWing != null) {
            this.fixedWing.hideView();
            if (mode == 1) {
                this.activity.onTaskStopped();
            }
            this.fixedWing = null;
        }
        if (this.headingLock != null) {
            this.headingLock.hideView();
            if (mode == 1) {
                this.activity.onTaskStopped();
            }
            this.headingLock = null;
        }
        if (this.tripod != null) {
            this.tripod.hideView();
            if (mode == 1) {
                this.activity.onTaskStopped();
            }
            this.tripod = null;
        }
        if (this.aerialGraph != null) {
            this.aerialGraph.hideView();
            if (mode == 1) {
                this.activity.onTaskStopped();
            }
            this.aerialGraph = null;
        }
        // The remaining panels get the mode through their own exit method instead of hideView.
        if (this.gravitation != null) {
            this.gravitation.handleAction(mode);
            this.gravitation = null;
        }
        if (this.flyScrew != null) {
            this.flyScrew.onScrewExit(mode);
            this.flyScrew = null;
        }
        if (this.followSurround != null) {
            this.followSurround.onVcmChanged(mode);
            this.followSurround = null;
        }
        // a finished fly-line cycle keeps its panel
        if (this.vellaTro != null && !this.vellaTro.isCycleDone()) {
            this.vellaTro.onCycleResult(mode);
            this.vellaTro = null;
        }
        if (this.curve != null) {
            this.curve.onCurveExit(mode);
            this.curve = null;
        }
        if (this.autoPhoto != null) {
            this.autoPhoto.applyMode(mode);
            this.autoPhoto = null;
        }
        if (this.pointToPoint != null) {
            this.pointToPoint.exitWithResult(mode);
            this.pointToPoint = null;
        }
    }

    /**
     * Forwards the flag to the SAR panel's seek bar when one exists.
     */
    public void setSarPaused(boolean paused) {
        if (this.sar != null) {
            this.sar.setSeekBarEnabled(paused);
        }
    }

    /**
     * Removes every child of the container, including views of panels whose references are still
     * held; callers drop references themselves where needed.
     */
    private void clearContainer() {
        ((ViewGroup) this.container).removeAllViews();
    }

    public void start() {
    }

    /**
     * Only this check sees SAR directly; isBusy also returns true for it.
     */
    public boolean hasSar() {
        return this.sar != null;
    }

    /**
     * Public entries that open panels in their idle state; each keeps an existing panel unchanged.
     */
    public void startAutoPhotoIdle(int mode) {
        this.startAutoPhoto(RunState.IDLE, mode);
    }

    public void startPointToPointIdle() {
        this.startPointToPoint(PointSelectState.IDLE);
    }

    public void startCurveIdle(int mode) {
        this.startCurve(DetectionPhase.IDLE, mode);
    }

    /**
     * Unlike the other idle starters, this re-shows an existing gravitation presenter and rewires
     * it.
     */
    public void startGravitation() {
        this.createGravitation();
    }

    public void startFollowSurroundIdle() {
        this.startFollowSurround(SetupStep.IDLE);
    }

    public void startFlyScrewIdle() {
        this.startFlyScrew(FlyScrewView.ScrewState.IDLE);
    }

    /**
     * setMapConfig and setDroneCommands both write the same field, used by gravitation and the
     * fly-line panel.
     */
    public void setMapConfig(DroneCommands mapConfig) {
        this.mapConfig = mapConfig;
    }

    public void setDroneCommands(DroneCommands droneCommands) {
        this.mapConfig = droneCommands;
    }

    /**
     * Null is allowed; notifyUi then does nothing.
     */
    public void setUiCallback(UiCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    /**
     * Null is allowed; task start and end notices are then skipped.
     */
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }
}
