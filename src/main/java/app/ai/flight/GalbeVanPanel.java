/*
 * Runs the on-screen panel for flying a drone along a route of points, both while the route is
 * built or edited and while the aircraft flies it. showView inflates the layout, then bindViews,
 * bindClicks and applyState set up buttons and the map's route layer according to flightState and
 * pointType. Edits come back from the route layer through the overridden callbacks, and the "next"
 * button hands the route to the line controller for its settings. While a mission runs, resumeLine
 * either highlights the point being flown or pulls the route back from the aircraft in stages
 * tracked by loadState. Cycle progress is kept in SPStoreManager under keys that onBeta,
 * setOffset, onCycleFinished and onPointLoaded all read and write, so those values outlive a
 * single panel instance.
 */
package app.ai.flight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8GalbeVanHistoryActivity;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8AiTipWithCloseView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import com.briritor.widget.X8ToastUtil;

import app.midaro.flymode.AiFlightMode;
import app.midaro.flymode.RecordState;
import app.midaro.mission.DroneCommands;
import app.midaro.mission.FlightFacade;
import app.midaro.mode.GalbeVanPointBridge;
import app.midaro.mode.GalbeVanPointDetailBridge;
import app.midaro.panel.AiTrackController;
import app.midaro.panel.MapVideoController;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.dialog.CustomMessageDialog;
import errors.ErrorMessages;
import app.flight.FlightParams;
import app.flow.GestureTargetView;
import app.flow.ToggleStateCallback;
import app.flow.ToggleableView;
import app.flow.TripleActionCallback;
import app.map2.MapInitializer;
import x8.control.base.DroneState;
import map.MapType;
import app.model3.AckModeInfo;
import app.model3.AckGetGalbeVanPoint;
import app.util.DistanceFormatter;
import app.vehicle.VehicleMode;
import follow.FollowState;
import ai.flightmode.DragPointHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One listener serves every button, branching on view id in onClick. applyState registers the
 * panel as the route layer's listener, and bindClicks registers it as the track controller's
 * listener. Of the track callbacks, only onTrackPrepare does anything. setMapController and
 * setMissionController must be called before the panel is shown or hidden, because many handlers
 * call those controllers directly.
 */
public class GalbeVanPanel extends ToggleableView implements View.OnClickListener, GestureTargetView, AiTrackController.TrackControlListener {

    /**
     * Route-building style. VEDIO means points come from the aircraft's current position; MAP
     * means points are placed on the map. It defaults to VEDIO in the constructor and is
     * overwritten by applyModeSettings or by a loaded line. It decides how delete behaves, whether
     * setIndex updates the add button, and whether a loaded point keeps its stored yaw.
     */
    private LineMode lineMode;
    /**
     * True from showView until hideView. While it is false, refreshToggle and onVisibilityChanged
     * do nothing.
     */
    protected boolean attached;
    private X8sMainActivity mainActivity;

    private ImageView nextButton;
    private ImageView addButton;
    /**
     * IDLE means the route is being edited. onBeta sets RUNNING and resumeLine moves RUNNING to
     * RUNNING2. stopFlight sets STOP while the stop command is pending; onStopResult then sets
     * IDLE on success or RUNNING on failure.
     */
    private RecordState flightState;
    /**
     * With value 1, loadLineData starts from the saved break point. With value 4,
     * onVisibilityChanged ignores a hide event instead of pausing the line.
     */
    private int resumeMode;
    private ImageView backButton;
    private View flagSmallLayout;
    private ImageView historyButton;
    private ImageView editButton;
    private View addLayout;
    private ImageView deleteButton;
    private ImageView toggleButton;
    private X8GalbeVanPointInfo lineInfo;
    private long lineId;
    private DoubleButtonDialog deleteDialog;
    private CustomMessageDialog tipDialog;
    private DragPointHandler surroundView;
    private TextView indexText;
    private TextView actionTip;
    private TextView tipText;
    private X8AiTipWithCloseView tipView;
    private DroneCommands mapController;
    private FlightFacade missionController;
    private GalbeVanPointDetailBridge valueController;
    /**
     * Off-screen translationX used as the start of the slide-in and the end of the slide-out. Both
     * showPanel overloads re-read it from MapInitializer.cacheMode before sliding in, so the
     * slide-out returns to the same place.
     */
    protected int slideStart = MapInitializer.cacheMode;
    private GalbeVanPointBridge lineController;
    /**
     * Guards the animations: the slide-in runs only when the value panel is not already shown, and
     * the slide-out only when it is.
     */
    private boolean panelShown;
    private View pointValueView;
    private View nextBlankView;
    private ToggleStateCallback flightListener;
    private FlightParams lineParams;
    /**
     * Flips between 0 and 1 on each "visible" event while idle, so the mission level command is
     * sent on every other event.
     */
    private int missionToggle;
    /**
     * Chooses the editing setup: 0, 3 and 4 place points on the map; 1 adds points from the
     * aircraft's position; 2 shows a saved line from history.
     */
    private int pointType;
    /**
     * Last point index reported through setOffset. finishLine and onCycleFinished save it as the
     * line's break point when pointType is 0 or 1.
     */
    private int breakPoint;

    /**
     * Route segments read back from the aircraft, in arrival order until onSegmentLoaded sorts
     * them.
     */
    private List<AckGetGalbeVanPoint> loadedLines = new ArrayList<>();
    /**
     * Subset of the received segments that have a POI, with at most one entry per distinct POI
     * position (see addUniqueLine).
     */
    private List<AckGetGalbeVanPoint> cycleLines = new ArrayList<>();
    /**
     * Per-point values read back by loadAllPoints, sorted once all have arrived.
     */
    private List<AckModeInfo> loadedPoints = new ArrayList<>();
    /**
     * Segment count reported by the first segment reply; loadAllPoints sends this many point
     * queries.
     */
    private int totalLineCount;
    /**
     * totalCycles and curCycle count passes of a cycled route and are mirrored to the
     * "totalcyclesum" and "curcyclesum" keys.
     */
    private int totalCycles;
    private int curCycle;
    /**
     * True when the current pass flies the points in stored order. With cycleMode 1 it becomes
     * false on every odd reversal.
     */
    private boolean forward;
    /**
     * 1 means the route is flown back and forth. onBeta takes it from the line controller's count
     * and stores it; onCycleFinished reads it back.
     */
    private int cycleMode;
    /**
     * Number of times the point list has been reversed. Its parity gives the direction of the
     * current pass.
     */
    private int reverseCount;
    /**
     * True once the route is present locally. resumeLine then only highlights the current point;
     * otherwise it advances the staged download.
     */
    private boolean linesReady;
    /**
     * Count replies, failed ones included, so the code can tell when every request of a batch has
     * been answered.
     */
    private int loadedCount;
    private int loadedPointCount;
    /**
     * Progress of the route download: IDLE, FIRST (first segment requested), ALL (all segments
     * in), ALL_VALUE (point values requested), END. A failure falls back to IDLE or ALL so the
     * next resumeLine retries that stage.
     */
    private LoadState loadState;

    /**
     * Given to the line controller in showPanel(); these three callbacks are how the panel reacts
     * to what that controller reports.
     */
    private TripleActionCallback flightCallback = new TripleActionCallback() {
        // Switches the screen to flying: hides the value panel without bringing back the next
        // button, hides the editing controls, sets RUNNING and refreshes the route markers. It
        // then takes cycle settings from the line controller. Example: with 3 selected cycles and
        // curCycle 0, the tip reads "(0/3)" and cycleMode is stored. Both cycle counters are
        // always stored so setOffset and onPointLoaded can restore them later.
        @Override
        @SuppressLint("SetTextI18n")
        public void onBeta() {
            GalbeVanPanel.this.hideValuePanel(false);
            GalbeVanPanel.this.editButton.setVisibility(View.GONE);
            GalbeVanPanel.this.deleteButton.setVisibility(View.GONE);
            GalbeVanPanel.this.addLayout.setVisibility(View.GONE);
            GalbeVanPanel.this.tipView.setVisibility(View.GONE);
            GalbeVanPanel.this.flightState = RecordState.RUNNING;
            GalbeVanPanel.this.historyButton.setVisibility(View.GONE);
            GalbeVanPanel.this.flagSmallLayout.setVisibility(View.VISIBLE);
            // The flight preview query and the toggle visibility update apply only when
            // orientation is 0.
            if (GalbeVanPanel.this.lineParams.getOrientation() == 0) {
                GalbeVanPanel.this.startFlightPreview();
                GalbeVanPanel.this.updateToggleVisibility();
            }
            GalbeVanPanel.this.surroundView.setHintVisible(false);
            GalbeVanPanel.this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().rebuildSegmentMarkers();
            GalbeVanPanel.this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().refreshSelected();
            GalbeVanPanel.this.totalCycles = GalbeVanPanel.this.lineController.getSelectedCount();
            GalbeVanPanel.this.cycleMode = GalbeVanPanel.this.lineController.getCount();
            if (GalbeVanPanel.this.totalCycles > 0 && GalbeVanPanel.this.curCycle == 0) {
                GalbeVanPanel.this.tipText.setText(GalbeVanPanel.this.getStringById(R.string.x8_ai_fly_lines_route_cycle_fly) + "(" + GalbeVanPanel.this.curCycle + "/" + GalbeVanPanel.this.totalCycles + ")");
                SPStoreManager.getInstance().saveInt("cycleMode", GalbeVanPanel.this.cycleMode);
            }
            SPStoreManager.getInstance().saveInt("totalcyclesum", GalbeVanPanel.this.totalCycles);
            SPStoreManager.getInstance().saveInt("curcyclesum", GalbeVanPanel.this.curCycle);
        }

        // Closes the value panel and then ends the session through finishLine, which also hides
        // this panel.
        @Override
        public void onGamma() {
            GalbeVanPanel.this.showNextValuePanel();
            GalbeVanPanel.this.finishLine();
        }

        // Closes the value panel and brings the next button back when the slide-out ends.
        @Override
        public void onAlpha() {
            GalbeVanPanel.this.showNextValuePanel();
        }
    };

    private boolean followEnabled;
    private int targetAltitude;

    private enum LoadState {
        IDLE,
        FIRST,
        ALL,
        ALL_VALUE,
        END
    }

    public enum LineMode {
        MAP,
        VEDIO
    }

    private DoubleButtonDialog routeExitDialog;

    /**
     * Only stores its arguments and sets defaults: forward direction, missionToggle 0, load state
     * IDLE, VEDIO mode. Views are looked up later in showView.
     */
    GalbeVanPanel(X8sMainActivity activity, View rootView, RecordState flightState, int pointType, long lineId, int resumeMode) {
        super(rootView);
        this.lineParams = new FlightParams();
        this.forward = true;
        this.missionToggle = 0;
        this.loadState = LoadState.IDLE;
        this.lineMode = LineMode.VEDIO;
        this.mainActivity = activity;
        this.flightState = flightState;
        this.pointType = pointType;
        this.lineId = lineId;
        this.resumeMode = resumeMode;
    }

    /**
     * Inflates the layout with attachToRoot true, so LayoutInflater returns rootView itself and
     * overlayView is the root group. bindViews must run before bindClicks because bindClicks uses
     * the fields bindViews fills.
     */
    @Override
    public void showView() {
        this.attached = true;
        this.overlayView = LayoutInflater.from(this.rootView.getContext()).inflate(R.layout.x8s21_ai_line_layout, (ViewGroup) this.rootView, true);
        this.bindViews(this.overlayView);
        this.bindClicks();
        super.showView();
    }

    /** The views are bound and wired when the panel is shown (showView), not when it is built. */
    @Override
    public void bindView(View view) {
    }

    @Override
    public void initViews() {
    }

    /**
     * Looks up every view, creates the two bridges and the drag handler, and runs applyState last
     * because it touches almost all of these fields. The toggle button starts selected, so the
     * first tap on it calls resetSession rather than startFlightPreview.
     */
    private void bindViews(final View rootView) {
        this.backButton = (ImageView) rootView.findViewById(R.id.img_ai_follow_back);
        this.tipText = (TextView) rootView.findViewById(R.id.img_ai_p2p_tip);
        this.tipView = (X8AiTipWithCloseView) rootView.findViewById(R.id.v_content_tip);
        this.nextButton = (ImageView) rootView.findViewById(R.id.img_ai_follow_next);
        this.historyButton = (ImageView) rootView.findViewById(R.id.img_ai_line_history);
        this.editButton = (ImageView) rootView.findViewById(R.id.img_ai_line_edit);
        this.addButton = (ImageView) rootView.findViewById(R.id.img_ai_line_add);
        this.addLayout = rootView.findViewById(R.id.rl_ai_line_add);
        this.indexText = (TextView) rootView.findViewById(R.id.tv_ai_line_index);
        this.actionTip = (TextView) rootView.findViewById(R.id.rl_action_tip1);
        this.deleteButton = (ImageView) rootView.findViewById(R.id.img_ai_line_delete);
        this.toggleButton = (ImageView) rootView.findViewById(R.id.img_vc_targgle);
        this.toggleButton.setSelected(true);
        this.toggleButton.setOnClickListener(this);
        this.flagSmallLayout = overlayView.findViewById(R.id.rl_flag_small);
        this.flagSmallLayout.setOnClickListener(this);
        this.pointValueView = this.rootView.findViewById(R.id.x8_main_ai_line_point_value_content);
        this.nextBlankView = this.rootView.findViewById(R.id.x8_main_ai_line_next_blank);
        this.lineController = new GalbeVanPointBridge();
        this.valueController = new GalbeVanPointDetailBridge();
        this.surroundView = new DragPointHandler((RelativeLayout) rootView.findViewById(R.id.rl_x8_ai_surround), (ImageView) rootView.findViewById(R.id.img_interest_point), (TextView) rootView.findViewById(R.id.tv_tip));
        // Each drag position (x, y) from the surround handler becomes a new interest point on the
        // route layer.
        this.surroundView.setListener((x, y) -> setSurroundPosition(x, y));
        applyState(rootView);
    }

    /**
     * Besides wiring clicks, tells the map view that AI_LINE mode is active through a provider;
     * hideView clears it by passing null.
     */
    private void bindClicks() {
        this.backButton.setOnClickListener(this);
        this.nextBlankView.setOnClickListener(this);
        this.editButton.setOnClickListener(this);
        this.addLayout.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.historyButton.setOnClickListener(this);
        this.mainActivity.getMapVideoController().getMapView().setAiModeProvider(GalbeVanPanel::getGalbeVanTarget);
        this.mainActivity.getAiTrackController().setControlListener(this);
    }

    /**
     * Configures controls per pointType. When the route layer is null it returns before
     * registering anything, leaving the layout's defaults. In the idle case the route orientation
     * is set as 0→1, 1→2, 3→0, 4→1, while pointType 2 takes it from the stored line. When the
     * layer holds no points, delete is dimmed and edit disabled. Next starts disabled until
     * setIndex reports at least two points. When not idle, all editing controls are hidden and
     * linesReady is false, so resumeLine downloads the route from the aircraft.
     */
    private void applyState(final View widget) {
        if (this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer() == null) {
            return;
        }
        this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().setListener(this);
        this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().registerListeners();
        if (this.flightState == RecordState.IDLE) {
            if (this.pointType == 0) {
                this.lineParams.setOrientation(1);
                this.nextButton.setVisibility(0);
                this.deleteButton.setVisibility(0);
                // Same dimmed look setIndex applies for index 0; setIndex restores it once a point
                // exists.
                if (this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getPoints().size() <= 0) {
                    this.editButton.setEnabled(false);
                    this.deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
                    this.deleteButton.setAlpha(0.2f);
                }
                this.editButton.setVisibility(0);
                this.tipView.setVisibility(0);
                this.tipView.setTipText(this.getStringById(R.string.x8_ai_fly_lines_map_select_tip));
                this.tipView.show();
                this.nextButton.setEnabled(false);
                this.addLayout.setVisibility(8);
                widget.findViewById(R.id.img_interest_point).setVisibility(0);
                widget.findViewById(R.id.tv_tip).setVisibility(0);
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().resetSelection();
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().setPointEditable(true);
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().setLineEditable(true);
                this.surroundView.setHintVisible(false);
            } else if (this.pointType == 1) {
                this.lineParams.setOrientation(2);
                this.nextButton.setVisibility(0);
                this.deleteButton.setVisibility(0);
                if (this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getPoints().size() <= 0) {
                    this.editButton.setEnabled(false);
                    this.deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
                    this.deleteButton.setAlpha(0.2f);
                }
                this.tipView.setVisibility(0);
                this.addLayout.setVisibility(0);
                this.tipView.setTipText(this.getStringById(R.string.x8_ai_fly_lines_vedio_select_tip));
                this.tipView.show();
                this.nextButton.setEnabled(false);
                this.editButton.setVisibility(8);
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().resetSelection();
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().setPointEditable(false);
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().setLineEditable(true);
            } else if (this.pointType == 2) {
                this.nextButton.setVisibility(0);
                this.addLayout.setVisibility(8);
                this.deleteButton.setVisibility(8);
                this.editButton.setVisibility(8);
                this.tipView.setVisibility(8);
                this.toggleButton.setVisibility(8);
                this.historyButton.setVisibility(0);
                // The history tip is shown before the saved line identified by lineId is loaded
                // onto the map.
                this.showHistoryTip();
                this.loadLineData();
            } else if (this.pointType == 3) {
                this.lineParams.setOrientation(0);
                this.nextButton.setVisibility(0);
                this.deleteButton.setVisibility(0);
                if (this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getPoints().size() <= 0) {
                    this.editButton.setEnabled(false);
                    this.deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
                    this.deleteButton.setAlpha(0.2f);
                }
                this.editButton.setVisibility(0);
                this.tipView.setVisibility(0);
                this.tipView.setTipText(this.getStringById(R.string.x8_ai_fly_lines_map_select_tip));
                this.tipView.show();
                this.nextButton.setEnabled(false);
                this.addLayout.setVisibility(8);
                widget.findViewById(R.id.img_interest_point).setVisibility(0);
                widget.findViewById(R.id.tv_tip).setVisibility(0);
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().resetSelection();
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().setPointEditable(true);
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().setLineEditable(true);
            } else if (this.pointType == 4) {
                this.lineParams.setOrientation(1);
                this.nextButton.setVisibility(0);
                this.deleteButton.setVisibility(0);
                if (this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getPoints().size() <= 0) {
                    this.editButton.setEnabled(false);
                    this.deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
                    this.deleteButton.setAlpha(0.2f);
                }
                this.editButton.setVisibility(0);
                this.tipView.setVisibility(0);
                this.tipView.setTipText(this.getStringById(R.string.x8_ai_fly_lines_map_select_tip));
                this.tipView.show();
                this.nextButton.setEnabled(false);
                this.addLayout.setVisibility(8);
                widget.findViewById(R.id.img_interest_point).setVisibility(0);
                widget.findViewById(R.id.tv_tip).setVisibility(0);
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().resetSelection();
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().setPointEditable(true);
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().setLineEditable(true);
                this.tipText.setText(this.getStringById(R.string.x8_ai_fly_lines_route_offline_dialog_title));
                this.showOfflineDialog();
                this.surroundView.setHintVisible(false);
            }
            // Any idle start, including a pointType outside 0 to 4, marks the lines as ready.
            // applyModeSettings runs after loadLineData, so for pointType 2 the mode chosen by the
            // loaded line stays.
            this.linesReady = true;
            this.applyModeSettings();
        } else {
            this.nextButton.setVisibility(8);
            this.addLayout.setVisibility(8);
            this.deleteButton.setVisibility(8);
            this.editButton.setVisibility(8);
            this.tipView.setVisibility(8);
            this.actionTip.setVisibility(8);
            this.linesReady = false;
        }
    }

    private static AiFlightMode getGalbeVanTarget() {
        return AiFlightMode.AI_LINE;
    }

    /**
     * Undoes showView: drops the mode provider, clears and detaches the route layer, sends the
     * session reset, resets MapInitializer.useDefaultSettings and dismisses the cached dialogs.
     * resetSession calls missionController directly, so that controller must already be set.
     */
    @Override
    public void hideView() {
        this.attached = false;
        this.mainActivity.getMapVideoController().getMapView().setAiModeProvider(null);
        this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().clearAll();
        this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().detachMap();
        this.resetSession();
        MapInitializer.useDefaultSettings = false;
        if (this.deleteDialog != null) {
            this.deleteDialog.dismiss();
        }
        if (this.routeExitDialog != null) {
            this.routeExitDialog.dismiss();
        }
        super.hideView();
    }

    /**
     * Sends the mode command and stops tracking. The toggle is shown unselected only after the
     * command reports success.
     */
    private void resetSession() {
        this.missionController.sendModeK((result, data) -> onRouteUnselected(result, data));
        this.mainActivity.getAiTrackController().stopTrack();
    }

    private void onRouteUnselected(CmdResult result, Object data) {
        if (result.isSuccess()) {
            this.toggleButton.setSelected(false);
        }
    }

    /**
     * Sets the screen layout per pointType: 1 uses the small screen and VEDIO mode; 0, 3 and 4 use
     * full screen and MAP mode. 2 uses full screen and keeps the mode read from the saved line.
     */
    private void applyModeSettings() {
        if (this.pointType == 0) {
            this.lineMode = LineMode.MAP;
            this.mainActivity.getMapVideoController().enableFullscreenMode();
        } else if (this.pointType == 1) {
            this.lineMode = LineMode.VEDIO;
            this.mainActivity.getMapVideoController().enableSmallScreenMode();
        } else if (this.pointType == 2) {
            this.mainActivity.getMapVideoController().enableFullscreenMode();
        } else if (this.pointType == 3) {
            this.lineMode = LineMode.MAP;
            this.mainActivity.getMapVideoController().enableFullscreenMode();
        } else if (this.pointType == 4) {
            this.lineMode = LineMode.MAP;
            this.mainActivity.getMapVideoController().enableFullscreenMode();
        }
    }

    /**
     * lockState chooses which controls fit the current lock. While running with orientation 0, the
     * toggle is hidden when locked. While idle with pointType 1, unlocking shows add, delete and
     * index and locking swaps them for edit. For the map types, the drag hint is shown only when
     * locked. With pointType 0 or 4 it also needs a non-empty line controller, and pointType 3
     * shows it regardless. emptyLines also counts a null line controller as empty.
     */
    public void refreshToggle(final boolean lockState) {
        final boolean emptyLines = this.lineController == null || this.lineController.isEmpty();
        if (this.attached) {
            if (this.flightState != RecordState.IDLE && this.lineParams.getOrientation() == 0) {
                if (lockState) {
                    this.toggleButton.setVisibility(View.GONE);
                } else {
                    this.toggleButton.setVisibility(View.VISIBLE);
                }
            }
            if (this.flightState == RecordState.IDLE) {
                if (!lockState) {
                    if (this.pointType == 1) {
                        this.deleteButton.setVisibility(View.VISIBLE);
                        this.addButton.setVisibility(View.VISIBLE);
                        this.indexText.setVisibility(View.VISIBLE);
                        this.editButton.setVisibility(View.GONE);
                    } else if (this.pointType == 0 || this.pointType == 4) {
                        this.surroundView.setHintVisible(false);
                    } else if (this.pointType == 3) {
                        this.surroundView.setHintVisible(false);
                    }
                } else {
                    if (this.pointType == 1) {
                        this.deleteButton.setVisibility(View.GONE);
                        this.addButton.setVisibility(View.GONE);
                        this.indexText.setVisibility(View.GONE);
                        this.editButton.setVisibility(View.VISIBLE);
                    } else if (this.pointType == 0) {
                        if (emptyLines) {
                            this.surroundView.setHintVisible(false);
                        } else {
                            this.surroundView.setHintVisible(true);
                        }
                    } else if (this.pointType == 3) {
                        this.surroundView.setHintVisible(true);
                    } else if (this.pointType == 4 && !emptyLines) {
                        this.surroundView.setHintVisible(true);
                    }
                }
            }
        }
    }

    private void setSurroundPosition(int x, int y) {
        mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().addInterestPointAt(x, y);
    }

    /**
     * Builds the message by inserting DistanceFormatter's text for the value 1000 into the
     * localized format string. A new dialog is created on each call.
     */
    private void showDisableExecuteTip() {
        String title = getStringById(R.string.x8_ai_line_history_disable_excute);
        String message = String.format(getStringById(R.string.x8_ai_line_history_disable_excute_message), DistanceFormatter.format(1000.0F, 1, false));
        new CustomMessageDialog(mainActivity, title, message, null).show();
    }

    /**
     * Created once and reused. tipDialog is also the field showHistoryTip fills, so whichever of
     * the two methods runs first decides the dialog's text for both.
     */
    private void showOfflineDialog() {
        if (tipDialog == null) {
            String title = getStringById(R.string.x8_ai_fly_lines_route_offline_dialog_title);
            String tip = getStringById(R.string.x8_ai_fly_lines_route_offline_dialog_tip);
            String warn = getStringById(R.string.x8_ai_fly_lines_route_fly_carefully);
            tipDialog = new CustomMessageDialog(mainActivity, title, tip + "\n" + warn, null);
        }
        tipDialog.show();
    }

    /**
     * Built lazily and reused. Confirming on the right button asks the route layer to delete with
     * the flag false; in MAP mode onClick calls the layer with true and no dialog.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_lines_delete_title);
            String content = rootView.getContext().getString(R.string.x8_ai_fly_lines_delete_content);
            deleteDialog = new DoubleButtonDialog(rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
                @Override
                public void onRightClick() {
                    mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().onDeleteRequested(false);
                }

                @Override
                public void onLeftClick() {
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * Reused after the first call. The stop is sent only if the flight is still RUNNING or
     * RUNNING2 when the user confirms, because the state may have changed while the dialog was
     * open.
     */
    private void showRouteExitDialog() {
        if (routeExitDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_route);
            String content = rootView.getContext().getString(R.string.x8_ai_fly_route_exit);
            routeExitDialog = new DoubleButtonDialog(rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
                @Override
                public void onRightClick() {
                    if (flightState == RecordState.RUNNING || flightState == RecordState.RUNNING2) {
                        stopFlight();
                    }
                }

                @Override
                public void onLeftClick() {
                }
            });
        }
        routeExitDialog.show();
    }

    /**
     * Returns early when the controller or its map view is missing. Otherwise it marks every point
     * with pointType 2 and passes each point's distance from its predecessor to setHeading, using
     * the home point as the first predecessor. Example: for points A, B, the values are
     * distance(home, A) and distance(A, B). The segment markers are then rebuilt.
     */
    private void recalcPointDistances() {
        MapVideoController controller = mainActivity.getMapVideoController();
        if (controller == null) {
            return;
        }
        if (controller.getMapView() == null) {
            return;
        }
        List<FollowState> points = mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getPoints();
        int count = points.size();
        for (int i = 0; i < count; i++) {
            FollowState point = points.get(i);
            point.pointType = 2;
            FollowState prev = (i == 0) ? controller.getMapView().getHomePoint() : points.get(i - 1);
            point.setHeading(calcDistance(prev, point));
        }
        controller.getMapView().getGalbeVanLayer().rebuildSegmentMarkers();
    }

    private void showHistoryTip() {
        if (tipDialog == null) {
            String title = getStringById(R.string.x8_ai_fly_lines_route_history_dialog_title);
            String tip = getStringById(R.string.x8_ai_fly_lines_route_history_dialog_tip);
            String warn = getStringById(R.string.x8_ai_fly_lines_route_fly_carefully);
            tipDialog = new CustomMessageDialog(mainActivity, title, tip + "\n" + warn, null);
        }
        tipDialog.show();
    }

    /**
     * Binds the line controller to the value view with the mission and map controllers, the
     * callbacks and lineParams, and sets mode 0. It then hides the navigation buttons and slides
     * the view in from slideStart to 0 over 300 ms, but only if the panel was not already shown.
     */
    private void showPanel() {
        this.pointValueView.setVisibility(View.VISIBLE);
        this.nextBlankView.setVisibility(View.VISIBLE);
        this.lineController.bindTarget(this.mainActivity, this.pointValueView, this.mapController);
        this.lineController.setZoom(this.pointType);
        this.lineController.bindData(this.flightCallback, this.missionController, this.mainActivity.getMapVideoController(), this.lineParams, this);
        this.lineController.setMode(0);
        this.hidePanels();
        if (!this.panelShown) {
            this.panelShown = true;
            final float translationX = this.slideStart = MapInitializer.cacheMode;
            final ObjectAnimator slideAnim = ObjectAnimator.ofFloat(this.pointValueView, "translationX", new float[]{translationX, 0.0f});
            slideAnim.setDuration(300L);
            slideAnim.start();
        }
    }

    /**
     * A null point is ignored. Otherwise the same view shows the values of one point through
     * valueController, with the same slide-in as showPanel().
     */
    private void showPanel(final FollowState point) {
        if (point == null) {
            return;
        }
        this.pointValueView.setVisibility(View.VISIBLE);
        this.nextBlankView.setVisibility(View.VISIBLE);
        this.hidePanels();
        this.valueController.init(this.mainActivity, this.pointValueView, this.pointType, point, this.mainActivity.getMapVideoController(), this);
        if (!this.panelShown) {
            this.panelShown = true;
            final float translationX = this.slideStart = MapInitializer.cacheMode;
            final ObjectAnimator slideAnim = ObjectAnimator.ofFloat(this.pointValueView, "translationX", new float[]{translationX, 0.0f});
            slideAnim.setDuration(300L);
            slideAnim.start();
        }
    }

    /**
     * Hides next, back and the small flag while a value panel covers the screen; hideValuePanel
     * shows back again.
     */
    private void hidePanels() {
        this.nextButton.setVisibility(View.GONE);
        this.backButton.setVisibility(View.GONE);
        this.flagSmallLayout.setVisibility(View.GONE);
    }

    /**
     * Only IDLE and ALL start a request. FIRST and ALL_VALUE mean replies are still pending, so
     * repeated resumeLine calls do not send duplicates, and END does nothing.
     */
    private void advanceLoadState() {
        if (this.loadState == LoadState.IDLE) {
            this.loadState = LoadState.FIRST;
            this.loadLines();
        } else if (this.loadState == LoadState.ALL) {
            this.loadState = LoadState.ALL_VALUE;
            this.loadAllPoints();
        }
    }

    /**
     * Clears every buffer and counter before asking for segment 0. That reply gives the total
     * count, and onLineLoaded then asks for the rest.
     */
    private void loadLines() {
        this.loadedCount = 0;
        this.loadedPointCount = 0;
        this.loadedLines.clear();
        this.loadedPoints.clear();
        this.cycleLines.clear();
        this.missionController.sendIndexedCommand(0, (ResultCallback2<AckGetGalbeVanPoint>) (result, line) -> onLineLoaded(result, line));
    }

    /**
     * Sends indices 1 to total minus 1, because index 0 came from loadLines. Example: total 5
     * sends four requests, 1 to 4. Each reply goes to onSegmentLoaded together with the same
     * total.
     */
    private void loadLinesUpTo(final int total) {
        for (int i = 1; i < total; ++i) {
            this.missionController.sendIndexedCommand(i, (ResultCallback2<AckGetGalbeVanPoint>) (result, line) -> onSegmentLoaded(total, result, line));
        }
    }

    /**
     * Resets the point buffer, then sends one query per segment index, 0 to totalLineCount minus
     * 1. Replies are gathered in onPointLoaded.
     */
    @SuppressLint({"SetTextI18n"})
    private void loadAllPoints() {
        this.loadedPointCount = 0;
        this.loadedPoints.clear();
        for (int i = 0; i < this.totalLineCount; ++i) {
            this.missionController.sendIntCommand(i, (ResultCallback2<AckModeInfo>) (result, modeInfo) -> onPointLoaded(result, modeInfo));
        }
    }

    /**
     * Compares the two counters directly. Example: totalCycles 3 and curCycle 2 give true; 3 and 4
     * give false.
     */
    boolean isCycleDone() {
        return this.totalCycles >= this.curCycle;
    }

    /**
     * Selecting the line already shown does nothing. Otherwise the layer is cleared and the new
     * line is loaded with the given resume mode.
     */
    void setLineId(final long selectedLineId, final int selectedResumeMode) {
        if (selectedLineId == this.lineId) {
            return;
        }
        this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().clearAll();
        lineId = selectedLineId;
        resumeMode = selectedResumeMode;
        this.loadLineData();
    }

    /**
     * Reads the line and its points from the local database and rebuilds them as route states for
     * the layer. mapType is 1 or 0 depending on the drone state's map type, and it selects which
     * stored coordinate set is read. An unknown line id leaves the map unchanged.
     */
    private void loadLineData() {
        final int mapType = (DroneState.getInstance().getMapInfo() == MapType.AMap) ? 1 : 0;
        this.lineInfo = X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(this.lineId);
        if (this.lineInfo == null) {
            return;
        }
        final List<X8GalbeVanPointLatlngInfo> points = X8GalbeVanPointInfoHelper.getIntance().getLatlngByLineId(mapType, this.lineId);
        final String breakpointStr = this.lineInfo.getBreakpoint();
        // A null break point counts as "0"; any other text must be digits or parseInt throws.
        // Example: resumeMode 1, break point "4" and 6 stored points give startIndex 3, so a point
        // numbered 3 gets index 1. Break point 0, a break point of at least the point count, or
        // another resume mode starts from 0.
        final int breakpoint = Integer.parseInt((breakpointStr == null) ? "0" : breakpointStr);
        // resume from the point before the saved break point
        final int startIndex = (this.resumeMode == 1 && breakpoint > 0 && breakpoint < points.size()) ? (breakpoint - 1) : 0;
        this.lineParams.setOrientation(this.lineInfo.getType());
        this.lineParams.setSpeed(this.lineInfo.getSpeed());
        final int mapOrVedio = this.lineInfo.getRunByMapOrVedio();
        this.lineMode = ((mapOrVedio == 1) ? LineMode.VEDIO : LineMode.MAP);
        final List<FollowState> lineStates = new ArrayList<>();
        final List<FollowState> poiStates = new ArrayList<>();
        for (int i = startIndex; i < points.size(); ++i) {
            final FollowState state = new FollowState();
            final X8GalbeVanPointLatlngInfo pointInfo = points.get(i);
            state.index = pointInfo.getNumber() + 1 - startIndex;
            state.latitude = pointInfo.getLatitude();
            state.longitude = pointInfo.getLongitude();
            state.altitude = pointInfo.getAltitude();
            state.pointType = this.lineInfo.getType();
            state.gimbalPitch = pointInfo.getGimbalPitch();
            state.actionCmd = pointInfo.getPointActionCmd();
            state.rotation = pointInfo.getRoration();
            state.mapMode = (mapOrVedio == 0);
            // A POI is taken as present when any of its three values is non-zero. An exact
            // duplicate is not added to poiStates again, but the point still keeps its own POI
            // object.
            if (pointInfo.getAltitudePOI() != 0 || pointInfo.getLatitudePOI() != 0.0 || pointInfo.getLongitudePOI() != 0.0) {
                final FollowState poi = new FollowState();
                poi.latitude = pointInfo.getLatitudePOI();
                poi.longitude = pointInfo.getLongitudePOI();
                poi.altitude = pointInfo.getAltitudePOI();
                poi.isInterest = true;
                boolean exists = false;
                for (final FollowState existing : poiStates) {
                    if (poi.latitude == existing.latitude && poi.longitude == existing.longitude && poi.altitude == existing.altitude) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    poiStates.add(poi);
                }
                state.interestPoint = poi;
            }
            if (this.lineMode == LineMode.VEDIO) {
                state.setHeading(pointInfo.getYaw());
            }
            // Type 0 stores distance 0 and type 1 keeps the default. Type 2 measures from the home
            // point for the first loaded point, otherwise from the previous state in lineStates,
            // whose position is i − startIndex − 1.
            if (lineInfo.getType() == 0) {
                state.distance = 0.0f;
            } else if (lineInfo.getType() == 1) {
            } else if (lineInfo.getType() == 2) {
                state.distance = ((i == startIndex) ? this.calcDistance(this.mainActivity.getMapVideoController().getMapView().getHomePoint(), state) : this.calcDistance(lineStates.get(i - startIndex - 1), state));
            }
            lineStates.add(state);
        }
        this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().setPoints(lineStates, poiStates);
        // A non-zero orientation selects layer mode 1; otherwise mode 0.
        if (this.lineParams.getOrientation() != 0) {
            this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().onModeChanged(1);
        } else {
            this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().onModeChanged(0);
        }
        // If any point is out of range, next is disabled and the distance-limit tip is shown.
        if (this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().isPointOutOfRange()) {
            this.nextButton.setEnabled(false);
            this.showDisableExecuteTip();
        }
    }

    /**
     * Updates the controls for the point count (or index) reported by the route layer. A value
     * above 0 enables edit and delete. 1 disables next and 2 or more enables it, while 0 leaves
     * next as it was. Example: index 1 with pointType 1 enables edit, disables next, shows "1"
     * beside the add button and sets the second tip text. For the other point types the tip box
     * hides once a point exists.
     */
    @Override
    @SuppressLint({"SetTextI18n"})
    public void setIndex(final int index) {
        if (index > 0) {
            this.editButton.setEnabled(true);
            this.deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete_selector);
            this.deleteButton.setAlpha(1.0f);
        } else {
            this.editButton.setEnabled(false);
            this.deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
            this.deleteButton.setAlpha(0.2f);
        }
        if (index == 1) {
            this.nextButton.setEnabled(false);
        } else if (index >= 2) {
            this.nextButton.setEnabled(true);
        }
        if (this.lineMode == LineMode.VEDIO) {
            this.addLayout.setVisibility(View.VISIBLE);
            if (index == 0) {
                this.indexText.setText("");
                this.addButton.setBackgroundResource(R.drawable.x8_img_ai_line_add_selector);
            } else {
                this.indexText.setText("" + index);
                this.addButton.setBackgroundResource(R.drawable.x8_img_ai_line_add_size);
            }
        }
        if (this.pointType == 1) {
            if (index == 0) {
                this.tipView.setTipText("" + this.getStringById(R.string.x8_ai_fly_lines_vedio_select_tip));
            } else if (index == 1) {
                this.tipView.setTipText("" + this.getStringById(R.string.x8_ai_fly_lines_vedio_select_tip1));
            } else {
                this.tipView.setTipText("" + this.getStringById(R.string.x8_ai_fly_lines_vedio_select_tip2));
            }
        } else if (index > 0) {
            this.tipView.setVisibility(View.GONE);
        } else {
            this.tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records index as the break point and restores the cycle counters from storage. At point 2
     * during a cycle, it updates the cycle tip. If the photo toggle is on and the pass is forward
     * (even reverseCount), it also sends a pair command built from photoSelectIndex. Action text
     * is shown only when reason is not -1, no curve or time-lapse run is flagged, and the pass is
     * forward. Example: index 3 with reason 1 shows the formatted text for point 3 followed by the
     * hover text. Reason 3 or anything above 6 adds no action text.
     */
    @Override
    @SuppressLint({"SetTextI18n"})
    public void setOffset(final int index, final int reason) {
        this.breakPoint = index;
        this.totalCycles = SPStoreManager.getInstance().getInt("totalcyclesum");
        this.curCycle = SPStoreManager.getInstance().getInt("curcyclesum");
        if (this.curCycle > 0 && index == 2) {
            this.tipText.setText(this.getStringById(R.string.x8_ai_fly_lines_route_cycle_fly) + "(" + this.curCycle + "/" + this.totalCycles + ")");
            final boolean isPhotoToggleOn = SPStoreManager.getInstance().getBoolean("isPhotoToggleOn", false);
            final int photoSelectIndex = SPStoreManager.getInstance().getInt("photoSelectIndex", 0);
            if (isPhotoToggleOn && this.reverseCount % 2 == 0) {
                this.mapController.setPair((byte) 89, (byte) (photoSelectIndex + 2), (result, data) -> retryAfterDelay(result, data));
            }
        }
        if (reason != -1 && !SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) && !SPStoreManager.getInstance().getBoolean("isexcutetimelapsemode", false)) {
            if (this.forward) {
                String actionText = "";
                switch (reason) {
                    case 0: {
                        actionText = this.getStringById(R.string.x8_ai_fly_lines_action_na);
                        break;
                    }
                    case 1: {
                        actionText = this.getStringById(R.string.x8_ai_fly_lines_action_hover);
                        break;
                    }
                    case 2: {
                        actionText = this.getStringById(R.string.x8_ai_fly_lines_action_record);
                        break;
                    }
                    case 4: {
                        actionText = this.getStringById(R.string.x8_ai_fly_lines_action_one_photo);
                        break;
                    }
                    case 5: {
                        actionText = this.getStringById(R.string.x8_ai_fly_lines_action_5s_photo);
                        break;
                    }
                    case 6: {
                        actionText = this.getStringById(R.string.x8_ai_fly_lines_action_three_photo);
                        break;
                    }
                }
                String text = String.format(getStringById(R.string.x8_ai_fly_point_to_point_action),
                        Integer.valueOf(index));
                text += actionText;
                actionTip.setVisibility(View.VISIBLE);
                actionTip.setText(text);
            }
        }
    }

    /**
     * While attached, "visible" goes to toggleMission and "hidden" pauses the line, except with
     * resumeMode 4.
     */
    @Override
    public void onVisibilityChanged(final boolean visible) {
        if (this.attached) {
            if (visible) {
                this.toggleMission();
            } else {
                if (this.resumeMode == 4) {
                    return;
                }
                this.pauseLine();
            }
        }
    }

    /**
     * Works only while idle. Because missionToggle alternates, the mission level command with
     * VCM_MISSION goes out on the first, third, fifth event, and so on.
     */
    private void toggleMission() {
        if (this.flightState == RecordState.IDLE) {
            if (missionToggle == 0) {
                missionToggle = 1;
                mainActivity.getFlightFacade().sendLevelCommand(
                        (result, state) -> onMissionResult(result, state),
                        VehicleMode.VCM_MISSION.ordinal());
            } else {
                missionToggle = 0;
            }
        }
    }

    /**
     * Tears the panel down first, then tells the listener to enter and reports it inactive.
     */
    private void pauseLine() {
        hideView();
        if (flightListener != null) {
            flightListener.onEnter();
            flightListener.onActive(false);
        }
    }

    /**
     * The locked argument is not read. The drag hint follows only whether the line controller
     * holds any lines.
     */
    @Override
    public void setLocked(final boolean locked) {
        if (this.lineController.isEmpty()) {
            this.surroundView.setHintVisible(false);
        } else {
            this.surroundView.setHintVisible(true);
        }
    }

    /**
     * Screen rectangle of the delete button. Example: a button at (100, 200) measuring 40×40 gives
     * left 100, top 200, right 140, bottom 240.
     */
    @Override
    public Rect getBounds() {
        Rect bounds = new Rect();
        int[] position = new int[2];
        deleteButton.getLocationOnScreen(position);
        bounds.left = position[0];
        bounds.top = position[1];
        bounds.right = position[0] + deleteButton.getWidth();
        bounds.bottom = position[1] + deleteButton.getHeight();
        return bounds;
    }

    /**
     * On success it sleeps 1.5 s on the thread that delivered the callback, then sends the
     * position request. On failure nothing more is sent.
     */
    private void retryAfterDelay(CmdResult result, Object state) {
        if (result.success) {
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mapController.requestPosition((r, s) -> onCommandResult(r, s));
        }
    }

    private static void onCommandResult(CmdResult result, Object state) {
    }

    /**
     * Asks the mission controller for preview; onToggleOn marks the toggle selected and sets
     * tracking to not running only when the reply succeeds.
     */
    private void startFlightPreview() {
        missionController.sendQueryG((result, state) -> onToggleOn(result, state));
    }

    private void onToggleOn(CmdResult result, Object state) {
        if (result.isSuccess()) {
            this.toggleButton.setSelected(true);
            this.mainActivity.getAiTrackController().setRunning(false);
        }
    }

    /**
     * Back asks before leaving: while running it offers the stop dialog; otherwise it confirms
     * only if the layer has points and finishes at once if it has none. Add takes the aircraft's
     * current latitude, longitude, altitude and heading as a new point. Next opens the line value
     * panel and passes it the point count, total distance, points and mode, plus lineInfo, which
     * is set only when a saved line was loaded. The flag toggles the visibility of the cycle tip.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            if (this.flightState != RecordState.RUNNING && this.flightState != RecordState.RUNNING2) {
                if (this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getPoints().size() > 0) {
                    this.showExitConfirm();
                } else {
                    this.finishLine();
                }
            } else {
                this.showRouteExitDialog();
            }
        } else if (id == R.id.img_ai_line_history) {
            this.openHistory();
        } else if (id == R.id.x8_main_ai_line_next_blank) {
            this.showNextValuePanel();
        } else if (id == R.id.img_ai_line_edit) {
            this.showPanel(this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getSelectedPoint());
        } else if (id == R.id.rl_ai_line_add) {
            double latitude = DroneManager.getInstance().getAircraftState().getLatitude();
            double longitude = DroneManager.getInstance().getAircraftState().getLongitude();
            float altitude = DroneManager.getInstance().getAircraftState().getAltitude();
            float heading = DroneManager.getInstance().getAircraftState().getHeading();
            this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().addPointAt(latitude, longitude, altitude, heading);
            this.addLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.img_ai_line_delete) {
            if (this.lineMode == LineMode.VEDIO) {
                if (this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getPoints().size() > 0) {
                    this.showDeleteDialog();
                }
            } else if (this.lineMode == LineMode.MAP) {
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().onDeleteRequested(true);
            }
        } else if (id == R.id.img_ai_follow_next) {
            this.showPanel();
            this.lineController.setRange(this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getPointCount(), this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getTotalDistance(), this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getPoints(), this.lineMode);
            this.lineController.setPoint(this.lineInfo);
        } else if (id == R.id.img_vc_targgle) {
            if (!this.toggleButton.isSelected()) {
                this.startFlightPreview();
            } else {
                this.resetSession();
            }
        } else if (id == R.id.rl_flag_small) {
            if (this.tipText.getVisibility() == View.VISIBLE) {
                this.tipText.setVisibility(View.GONE);
            } else {
                this.tipText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The value is passed to the layer's updateSelectedHeading for the selected point;
     * onGestureUpdate calls this with the target altitude.
     */
    public void setAltitude(float altitude) {
        this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().updateSelectedHeading(altitude);
    }

    /**
     * Distance comes from the route layer, so it uses whatever map projection the layer applies.
     */
    private float calcDistance(FollowState p1, FollowState p2) {
        return mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().distanceBetween(p1, p2);
    }

    /**
     * The toggle is visible only when the map video controller is in full screen.
     */
    private void updateToggleVisibility() {
        if (this.mainActivity.getMapVideoController().isFullscreen()) {
            this.toggleButton.setVisibility(View.VISIBLE);
        } else {
            this.toggleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the history screen for a result with request code 1000002. setLineId is the method
     * that accepts a chosen line id and resume mode.
     */
    private void openHistory() {
        Intent intent = new Intent(mainActivity, X8GalbeVanHistoryActivity.class);
        mainActivity.startActivityForResult(intent, 1000002);
    }

    /**
     * Sends the version request; a failed reply shows its error message as a toast through
     * showLoadError.
     */
    private void sendPhotoCommand() {
        mapController.requestVersion((result, state) -> showLoadError(result, state));
    }

    /**
     * Sends the config request; a failed reply shows its error message as a toast through
     * showSaveError.
     */
    private void sendRecordCommand() {
        mapController.requestConfig((result, state) -> showSaveError(result, state));
    }

    private static void onCompleteEvent(CmdResult result, Object state) {
    }

    /**
     * Sets STOP before sending so the state shows a stop is pending; onStopResult decides the
     * final state.
     */
    private void stopFlight() {
        this.flightState = RecordState.STOP;
        this.missionController.sendStop((result, data) -> onStopResult(result, data));
    }

    /**
     * On success the session ends, the layer is cleared, the state returns to IDLE and the
     * listener is reported inactive. On failure the flight is treated as RUNNING again.
     */
    private void onStopResult(CmdResult result, Object data) {
        if (result.isSuccess()) {
            this.finishLine();
            this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().clearAll();
            this.flightState = RecordState.IDLE;
            this.flightListener.onActive(false);
        } else {
            this.flightState = RecordState.RUNNING;
        }
    }

    /**
     * Ends the session for events 2, 3, 8 or 9, when there are no cycles, or when curCycle has
     * reached totalCycles. Ending resets the counters, hides the panel, sends both requests and
     * saves the break point unless the event is 1. The listener is told active only for event 1.
     * Otherwise it prepares the next pass: reverses the points in cycleMode 1 (except on event 7),
     * reloads them and re-initialises the line controller with the direction.
     */
    @SuppressLint("SetTextI18n")
    private void onCycleFinished(final int event) {
        int isDone = 0;
        if (event == 2 || event == 3 || event == 8 || event == 9) {
            isDone = 1;
        }
        if (isDone != 0 || this.totalCycles == 0 || this.curCycle >= this.totalCycles) {
            this.reverseCount = 0;
            this.curCycle = 0;
            this.hideView();
            this.sendRecordCommand();
            this.sendPhotoCommand();
            if ((this.pointType == 0 || this.pointType == 1) && event != 1) {
                final long selectedLineId = SPStoreManager.getInstance().getLong("lineId");
                X8GalbeVanPointInfoHelper.getIntance().updatelineBreakPoint(this.breakPoint, selectedLineId);
            }
            if (this.flightListener != null) {
                this.flightListener.onEnter();
                this.flightListener.onActive(event == 1);
            }
        } else {
            this.nextButton.setVisibility(View.GONE);
            this.addLayout.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.GONE);
            this.editButton.setVisibility(View.GONE);
            this.tipView.setVisibility(View.GONE);
            this.actionTip.setVisibility(View.GONE);
            final List<FollowState> points = this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getPoints();
            this.cycleMode = SPStoreManager.getInstance().getInt("cycleMode");
            // in cycle mode 1 the route is flown back and forth, so it is reversed for each pass
            if (this.cycleMode == 1 && event != 7) {
                Collections.reverse(points);
                ++this.reverseCount;
            }
            this.forward = (this.cycleMode == 0 || this.reverseCount % 2 == 0);
            this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().reloadPoints(points);
            // Stored completion event 4 combined with event 7 sends stop and returns before
            // curCycle or the stored counters change.
            if (SPStoreManager.getInstance().getInt("compeletEvent") == 4 && event == 7) {
                this.missionController.sendStop((result, data) -> onCompleteEvent(result, data));
                return;
            }
            if (SPStoreManager.getInstance().getBoolean("isPhotoToggleOn", false)) {
                this.sendPhotoCommand();
            }
            this.lineController.init(this.mainActivity, this.pointValueView, this.mapController, points, this.missionController, this.forward);
            this.loadState = LoadState.END;
            ++this.curCycle;
            if (this.cycleMode == 1) {
                if (this.reverseCount % 2 != 0) {
                    --this.curCycle;
                    this.tipText.setText(this.getStringById(R.string.x8_ai_fly_lines_route_cycle_fly) + "(" + this.curCycle + "/" + this.totalCycles + ")");
                }
            }
            SPStoreManager.getInstance().saveInt("curcyclesum", this.curCycle);
            SPStoreManager.getInstance().saveInt("totalcyclesum", this.totalCycles);
        }
    }

    /**
     * Ends the session: sends both requests, hides the panel, then saves the break point for
     * pointType 0 or 1. The line id comes from the stored "lineId" key, not from the lineId field.
     */
    private void finishLine() {
        this.sendRecordCommand();
        this.sendPhotoCommand();
        this.hideView();
        final long selectedLineId = SPStoreManager.getInstance().getLong("lineId");
        if (this.pointType == 0 || this.pointType == 1) {
            X8GalbeVanPointInfoHelper.getIntance().updatelineBreakPoint(this.breakPoint, selectedLineId);
        }
        if (this.flightListener != null) {
            this.flightListener.onEnter();
        }
    }

    /**
     * Closes the value panel and brings the next button back after the slide-out.
     */
    private void showNextValuePanel() {
        hideValuePanel(true);
    }

    /**
     * Does nothing unless the panel is shown. It slides the view from 0 to slideStart over 300 ms;
     * when the slide ends it hides the view and removes its children so the next showPanel builds
     * fresh content. Back is shown both at once and at the end; next is shown only when the
     * argument is true.
     */
    public void hideValuePanel(boolean animate) {
        nextBlankView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        if (panelShown) {
            panelShown = false;
            final ObjectAnimator animator = ObjectAnimator.ofFloat(pointValueView, "translationX", 0.0f, slideStart);
            animator.setDuration(300L);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    pointValueView.setVisibility(View.GONE);
                    ((ViewGroup) pointValueView).removeAllViews();
                    backButton.setVisibility(View.VISIBLE);
                    if (animate) {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Handles the reply for segment 0. On success it counts the reply, takes the orientation from
     * the yaw mode, starts the preview for orientation 0, stores the segment and requests the
     * remaining ones. On failure the state returns to IDLE so the next resumeLine starts over.
     */
    private void onLineLoaded(CmdResult result, AckGetGalbeVanPoint line) {
        if (result.isSuccess()) {
            ++this.loadedCount;
            this.lineParams.setOrientation(line.getYawMode());
            if (lineParams.getOrientation() == 0) {
                startFlightPreview();
                updateToggleVisibility();
            }
            this.loadedLines.add(line);
            this.addUniqueLine(line);
            this.loadLinesUpTo(line.getTotalNumber());
            this.totalLineCount = line.getTotalNumber();
        } else {
            loadState = LoadState.IDLE;
        }
    }

    /**
     * Every reply counts, failed ones included, and segment 0 was already counted, so loadedCount
     * equals total once all requests are answered. Example: total 4 completes after three replies;
     * if one failed, only 3 segments are held and the state falls back to IDLE. When all arrive,
     * the segments are sorted by their natural order and passed to the layer with the POI list.
     */
    private void onSegmentLoaded(int total, CmdResult result, AckGetGalbeVanPoint line) {
        ++loadedCount;
        if (result.isSuccess()) {
            loadedLines.add(line);
            addUniqueLine(line);
        }
        if (loadedCount == total) {
            if (loadedLines.size() == total) {
                Collections.sort(loadedLines);
                mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().setInterestPoints(loadedLines, cycleLines);
                if (lineParams.getOrientation() != 0) {
                    mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().onModeChanged(1);
                } else {
                    mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().onModeChanged(0);
                }
                loadState = LoadState.ALL;
            } else {
                loadState = LoadState.IDLE;
            }
        }
    }

    /**
     * Segments without a POI are skipped. Two POIs count as the same only when longitude, latitude
     * and altitude are exactly equal, and the first segment with a given POI is kept.
     */
    private void addUniqueLine(final AckGetGalbeVanPoint line) {
        if (line.hasPoi()) {
            boolean exists = false;
            for (final AckGetGalbeVanPoint existing : this.cycleLines) {
                if (existing.getLongitudePoi() == line.getLongitudePoi() && existing.getLatitudePoi() == line.getLatitudePoi() && existing.getAltitudePoi() == line.getAltitudePoi()) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                this.cycleLines.add(line);
            }
        }
    }

    /**
     * Same counting rule as onSegmentLoaded, keyed on totalLineCount. A full set is sorted and
     * handed to the layer, the state moves to END and linesReady becomes true. The cycle tip is
     * restored from storage when the stored total is above 0. A partial set sets ALL, so the next
     * advance re-requests only the point values.
     */
    @SuppressLint("SetTextI18n")
    private void onPointLoaded(CmdResult result, AckModeInfo modeInfo) {
        ++loadedPointCount;
        if (result.isSuccess()) {
            loadedPoints.add(modeInfo);
        }
        if (loadedPointCount == totalLineCount) {
            if (loadedPoints.size() == totalLineCount) {
                Collections.sort(loadedPoints);
                mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().updatePointInfo(loadedPoints);
                loadState = LoadState.END;
                mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().rebuildSegmentMarkers();
                int current = SPStoreManager.getInstance().getInt("curcyclesum");
                int total = SPStoreManager.getInstance().getInt("totalcyclesum");
                if (total > 0) {
                    flagSmallLayout.setVisibility(View.VISIBLE);
                    tipText.setText(getStringById(R.string.x8_ai_fly_lines_route_cycle_fly) + "(" + current + "/" + total + ")");
                }
                linesReady = true;
            } else {
                loadState = LoadState.ALL;
            }
        }
    }

    private static void onMissionResult(CmdResult result, Object state) {
    }

    /**
     * A new dialog is built on each back press; confirming on the right button ends the session
     * through finishLine.
     */
    private void showExitConfirm() {
        new DoubleButtonDialog(rootView.getContext(),
                getStringById(R.string.x8_ai_fly_point_no_save_exit_title),
                getNoSaveExitMessage(),
                new DoubleButtonDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        finishLine();
                    }
                }).show();
    }

    /**
     * pointType 0, 1 and 3 have their own warning; 2, 4 and any other value use the generic text.
     */
    private String getNoSaveExitMessage() {
        if (pointType == 0) {
            return getStringById(R.string.x8_ai_fly_point_point_model_no_save_exit);
        }
        if (pointType == 1) {
            return getStringById(R.string.x8_ai_fly_point_vedio_model_no_save_exit);
        }
        if (pointType == 3) {
            return getStringById(R.string.x8_ai_fly_point_curve_model_no_save_exit);
        }
        return getStringById(R.string.x8_ai_fly_point_no_save_exit);
    }

    /**
     * Shows a toast only for a failed reply whose error code maps to a non-empty message; 1 is
     * passed as the toast duration argument.
     */
    private void showLoadError(final CmdResult result, final Object data) {
        if (!result.success) {
            final String text = ErrorMessages.getErrorMessage(this.rootView.getContext(), result.getErrCodeExtra());
            if (!text.equals("")) {
                X8ToastUtil.showToast(this.rootView.getContext(), text, 1);
            }
        }
    }

    /**
     * Same behaviour as showLoadError, for the config request's reply.
     */
    private void showSaveError(final CmdResult result, final Object data) {
        if (!result.success) {
            final String text = ErrorMessages.getErrorMessage(this.rootView.getContext(), result.getErrCodeExtra());
            if (!text.equals("")) {
                X8ToastUtil.showToast(this.rootView.getContext(), text, 1);
            }
        }
    }

    /**
     * The first call after onBeta moves RUNNING to RUNNING2 and locks the markers. If a listener
     * is set, that call also starts the preview and tells the listener to exit. Later calls skip
     * that block. When the route is ready, the point given by the aircraft state is selected, in
     * forward direction only on a forward pass with no time-lapse run. Otherwise the staged
     * download moves one step.
     */
    void resumeLine() {
        if (this.flightState == RecordState.RUNNING) {
            this.flightState = RecordState.RUNNING2;
            if (this.flightListener != null) {
                this.startFlightPreview();
                this.updateToggleVisibility();
                this.flightListener.onExit();
            }
            this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().disableMarkerDrag();
        }
        if (this.linesReady) {
            // The point flown to is the navigation state's point number (3/1).
            if (this.forward && !SPStoreManager.getInstance().getBoolean("isexcutetimelapsemode", false)) {
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().selectPointIndex(DroneManager.getInstance().getAircraftState().getStatusD(), true);
            } else {
                this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().selectPointIndex(DroneManager.getInstance().getAircraftState().getStatusD(), false);
            }
        } else {
            this.advanceLoadState();
        }
    }

    /**
     * Used by showPanel, setOffset and the command helpers; must be set before those run.
     */
    public void setMapController(final DroneCommands mapController) {
        this.mapController = mapController;
    }

    /**
     * Used by hideView, the staged downloads and stopFlight; must be set before the panel is
     * shown.
     */
    public void setMissionController(final FlightFacade missionController) {
        this.missionController = missionController;
    }

    /**
     * Acts only when visible and not stopped. An empty line controller triggers
     * recalcPointDistances first. With follow enabled, a normal point takes the target altitude
     * and no panel opens. An interest point hides the drag hint once the layer's point list
     * reaches 99. Otherwise the point's value panel opens, and a null point is ignored there.
     */
    @Override
    public void onGestureUpdate(final boolean visible, final float angle, final FollowState point, final boolean stop) {
        if (visible && !stop) {
            final boolean emptyLines = this.lineController == null || this.lineController.isEmpty();
            if (emptyLines) {
                this.recalcPointDistances();
            }
            if (point != null && !point.isInterest && this.followEnabled) {
                final int altitude = this.targetAltitude;
                point.altitude = altitude;
                this.setAltitude(altitude);
                return;
            }
            if (point != null && point.isInterest && this.mainActivity.getMapVideoController().getMapView().getGalbeVanLayer().getPointList().size() >= 99) {
                this.surroundView.setHintVisible(false);
            }
            this.showPanel(point);
        }
    }

    public void onRefresh() {
    }

    public void setFlightListener(final ToggleStateCallback callback) {
        this.flightListener = callback;
    }

    /**
     * Returns the route orientation held in lineParams.
     */
    @Override
    public int getCurrentIndex() {
        return this.lineParams.getOrientation();
    }

    /**
     * Read by onGestureUpdate: when true, a touched route point gets targetAltitude instead of
     * opening its panel.
     */
    public void setFollowEnabled(final boolean enabled) {
        this.followEnabled = enabled;
    }

    public void setTargetAltitudeValue(final int altitude) {
        this.targetAltitude = altitude;
    }

    /**
     * Public entry that passes the event code unchanged to onCycleFinished.
     */
    public void onCycleResult(final int result) {
        this.onCycleFinished(result);
    }

    public DragPointHandler getSurroundView() {
        return this.surroundView;
    }

    @Override
    public void onTrackReset() {
    }

    @Override
    public void onTrackMoved(final float x, final float y, final float phase, final float amplitude, final int frameId, final int mode) {
    }

    /**
     * Enables the toggle once tracking reports it is prepared.
     */
    @Override
    public void onTrackPrepare() {
        this.toggleButton.setEnabled(true);
    }

    @Override
    public void setTrackSuccess(final boolean success) {
    }

    @Override
    public void onTrackBegin() {
    }

    public boolean isFollowEnabled() {
        return this.followEnabled;
    }

    public void onAttachView(final View view) {
    }
}
