/*
 * Drives point-to-point flight on an overlay. While IDLE, the user picks a point on the map's
 * point overlay and sets its pitch. Pressing next then slides in a follow-settings panel run by
 * FollowSettingBridge. That bridge reports back through callback: onBeta starts the flight and
 * onAlpha only slides the panel back. flightState moves IDLE to RUNNING to RUNNING2 through
 * onRunningStateChanged, and hideView returns it to IDLE. pointReached and the private FlowState
 * make sure only one fly-to point request is outstanding. setMission must be called before
 * showView, since mission is used there without a check. While running, exit goes through a
 * confirm dialog and the code-80 command.
 */
package app.ai.flight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8AiTipWithCloseView;
import com.briritor.app.x8s21.widget.X8MainPitchingAngle;

import app.midaro.flymode.AiFlightMode;
import app.midaro.flymode.PointSelectState;
import app.midaro.mode.FollowSettingBridge;
import app.midaro.panel.AiTrackController;
import app.midaro.panel.MapVideoController;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.flow.FlagTripleCallback;
import app.flow.GestureTargetView;
import app.flow.TripleActionCallback;
import app.flow.ToggleableView;
import app.map2.MapInitializer;
import app.model3.AckGeoPosition;
import follow.FollowState;
import app.vehicle.VehicleMode;

public class PointToPointPanel extends ToggleableView implements View.OnClickListener, X8MainPitchingAngle.OnProgressListener, GestureTargetView, DoubleButtonDialog.ButtonListener, AiTrackController.TrackControlListener {

    private X8sMainActivity activity;
    private ImageView nextButton;
    private X8MainPitchingAngle pitchingAngle;
    private ImageView backButton;
    private View flagView;
    private FlagTripleCallback listener;
    /**
     * True while the next panel is slid in. It stops a second slide-in, and a slide-out when
     * nothing is in.
     */
    private boolean animating;
    /**
     * The X start of the slide. It is reset to MapInitializer.cacheMode before each slide-in and
     * reused for the slide-out.
     */
    protected int slideOffset = MapInitializer.cacheMode;
    private View nextContent;
    private View nextBlank;
    private FollowSettingBridge routeHelper;
    private MapVideoController mission;
    private X8AiTipWithCloseView tipView;
    private PointSelectState flightState;
    private DoubleButtonDialog exitDialog;
    /**
     * Tracks the fly-to point request: IDLE, then GET_POINT while waiting, then END on success.
     */
    private FlowState state = FlowState.IDLE;
    /**
     * Set once the flight has started or the fly-to point has arrived. It stops further point
     * requests and enables setToggleVisible.
     */
    private boolean pointReached;
    private ImageView targetToggle;
    /**
     * Flips between 0 and 1 on each visible event while IDLE, so the fly-to level command goes out
     * on every other event. For example, three visible events give send, skip, send.
     */
    private int toggleStep = 0;
    protected boolean active;
    private TextView tipText;

    PointToPointPanel(X8sMainActivity activity, View view, PointSelectState flyState) {
        super(view);
        this.activity = activity;
        this.flightState = flyState;
    }

    /**
     * Only a successful mode-0 command deselects the toggle and stops tracking; on failure the UI
     * is left unchanged.
     */
    private void onToggleOff(CmdResult result, Object o) {
        if (result.getSuccess()) {
            targetToggle.setSelected(false);
            activity.getAiTrackController().stopTrack();
        }
    }

    private void onToggleOn(CmdResult result, Object o) {
        if (result.getSuccess()) {
            targetToggle.setSelected(true);
            activity.getAiTrackController().startTrack(false);
        }
    }

    /**
     * Unlike exitWith, this also resets the AI mode, and it always reports a failed exit.
     */
    private void cancelFlight() {
        DroneManager.getInstance().getAiStatus().resetAiMode();
        hideView();
        if (listener != null) {
            listener.onClose();
            listener.onExit(false);
        }
    }

    /**
     * Hides the panel and reports close, then exit with the given flag, without resetting the AI
     * mode.
     */
    private void exitWith(boolean success) {
        hideView();
        if (listener != null) {
            listener.onClose();
            listener.onExit(success);
        }
    }

    /**
     * On a failed request the state goes back to IDLE, so the next onRunningStateChanged can
     * retry.
     */
    private enum FlowState {IDLE, GET_POINT, END}

    ;

    /**
     * The fly-to level command's result is ignored.
     */
    private static void onFlyToResult(CmdResult result, Object o) {
    }

    /**
     * Hides this panel's own controls and hands nextContent to the route helper, which gets
     * callback for its start and back actions.
     */
    private void showNextPanel() {
        nextContent.setVisibility(View.VISIBLE);
        nextBlank.setVisibility(View.VISIBLE);
        hideAllViews();
        routeHelper.attach(activity, nextContent);
        if (routeHelper != null) {
            routeHelper.bindData(callback, activity.getFlightFacade());
        }
        // Slides nextContent in from slideOffset to 0 over 300 ms, unless a slide is already in
        // place.
        if (!animating) {
            animating = true;
            slideOffset = MapInitializer.cacheMode;
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContent, "translationX", slideOffset, 0);
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * The target toggle is shown only while the map-video view is fullscreen.
     */
    private void updateToggleVisibility() {
        if (mission.isFullscreen()) {
            targetToggle.setVisibility(View.VISIBLE);
        } else {
            targetToggle.setVisibility(View.GONE);
        }
    }

    private void toggleFlyTo() {
        if (flightState == PointSelectState.IDLE) {
            if (toggleStep == 0) {
                toggleStep = 1;
                activity.getFlightFacade().sendLevelCommand((r, s) -> onFlyToResult(r, s), VehicleMode.VCM_FLY_TO.ordinal());
            } else {
                toggleStep = 0;
            }
        }
    }

    private void hideAllViews() {
        nextButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        flagView.setVisibility(View.GONE);
        pitchingAngle.setVisibility(View.GONE);
    }

    /**
     * restoreUI decides whether the next button and pitch control come back. onBeta passes false
     * because point selection is over once the flight runs. The rest of the cleanup runs in the
     * end listener, after the slide finishes.
     */
    private void slideBackNextPanel(boolean restoreUI) {
        nextBlank.setVisibility(View.GONE);
        if (animating) {
            animating = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContent, "translationX", 0, slideOffset);
            animator.setDuration(300);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    nextContent.setVisibility(View.GONE);
                    ((ViewGroup) nextContent).removeAllViews();
                    backButton.setVisibility(View.VISIBLE);
                    flagView.setVisibility(View.VISIBLE);
                    // Back and flag always reappear. Selection controls only reappear when going
                    // back to point picking.
                    if (restoreUI) {
                        nextButton.setVisibility(View.VISIBLE);
                        pitchingAngle.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Handed to the map view as a lambda in showView and cleared in hideView.
     */
    private static AiFlightMode provideFlowType() {
        return AiFlightMode.AI_POINT_TO_POINT;
    }

    /**
     * Driven by the route helper. onBeta (start) switches to RUNNING, turns tracking on, and locks the
     * map point overlay into its running display.
     */
    private TripleActionCallback callback = new TripleActionCallback() {
        @Override
        public void onBeta() {
            flightState = PointSelectState.RUNNING;
            // Marks the point as known, so onRunningStateChanged will not request one from the
            // drone.
            pointReached = true;
            // Sends mode 1; the toggle is selected and tracking starts only if the drone accepts.
            bindToggleOnCallback();
            updateToggleVisibility();
            tipView.setVisibility(View.GONE);
            slideBackNextPanel(false);
            mission.getMapView().getPointOverlay().disableTouch();
            mission.getMapView().getPointOverlay().showRunningState();
        }

        @Override
        public void onAlpha() {
            // The user backed out of the settings, so the selection controls are restored for
            // another pick.
            slideBackNextPanel(true);
        }

        @Override
        public void onGamma() {
        }
    };

    @Override
    public void initViews() {
    }

    @Override
    public void showView() {
        active = true;
        overlayView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_follow_point2point_layout, (ViewGroup) rootView, true);
        flagView = overlayView.findViewById(R.id.rl_flag_small);
        nextButton = overlayView.findViewById(R.id.img_ai_follow_next);
        // Disabled until the first gesture update on the point overlay.
        nextButton.setEnabled(false);
        backButton = overlayView.findViewById(R.id.img_ai_follow_back);
        tipText = overlayView.findViewById(R.id.img_ai_p2p_tip);
        pitchingAngle = overlayView.findViewById(R.id.x8_pitching_angle);
        tipView = overlayView.findViewById(R.id.img_ai_follow_tip);
        targetToggle = overlayView.findViewById(R.id.img_vc_targgle);
        targetToggle.setSelected(true);
        targetToggle.setOnClickListener(this);
        // IDLE means a fresh pick: show the hint and let the overlay take touches and report
        // gestures here. Otherwise the panel is reopened during a flight, so tracking is turned
        // back on and the selection controls stay hidden.
        if (flightState == PointSelectState.IDLE) {
            nextButton.setVisibility(View.VISIBLE);
            targetToggle.setVisibility(View.GONE);
            tipView.setTipText(getStringById(R.string.x8_ai_fly_follow_select_point));
            tipView.setVisibility(View.VISIBLE);
            mission.getMapView().getPointOverlay().setPointListener(this);
            mission.getMapView().getPointOverlay().enableTouch();
        } else {
            nextButton.setVisibility(View.GONE);
            bindToggleOnCallback();
            updateToggleVisibility();
            tipView.setVisibility(View.GONE);
            pitchingAngle.setVisibility(View.GONE);
        }
        // These are looked up in rootView, not inside the inflated layout alone. A new route
        // helper is made on each showView.
        nextContent = rootView.findViewById(R.id.x8_main_ai_point2point_next_content);
        nextBlank = rootView.findViewById(R.id.x8_main_ai_point2point_next_blank);
        routeHelper = new FollowSettingBridge();
        pitchingAngle.setOnProgressListener(this);
        mission.getMapView().setAiModeProvider(() -> provideFlowType());
        activity.getAiTrackController().setControlListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextBlank.setOnClickListener(this);
        flagView.setOnClickListener(this);
        super.showView();
    }

    /**
     * Stops tracking, returns to IDLE, detaches the AI mode provider and clears the overlay's
     * points and touch. It also sends mode 0 so the drone's tracking is switched off too.
     */
    @Override
    public void hideView() {
        active = false;
        activity.getAiTrackController().stopTrack();
        flightState = PointSelectState.IDLE;
        mission.getMapView().setAiModeProvider(null);
        mission.getMapView().getPointOverlay().clearPoints();
        mission.getMapView().getPointOverlay().disableTouch();
        targetToggle.setVisibility(View.GONE);
        bindToggleCallback();
        super.hideView();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Losing visibility cancels the flight with a reset and a failed exit. Gaining it may send
        // the fly-to level command through toggleFlyTo.
        if (active) {
            if (!visible) {
                cancelFlight();
            } else {
                toggleFlyTo();
            }
        }
    }

    @Override
    public void bindView(View rootView) {
    }

    /**
     * On the first call after RUNNING, the state becomes RUNNING2 and onRunning is reported once;
     * later calls skip this. Until a point is known, each call tries to fetch one, though
     * startGetPoint lets only one request run at a time.
     */
    void onRunningStateChanged() {
        if (flightState == PointSelectState.RUNNING) {
            flightState = PointSelectState.RUNNING2;
            if (listener != null) {
                listener.onRunning();
            }
        }
        if (!pointReached) {
            startGetPoint();
        }
    }

    @Override
    public void onRightClick() {
        // The code-80 exit is sent only during a flight, which is also the only time the dialog is
        // shown.
        if (flightState == PointSelectState.RUNNING || flightState == PointSelectState.RUNNING2) {
            bindRunningCallback();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_ai_follow_back:
                // Before the flight starts, back closes at once without resetting the AI mode and
                // without reporting onExit.
                if (flightState == PointSelectState.RUNNING || flightState == PointSelectState.RUNNING2) {
                    showExitDialog();
                } else {
                    hideView();
                    if (listener != null) {
                        listener.onClose();
                    }
                }
                break;
            case R.id.img_ai_follow_next:
                // Next does nothing until a point is selected on the overlay.
                if (mission.getMapView().getPointOverlay().getSelectedPoint() == null) {
                    return;
                }
                // With no listener set, next is ignored.
                if (listener != null) {
                    showNextPanel();
                    // The pitch from the control is copied onto the point before it is confirmed
                    // and passed to the route helper.
                    mission.getMapView().getPointOverlay().getSelectedPoint().regulationProgress = pitchingAngle.getRegulationProgress();
                    mission.getMapView().getPointOverlay().confirmPoint();
                    routeTo(mission.getMapView().getPointOverlay().getSelectedPoint());
                }
                break;
            // Tapping the blank area beside the settings slides them out and restores the
            // selection controls.
            case R.id.x8_main_ai_point2point_next_blank:
                slideBackNextPanel(true);
                break;
            case R.id.img_vc_targgle:
                // The toggle's selected state is not changed here. It changes in onToggleOn or
                // onToggleOff, and only when the mode command succeeds.
                if (targetToggle.isSelected() == false) {
                    bindToggleOnCallback();
                } else {
                    bindToggleCallback();
                }
                break;
            case R.id.rl_flag_small:
                if (tipText.getVisibility() == View.VISIBLE) {
                    tipText.setVisibility(View.GONE);
                } else {
                    tipText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onGestureUpdate(boolean sliding, float value, FollowState state, boolean motionComplete) {
        // While sliding, the pitch control follows the gesture value and the hint hides. Either
        // way the gesture enables next.
        if (sliding) {
            pitchingAngle.setVisibility(View.VISIBLE);
            pitchingAngle.setProcess(value);
            nextButton.setEnabled(true);
            tipView.setVisibility(View.GONE);
        } else {
            pitchingAngle.setVisibility(View.GONE);
            nextButton.setEnabled(true);
        }
    }

    public void showExitDialog() {
        // Built on first use and reused afterwards.
        if (exitDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_point_to_point);
            String msg = rootView.getContext().getString(R.string.x8_ai_fly_p2p_exite);
            exitDialog = new DoubleButtonDialog(rootView.getContext(), title, msg, this);
        }
        exitDialog.show();
    }

    public void setToggleVisible(boolean visible) {
        // Has no effect until pointReached. Then true hides the toggle and false shows it.
        if (pointReached) {
            if (visible) {
                targetToggle.setVisibility(View.GONE);
            } else {
                targetToggle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLeftClick() {
    }

    /**
     * Success leads to exitWith(false), which does not reset the AI mode itself.
     */
    private void bindRunningCallback() {
        activity.getFlightFacade().sendCode80((r, s) -> onFlyResult(r, s));
    }

    private void onFlyResult(CmdResult result, Object o) {
        if (result.getSuccess()) {
            exitWith(false);
        }
    }

    /**
     * Mode command 0; its result goes to onToggleOff.
     */
    private void bindToggleCallback() {
        activity.getMission().sendModeCommand((r, s) -> onToggleOff(r, s), 0);
    }

    /**
     * Mode command 1; its result goes to onToggleOn.
     */
    private void bindToggleOnCallback() {
        activity.getMission().sendModeCommand((r, s) -> onToggleOn(r, s), 1);
    }

    private void routeTo(FollowState point) {
        routeHelper.setPoint(point);
    }

    private void startGetPoint() {
        // Only starts from IDLE, so a request already in GET_POINT or finished in END is never
        // repeated.
        if (state == FlowState.IDLE) {
            state = FlowState.GET_POINT;
            requestPoint();
        }
    }

    private void requestPoint() {
        // The status object is cast to AckGeoPosition before it reaches onPointReceived.
        activity.getFlightFacade().sendReset((r, s) -> onPointReceived(r, (AckGeoPosition) s));
    }

    private void onPointReceived(CmdResult result, AckGeoPosition pointData) {
        // A success with no LatLng counts as a failure. The latitude, longitude and value A go to
        // the overlay as the fly-to point.
        if (result.getSuccess() && pointData.getLatLng() != null) {
            mission.getMapView().getPointOverlay().setFlyToPoint(pointData.getLatLng().latitude, pointData.getLatLng().longitude, pointData.getValueA());
            state = FlowState.END;
            pointReached = true;
        } else {
            state = FlowState.IDLE;
        }
    }

    @Override
    public void onProgress(float value) {
        // Passes the pitch control's value to the point overlay while the user adjusts it.
        mission.getMapView().getPointOverlay().setPitchProgress(value);
    }

    public void setListener(FlagTripleCallback listener) {
        this.listener = listener;
    }

    void setMission(MapVideoController mission) {
        this.mission = mission;
    }

    public void exitWithResult(int result) {
        // Only 1 counts as success; for example, 0 or 2 reports a failed exit.
        exitWith(result == 1);
    }

    /**
     * Among these track and gesture hooks, only onTrackPrepare acts: it enables the target toggle.
     * getBounds returns null and getCurrentIndex returns 0.
     */
    @Override
    public void setLocked(boolean toLock) {
    }

    @Override
    public void onTrackPrepare() {
        targetToggle.setEnabled(true);
    }

    @Override
    public void onTrackBegin() {
    }

    @Override
    public void onTrackMoved(float startX, float startY, float endX, float endY, int offsetX, int offsetY) {

    }

    @Override
    public void setIndex(int index) {

    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public void onTrackReset() {

    }

    @Override
    public void setTrackSuccess(boolean success) {

    }

    @Override
    public void setOffset(int offsetX, int offsetY) {

    }
}
