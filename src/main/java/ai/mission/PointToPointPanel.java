/*
 * Drives the point-to-point AI flight panel through three phases: picking a target point on the
 * map overlay, reviewing it in a sliding "next" panel, and following the running flight. With an
 * IDLE starting state, showView turns on point selection. The next button copies the pitch slider
 * into the selected point, confirms it and dispatches it through ChartViewDelegate, whose
 * TaskListener callbacks move the panel to RUNNING. Exit paths (back plus confirm, lost focus,
 * onModeChanged) all end in hideView, which resets state, the map overlay and the vision toggle.
 * Drone commands are asynchronous, and UI state such as toggle selection or point readiness
 * changes only inside their success callbacks. setMissionManager must be called before showView or
 * hideView, since both use the map view without a null check.
 */
package ai.mission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.ConfirmDialog.ConfirmDialogListener;
import com.briritor.app.x8s.widget.X8AiTipWithCloseView;
import com.briritor.app.x8s.widget.X8MainPitchingAngle;

import app.aimode.AiRunState;
import app.aimode.DataProvider;
import app.aircraft.DroneManager;
import app.base2.ProviderHolder;
import app.base2.SelectionListener;
import app.base2.SyncedOverlay;
import app.base2.TaskListener;
import app.base2.ZoomController;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.follow.FollowState;
import app.map2.MapInitializer;
import app.model2.MapVideoSwitcher;
import app.model2.TrackController;
import app.model3.AckGeoPosition;
import app.vision.VcmMode;
import view.delegates.ChartViewDelegate;

public class PointToPointPanel extends SyncedOverlay implements View.OnClickListener, X8MainPitchingAngle.OnProgressListener, ZoomController, ConfirmDialogListener, TrackController.TrackListener {
    /**
     * Horizontal slide distance for the next panel, re-read from MapInitializer each time the
     * panel slides in.
     */
    protected int slideWidth = MapInitializer.cacheMode;
    /**
     * True between showView and hideView; gates window-focus handling.
     */
    protected boolean started;
    /**
     * True while the next panel is slid in, so showNextPanel and hideNextPanel animate only on an
     * actual state change.
     */
    protected boolean contentShown;
    private View flagSmall;
    private ImageView nextButton;
    private ImageView backButton;
    private View nextBlank;
    private TextView tipText;
    private X8MainPitchingAngle pitchingAngle;
    private X8sMainActivity activity;
    private ChartViewDelegate pathHelper;
    private MapVideoSwitcher missionManager;
    /**
     * IDLE while choosing a point; RUNNING once the mission reports progress; RUNNING2 after
     * pauseFlight. Only the two running states route back and confirm to a flight stop.
     */
    private AiRunState state = AiRunState.IDLE;
    private View nextContent;
    private ImageView toggleButton;
    private SelectionListener callback;
    private X8AiTipWithCloseView tipView;
    private ConfirmDialog exitDialog;
    /**
     * Set once a position was fetched or the mission started; until then updateToggleVisibility
     * does nothing and pauseFlight keeps asking for a position.
     */
    private boolean ready;
    private PointState pointState = PointState.IDLE;
    /**
     * Alternates between 0 and 1 on each focus regain while IDLE, so the fly-to mode command is
     * sent on every other regain.
     */
    private int pendingFlyTo = 0;
    /**
     * Passed to pathHelper.update in showNextPanel; receives the mission start and progress events
     * of the dispatched plan.
     */
    private TaskListener missionListener = new TaskListener() {
        @Override
        public void onStart() {
            // Slides the next panel out and brings the next button and pitch slider back.
            hideNextPanel(true);
        }

        @Override
        public void onProgress() {
            // First progress event moves the panel into its running layout: vision toggle on, tip
            // hidden, next panel closed without restoring the selection controls, and the
            // overlay's selection points replaced by run mode.
            state = AiRunState.RUNNING;
            ready = true;
            enableToggle();
            refreshToggle();
            tipView.setVisibility(View.GONE);
            // hide next panel
            hideNextPanel(false);
            missionManager.getMapView().getPointOverlay().clear();
            missionManager.getMapView().getPointOverlay().enterRunMode();
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * A non-IDLE state makes showView skip point selection and open directly in the running
     * layout.
     */
    public PointToPointPanel(X8sMainActivity activity, View root, AiRunState state) {
        super(root);
        this.activity = activity;
        this.state = state;
    }

    /**
     * Only a RUNNING flight moves to RUNNING2; the position fetch below runs in any state until a
     * point has been obtained.
     */
    public void pauseFlight() {
        if (this.state == AiRunState.RUNNING) {
            state = AiRunState.RUNNING2;
            if (callback != null) {
                callback.onSelectAll();
            }
        }
        if (!ready) {
            startGetPoint();
        }
    }

    /**
     * Exit used on lost window focus: clears the AI mode locally without the stop-flight command
     * that cancelFlight sends.
     */
    private void cancelMission() {
        DroneManager.getInstance().getAiManager().clearAiMode();
        hideView();
        if (callback != null) {
            callback.onClearSelection();
            callback.onSelectChanged(false);
        }
    }

    public void showExitDialog() {
        // Built on first use and reused on later back presses.
        if (exitDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_point_to_point);
            String message = rootView.getContext().getString(R.string.x8_ai_fly_p2p_exite);
            exitDialog = new ConfirmDialog(rootView.getContext(), title, message, this);
        }
        exitDialog.show();
    }

    public void updateToggleVisibility(boolean on) {
        // Before ready the toggle keeps its current visibility; afterwards on hides it and off
        // shows it.
        if (!ready) {
            return;
        }
        if (on) {
            toggleButton.setVisibility(View.GONE);
        } else {
            toggleButton.setVisibility(View.VISIBLE);
        }
    }

    public void toggleFlyTo() {
        // Fly-to switching only applies while a point is still being chosen.
        if (this.state != AiRunState.IDLE) {
            return;
        }
        // the first call switches to fly-to mode, the next one only clears the flag
        if (pendingFlyTo == 0) {
            pendingFlyTo = 1;
            // The command's result is ignored, so pendingFlyTo flips even if the drone rejects it.
            activity.getFlightDataManager().setVcmMode(new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object ack) {
                }
            }, VcmMode.VCM_FLY_TO.ordinal());
        } else {
            pendingFlyTo = 0;
        }
    }

    @Override
    public void hideView() {
        started = false;
        // Resets every flag and the map overlay so the next showView starts from point selection;
        // hideView needs toggleButton, so showView must have run first.
        activity.getSessionHelper().stop();
        state = AiRunState.IDLE;
        ready = false;
        pointState = PointState.IDLE;
        missionManager.getMapView().setModeProvider(null);
        missionManager.getMapView().getPointOverlay().stopSelecting();
        missionManager.getMapView().getPointOverlay().clear();
        // reset toggle
        toggleButton.setVisibility(View.GONE);
        // Sends the vision-off command; the toggle's selected state and the session stop follow
        // only on success.
        disableToggle();
        super.hideView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!started) {
            return;
        }
        if (!hasWindowFocus) {
            cancelMission();
        } else {
            // Regaining focus only affects the fly-to mode; a running flight is left alone.
            toggleFlyTo();
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void showView() {
        started = true;
        // inflate with attachToRoot true returns rootView, so contentView and the later rootView
        // lookups search the same tree.
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8_ai_follow_point2point_layout, (ViewGroup) rootView, true);
        flagSmall = contentView.findViewById(R.id.rl_flag_small);
        nextButton = (ImageView) contentView.findViewById(R.id.img_ai_follow_next);
        // Stays disabled until animateTo reports a target, so a point must be picked before Next
        // does anything.
        nextButton.setEnabled(false);
        backButton = (ImageView) contentView.findViewById(R.id.img_ai_follow_back);
        tipText = (TextView) contentView.findViewById(R.id.img_ai_p2p_tip);
        pitchingAngle = (X8MainPitchingAngle) contentView.findViewById(R.id.x8_pitching_angle);
        tipView = (X8AiTipWithCloseView) contentView.findViewById(R.id.img_ai_follow_tip);
        toggleButton = (ImageView) contentView.findViewById(R.id.img_vc_targgle);
        toggleButton.setSelected(true);
        toggleButton.setOnClickListener(this);
        if (state == AiRunState.IDLE) {
            nextButton.setVisibility(View.VISIBLE);
            toggleButton.setVisibility(View.GONE);
            // set tip
            tipView.setTipText(getResString(R.string.x8_ai_fly_follow_select_point));
            tipView.setVisibility(View.VISIBLE);
            // add listener
            missionManager.getMapView().getPointOverlay().setTrackListener(this);
            missionManager.getMapView().getPointOverlay().startSelecting();
        } else {
            nextButton.setVisibility(View.GONE);
            // A mission that is already running starts with vision tracking on and the selection
            // controls hidden.
            enableToggle();
            refreshToggle();
            tipView.setVisibility(View.GONE);
            pitchingAngle.setVisibility(View.GONE);
        }
        nextContent = rootView.findViewById(R.id.x8_main_ai_point2point_next_content);
        nextBlank = rootView.findViewById(R.id.x8_main_ai_point2point_next_blank);
        // Created anew on every showView, so each show gets a fresh delegate.
        pathHelper = new ChartViewDelegate();
        pitchingAngle.setOnProgressListener(this);
        // Makes the map view treat taps and drawing as point-to-point data while this panel is
        // shown; hideView removes the provider.
        missionManager.getMapView().setModeProvider(new ProviderHolder() {
            @Override
            public DataProvider getProvider() {
                return DataProvider.AI_POINT_TO_POINT;
            }
        });
        activity.getSessionHelper().setListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextBlank.setOnClickListener(this);
        flagSmall.setOnClickListener(this);
        super.showView();
    }

    @Override
    public void onConfirm() {
        // Guards against a confirm that arrives after the flight already ended.
        if (this.state != AiRunState.RUNNING && this.state != AiRunState.RUNNING2) {
            return;
        }
        cancelFlight();
    }

    public void hideControls() {
        nextButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        flagSmall.setVisibility(View.GONE);
        pitchingAngle.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            // A running flight must be stopped through the dialog; otherwise Back just closes the
            // panel and clears the selection, without calling onSelectChanged.
            if (this.state == AiRunState.RUNNING || this.state == AiRunState.RUNNING2) {
                showExitDialog();
            } else {
                hideView();
                if (callback != null) {
                    callback.onClearSelection();
                }
            }
        } else if (id == R.id.img_ai_follow_next) {
            if (missionManager.getMapView().getPointOverlay().getSelectedPoint() == null) {
                return;
            }
            // Without a callback Next does nothing, even with a point selected.
            if (callback != null) {
                showNextPanel();
                // The pitch is written before confirmPoint and sendPlan so that the dispatched
                // plan carries the slider's angle.
                missionManager.getMapView().getPointOverlay().getSelectedPoint().pitchAngle = pitchingAngle.getRegulationProgress();
                missionManager.getMapView().getPointOverlay().confirmPoint();
                sendPlan(missionManager.getMapView().getPointOverlay().getSelectedPoint());
            }
        } else if (id == R.id.x8_main_ai_point2point_next_blank) {
            hideNextPanel(true);
        } else if (id == R.id.img_vc_targgle) {
            // Selection flips only after the drone acknowledges the enable or disable command, so
            // rapid taps may repeat the same command.
            if (!toggleButton.isSelected()) {
                enableToggle();
            } else {
                disableToggle();
            }
        } else if (id == R.id.rl_flag_small) {
            if (tipText.getVisibility() == View.VISIBLE) {
                tipText.setVisibility(View.GONE);
            } else {
                tipText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideNextPanel(final boolean restoreControls) {
        // The blank tap area goes at once; the content itself is hidden and emptied only after the
        // 300 ms slide-out ends.
        nextBlank.setVisibility(View.GONE);
        if (contentShown) {
            contentShown = false;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(nextContent, "translationX", new float[]{0, slideWidth});
            objectAnimator.setDuration(300);
            objectAnimator.start();
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    nextContent.setVisibility(View.GONE);
                    ((ViewGroup) nextContent).removeAllViews();
                    backButton.setVisibility(View.VISIBLE);
                    flagSmall.setVisibility(View.VISIBLE);
                    // False when the mission started, so the point-picking controls stay hidden
                    // during flight.
                    if (restoreControls) {
                        nextButton.setVisibility(View.VISIBLE);
                        pitchingAngle.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void startGetPoint() {
        // GET_POINT blocks duplicate queries while one is pending; a failed query returns to IDLE
        // so the next call retries.
        if (pointState == PointState.IDLE) {
            pointState = PointState.GET_POINT;
            fetchPoint();
        }
    }

    public void showNextPanel() {
        nextContent.setVisibility(View.VISIBLE);
        nextBlank.setVisibility(View.VISIBLE);
        hideControls();
        // pathHelper is dereferenced here, so the null check below never protects this call.
        pathHelper.attach(activity, nextContent);
        if (pathHelper != null) {
            pathHelper.update(missionListener, activity.getFlightDataManager());
        }
        // Repeated calls while open only refresh content; the slide-in from slideWidth to 0 runs
        // once per opening.
        if (!contentShown) {
            contentShown = true;
            slideWidth = MapInitializer.cacheMode;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(nextContent, "translationX", new float[]{slideWidth, 0});
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }
    }

    public void refreshToggle() {
        // The toggle is shown only when the map is fullscreen.
        if (missionManager.isMapFullscreen()) {
            toggleButton.setVisibility(View.VISIBLE);
        } else {
            toggleButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void animateTo(boolean isLookMode, float angle, FollowState state1, boolean isLookMode2) {
        // Look mode shows the pitch slider at the given angle; either way a target now exists, so
        // Next is enabled.
        if (isLookMode) {
            pitchingAngle.setVisibility(View.VISIBLE);
            pitchingAngle.setProcess(angle);
            nextButton.setEnabled(true);
        } else {
            pitchingAngle.setVisibility(View.GONE);
            nextButton.setEnabled(true);
        }
    }

    public void sendPlan(FollowState followState) {
        pathHelper.dispatch(followState);
    }

    @Override
    public void bindView(View rootView) {

    }

    @Override
    public void setLocked(boolean isLookMode) {

    }

    @Override
    public void setIndex(int index) {

    }

    @Override
    public void setSending(boolean sending) {

    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    public void setMissionManager(MapVideoSwitcher missionManager) {
        this.missionManager = missionManager;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onProgressChanged(float progress) {
        // Live slider changes move the overlay's pitch preview; the value is stored in the point
        // only when Next is pressed.
        missionManager.getMapView().getPointOverlay().setPitchAngle(progress);
    }

    @Override
    public void reset() {

    }

    @Override
    public void onFinish() {
        // Re-enables the toggle button when the session helper reports it finished.
        toggleButton.setEnabled(true);
    }

    @Override
    public void onBegin() {

    }

    public void fetchPoint() {
        activity.getFlightDataManager().queryPosition(new ResultCallback2<AckGeoPosition>() {
            @Override
            public void onResult(CmdResult result, AckGeoPosition position) {
                // Success with a missing coordinate counts as failure and resets to IDLE for a
                // retry.
                if (result.getSuccess() && position.getLatLng() != null) {
                    missionManager.getMapView().getPointOverlay().setPoint(position.getLatLng().latitude, position.getLatLng().longitude, position.getAltitude());
                    // Marks the point as obtained, so pauseFlight stops re-querying and the toggle
                    // visibility becomes controllable.
                    pointState = PointState.END;
                    ready = true;
                } else {
                    pointState = PointState.IDLE;
                }
            }
        });
    }

    public void cancelFlight() {
        activity.getFlightDataManager().stopPointToPoint(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                // A failed stop keeps the panel and the flight state unchanged.
                if (result.getSuccess()) {
                    endMission(false);
                }
            }
        });
    }

    /**
     * enableCanvas is forwarded to onSelectChanged: cancelFlight passes false, and onModeChanged
     * passes true only for status 1.
     */
    private void endMission(boolean enableCanvas) {
        hideView();
        if (callback != null) {
            callback.onClearSelection();
            callback.onSelectChanged(enableCanvas);
        }
    }

    public void disableToggle() {
        activity.getFlightDataManager().disableVc(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                if (result.getSuccess()) {
                    toggleButton.setSelected(false);
                    activity.getSessionHelper().stop();
                }
            }
        });
    }

    public void enableToggle() {
        activity.getFlightDataManager().enableVc(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                if (result.getSuccess()) {
                    toggleButton.setSelected(true);
                    activity.getSessionHelper().start(false);
                }
            }
        });
    }

    public void setCallback(SelectionListener callback) {
        this.callback = callback;
    }

    public void onModeChanged(int status) {
        // Example: status 1 ends the mission with onSelectChanged(true); 0 or any other value
        // passes false.
        endMission(status == 1);
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public void onMove(float startX, float startY, float deltaX, float deltaY, int totalDeltaX, int totalDeltaY) {

    }

    @Override
    public void setOffset(int offset, int margin) {

    }

    /**
     * Position lookup stages: IDLE means no query yet or the last one failed, GET_POINT means a
     * query is pending, and END means the point was set on the overlay.
     */
    private enum PointState {IDLE, GET_POINT, END}
}
