/*
 * Runs the on-screen setup and in-flight controls for flying the aircraft in a circle around a
 * point. The aircraft's position when the user starts setup becomes the circle center, and flying
 * away from it sets the radius. Once the user confirms the radius, settings content from
 * SurroundSettingBridge starts the orbit through its callbacks. The SetupStep field steers every
 * click and each status update in onSurroundStatus, moving from IDLE to SET_CIRCLE_POINT,
 * SET_TAKE_OFF_POINT, optionally SET_PARAMETER, then RUNNING, and hideView returns it to IDLE.
 * Commands go through the FlightFacade from setController, the TriStateCallback from setListener
 * hears when the flow restarts, runs or stops, and views exist only after showView inflates the
 * layout.
 */
package app.ai.flight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8AiTipWithCloseView;
import com.briritor.app.x8s21.widget.X8FollowSpeedContainerView;
import com.briritor.widget.X8ToastUtil;

import app.midaro.flymode.AiFlightMode;
import app.midaro.flymode.SetupStep;

import app.flow.ControllerProvider;
import app.flow.ToggleableView;
import app.flow.TriStateCallback;
import app.flow.TripleActionCallback;

import app.midaro.mission.FlightFacade;

import app.model3.AckDualValue;
import app.model3.AckFlyLimit;
import app.model3.AckGetAiSurroundPoint;
import app.model3.AckSimpleB;
import app.model3.AutoFcSportState;

import app.midaro.panel.AiTrackController;

import app.midaro.mode.SurroundSettingBridge;

import app.aircraft.DroneManager;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.map2.MapInitializer;

import map.base.CircleOverlayBase;

import app.util.DistanceFormatter;

import app.vehicle.VehicleMode;

/**
 * Listens for its own clicks, the two-button exit dialog, tracking events from the activity's
 * AiTrackController and speed changes from the speed control; the step passed to the constructor
 * decides in showView whether setup screens or running controls appear.
 */
public class AiSurroundPanel extends ToggleableView implements View.OnClickListener, DoubleButtonDialog.ButtonListener, AiTrackController.TrackControlListener, X8FollowSpeedContainerView.OnSendSpeedListener  {
    private ImageView bgImage;
    private TextView hintText;
    private ImageView backButton;
    private X8FollowSpeedContainerView speedView;
    private View flagView;
    private TextView p2pTip;
    private TextView radiusText;
    private ImageView targetToggle;
    private View radiusLayout;
    private View surroundContent;
    private View nextBlank;
    private SurroundSettingBridge pointSelector;
    private DoubleButtonDialog confirmDialog;
    private X8sMainActivity activity;
    private TriStateCallback controllerListener;
    private X8AiTipWithCloseView tipView;
    private FlightFacade flightController;
    /**
     * Position recorded by enterSetTakeOffPoint; it serves as the orbit center for radius
     * measurement, the circle drawn on the map and the point command.
     */
    private double takeOffLng;
    private double takeOffLat;
    /**
     * Horizontal distance the settings content slides in from and back out to; refreshed from
     * MapInitializer.cacheMode each time the content is shown.
     */
    protected  int slideOffset=MapInitializer.cacheMode;
    /**
     * True while the settings content is slid in; guards both animations so each runs only on a
     * real change.
     */
    protected boolean contentVisible;
    /**
     * Holds 0 or 1; toggleVcm flips it and sends the level command only on the flip from 0 to 1.
     */
    private int vcmToggleState=0;
    private SetupStep state= SetupStep.IDLE;
    private int speed;
    /**
     * Latest measured radius during setup; updateRadiusText overwrites it on each status update,
     * and it is handed to pointSelector.init when the settings content appears.
     */
    private float radiusValue =50;
    /**
     * Position at the last circle redraw; onSurroundStatus compares it with currentLat/currentLng,
     * which getCurrentRadius refreshes, to skip redraws while the aircraft hasn't moved.
     */
    private double lastLat;
    private double lastLng;
    private double currentLng;
    private double currentLat;
    /**
     * While running, paramsReady stays false until circleReady (circle query answered) and
     * speedReady (speed query answered) are both true; onBeta sets all three at once because setup
     * already knows the values.
     */
    private boolean paramsReady;
    private boolean circleReady;
    private boolean speedReady;
    /**
     * Remembers that the fly limit reported a nonzero state, so the new radius and speed range are
     * applied once when that state returns to zero.
     */
    private boolean speedWasActive;
    /**
     * Set once the point command succeeded, so a later confirm only reopens the settings content
     * without resending.
     */
    private boolean takeOffDone;
    /**
     * Orbit center and two takeoff values loaded from the aircraft by loadCircleParams, or the
     * center copied from takeOffLat/takeOffLng in onBeta.
     */
    private double circleLat;
    private double circleLng;
    private double circleAltA;
    private double circleAltB;
    /**
     * Orbit radius while running: the fly limit's radius divided by 10.
     */
    private float radius;
    /**
     * Static, so shared by every instance; passed as the step to each setSpeedRange call.
     */
    private static int speedStep;
    /**
     * initialState lets the panel open straight into a running orbit; showView checks it.
     */
    public AiSurroundPanel(X8sMainActivity activity, View rootView, SetupStep initialState) {
        super(rootView);
        this.activity = activity;
        this.state = initialState;
    }

    // ========== State machine: parameter step ==========

    private void enterParameterStep(boolean showText) {
        // Slides the settings content away, then shows the radius row again so the current radius
        // stays visible in SET_PARAMETER; a later hint tap reopens the content.
        animateHide(showText);
        radiusLayout.setVisibility(View.VISIBLE);
        hintText.setText(this.activity.getString(R.string.x8_ai_fly_follow_surround_mext));
        this.state = SetupStep.SET_PARAMETER;
    }

    // ========== State machine: cancel ==========

    private void cancelSurround() {
        // hideView resets the step to IDLE and clears the map before the listener is told the flow
        // is back at its first state.
        hideView();
        if (this.controllerListener != null) {
            this.controllerListener.onFirstState();
        }
    }

    // ========== State machine: confirm takeoff point ==========

    private void confirmTakeOffPoint() {
        // Second and later confirms, reached after returning from the parameter step, only reopen
        // the content because the point command was already accepted.
        if (this.takeOffDone) {
            this.radiusLayout.setVisibility(View.GONE);
            this.hintText.setVisibility(View.GONE);
            this.backButton.setVisibility(View.GONE);
            showSurroundContent();
            return;
        }
        final double latitude = DroneManager.getCurrentAircraft().getStatus().getLatitude();
        final double longitude = DroneManager.getCurrentAircraft().getStatus().getLongitude();
        final float altitude = DroneManager.getCurrentAircraft().getStatus().getAltitude();

        // Below an altitude of 5.0 the step stays SET_CIRCLE_POINT and a toast shows the formatted
        // limit instead of sending anything.
        if (altitude   >= 5.0F) {
            // SET_TAKE_OFF_POINT marks the command as pending; hint taps in this step do nothing,
            // so the command can't be sent twice.
            this.state = SetupStep.SET_TAKE_OFF_POINT;
            // Sends the stored center, the current altitude, the current position that marks the
            // radius end, the altitude again and a trailing 1.
            this.flightController.sendLongParams(this.takeOffLat, this.takeOffLng, altitude, latitude, longitude, altitude, 1, new ResultCallback2<AckSimpleB>() {
                @Override
                public void onResult(CmdResult result, AckSimpleB data) {
                    if (result.getSuccess()) {
                        showSurroundContent();
                        radiusLayout.setVisibility(View.GONE);
                        hintText.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                        takeOffDone = true;
                    } else {
                        // On failure the step returns to SET_CIRCLE_POINT so another hint tap
                        // retries the validation and the command.
                        state = SetupStep.SET_CIRCLE_POINT;
                    }
                }
            });
        } else {
            String heightTip = DistanceFormatter.format(5.0F, 0, true);
            String tip = String.format(this.activity.getString(R.string.height_tip), heightTip);
            X8ToastUtil.showToast(this.activity, tip, 0);
        }
    }

    // ========== UI ==========

    public void hideHints() {
        this.hintText.setVisibility(View.GONE);
        this.backButton.setVisibility(View.GONE);
        this.flagView.setVisibility(View.GONE);
    }

    public void animateHide(boolean showText) {
        // nextBlank is hidden even when no animation runs, so its tap area doesn't stay behind the
        // hidden content.
        this.nextBlank.setVisibility(View.GONE);
        if (this.contentVisible) {
            this.contentVisible = false;
            ObjectAnimator slide = ObjectAnimator.ofFloat(surroundContent, "translationX", 0, slideOffset);
            slide.setDuration(300);
            slide.start();
            // After the 300 ms slide the container is hidden and its children removed, then back
            // and flag return; showText decides whether the hint returns, and onBeta passes false
            // to keep it hidden.
            slide.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    surroundContent.setVisibility(View.GONE);
                    ((ViewGroup) surroundContent).removeAllViews();
                    backButton.setVisibility(View.VISIBLE);
                    flagView.setVisibility(View.VISIBLE);
                    if (showText) {
                        hintText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void initViews() {
        // Listeners attach only once showView has inflated overlayView and looked up these views,
        // which it does right before calling this.
        if (this.overlayView != null) {
            this.hintText.setOnClickListener(this);
            this.backButton.setOnClickListener(this);
            this.nextBlank.setOnClickListener(this);
            this.targetToggle.setOnClickListener(this);
        }
    }

    public float getCurrentRadius() {
        // Refreshes currentLat/currentLng as a side effect that onSurroundStatus relies on for its
        // movement check; returns 0 when the map has no circle overlay.
        this.currentLat = DroneManager.getCurrentAircraft().getStatus().getLatitude();
        this.currentLng = DroneManager.getCurrentAircraft().getStatus().getLongitude();
        CircleOverlayBase circle = this.activity.getMapVideoController().getMapView().getCircleOverlay();
        float radius = 0.0F;
        if (circle != null) {
            // measureRadius takes longitude before latitude for both points.
            radius = circle.measureRadius(takeOffLng, takeOffLat, currentLng, currentLat);
        }
        return radius;
    }

    /**
     * vcm is passed on to onStateFlag after the panel closes; onVcmChanged sets it only for a
     * change value of 1.
     */
    public void stopSurround(boolean vcm) {
        cancelSurround();
        if (this.controllerListener != null) {
            this.controllerListener.onStateFlag(vcm);
        }
    }

    /**
     * Same as stopSurround(false); used when the panel stops being visible.
     */
    public void stopSurroundRunning(){
        cancelSurround();
        if(this.controllerListener!=null){
            this.controllerListener.onStateFlag(false);
        }
    }

    public void showSurroundContent() {
        this.surroundContent.setVisibility(View.VISIBLE);
        this.nextBlank.setVisibility(View.VISIBLE);
        hideHints();
        // The bridge gets the container and the latest radius on every show, since animateHide
        // removes the container's children; bindData wires surroundCallback so the settings
        // content can move the step forward.
        this.pointSelector.init(this.activity, this.surroundContent, this.radiusValue);
        if (this.pointSelector != null) {
            this.pointSelector.bindData(this.surroundCallback, this.flightController, this);
        }
        // Slides in from slideOffset to 0 over 300 ms only if the content wasn't already showing;
        // slideOffset is read fresh here so animateHide slides back the same distance.
        if (!this.contentVisible) {
            this.contentVisible = true;
            this.slideOffset =MapInitializer.cacheMode;
            ObjectAnimator slide = ObjectAnimator.ofFloat(surroundContent, "translationX", slideOffset, 0.0F);
            slide.setDuration(300);
            slide.start();
        }
    }

    public void updateToggleVisibility() {
        // The target toggle is offered only while the map-video controller reports fullscreen.
        if (this.activity.getMapVideoController().isFullscreen()) {
            targetToggle.setVisibility(View.VISIBLE);
        }else{
            targetToggle.setVisibility(View.GONE);
        }
    }

    public void enterSetTakeOffPoint() {
        // The aircraft's position right now becomes the orbit center; the user then flies away and
        // that distance becomes the radius, so the radius label starts at 0.
        this.takeOffLat = DroneManager.getCurrentAircraft().getStatus().getLatitude();
        this.takeOffLng = DroneManager.getCurrentAircraft().getStatus().getLongitude();
        DroneManager.getCurrentAircraft().getStatus().getAltitude();
        this.hintText.setText(this.activity.getString(R.string.x8_ai_fly_follow_surround_set_takeoff_point));
        this.tipView.setTipText(this.activity.getString(R.string.x8_ai_surround_select_point2));
        String radiusStr = DistanceFormatter.format(0.0F, 0, true);
        this.radiusText.setText(String.format(activity.getString(R.string.x8_ai_surround_radius), radiusStr));
        this.radiusLayout.setVisibility(View.VISIBLE);
        // In SET_CIRCLE_POINT each status update measures and redraws the circle, and the next
        // hint tap validates the radius.
        this.state= SetupStep.SET_CIRCLE_POINT;
        this.activity.getMapVideoController().getMapView().getCircleOverlay().setCenter(takeOffLat, takeOffLng);
    }

    @Override
    public void hideView() {
        // Resets to IDLE and removes the AI mode provider and the circle from the map; clearToggle
        // sends mode 0 and stops tracking once the aircraft accepts it.
        this.state= SetupStep.IDLE;
        this.visibleFlag = false;
        this.activity.getAiTrackController().stopTrack();
        this.activity.getMapVideoController().getMapView().setAiModeProvider(null);
        this.activity.getMapVideoController().getMapView().getCircleOverlay().clear();
        activity.getMapVideoController().getMapView().getCircleOverlay().hide();
        clearToggle();
        super.hideView();
    }

    public void updateRadiusText() {
        // Keeps the unrounded distance for validation but shows it rounded: 4.6 displays as 5 yet
        // still fails the 5.0 minimum on confirm.
        radiusValue = getCurrentRadius();
        int roundedRadius = Math.round(radiusValue);
        String radiusStr = DistanceFormatter.format(roundedRadius, 0, true);
        this.radiusText.setText(String.format(this.activity.getString(R.string.x8_ai_surround_radius), radiusStr));
    }

    public void setSpeedValue(int speed) {
        this.speed = speed;
        this.speedView.setSpeed2(speed);
    }

    /** The speed control's top speed (tenths of m/s) once the orbit has started. */
    public void setSpeedLimit(int limit) {
        this.speedView.setSpeedRange(limit, speedStep, 1);
    }

    @Override
    public void bindView(View parent) {
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
    // Acts only while the panel is showing: losing visibility stops the orbit through
    // stopSurroundRunning, regaining it calls toggleVcm.
    if(visibleFlag){
        if(!visible){
            stopSurroundRunning();
        }else{
            toggleVcm();
        }
    }
    }

    @Override
    public void showView() {
        this.visibleFlag = true;
        // Inflates into rootView on every show, so all view fields are replaced; surroundContent
        // and nextBlank come from rootView rather than the inflated overlay.
        this.overlayView = LayoutInflater.from(this.rootView.getContext()).inflate(R.layout.x8s21_ai_surround_layout, (ViewGroup) this.rootView, true);
        this.hintText = overlayView.findViewById(R.id.img_ai_set_dot);
        this.backButton = overlayView.findViewById(R.id.img_ai_follow_back);
        this.p2pTip = overlayView.findViewById(R.id.img_ai_p2p_tip);
        this.radiusText = overlayView.findViewById(R.id.tv_ai_radius);
        this.bgImage = overlayView.findViewById(R.id.img_ai_suround_bg);
        this.radiusLayout = overlayView.findViewById(R.id.rl_x8_ai_surround_radius);
        this.targetToggle = overlayView.findViewById(R.id.img_vc_targgle);
        targetToggle.setSelected(true);
        this.tipView= overlayView.findViewById(R.id.v_content_tip);
        this.tipView.setTipText(overlayView.getContext().getString(R.string.x8_ai_surround_select_point));
        speedView = (X8FollowSpeedContainerView) this.overlayView.findViewById(R.id.v_surround_speed);
        // Top speed 100 until the orbit radius is known; loadCircleParams and the fly-limit branch
        // of onSurroundStatus narrow it.
        speedView.setSpeedRange(100, speedStep, 1);
        speedView.setOnSendSpeedListener(this);
        this.flagView = overlayView.findViewById(R.id.rl_flag_small);
        this.flagView.setOnClickListener(this);
        this.surroundContent = this.rootView.findViewById(R.id.x8_main_ai_surround_next_content);
        this.nextBlank = this.rootView.findViewById(R.id.x8_main_ai_ai_surround_next_blank);
        // A new bridge on every show; showSurroundContent hands it the container.
        this.pointSelector = new SurroundSettingBridge();
        initViews();
        // Makes this panel the tracking listener and tells the map it is in AI_SURROUND mode;
        // hideView removes the provider again.
        this.activity.getAiTrackController().setControlListener(this);
        this.activity.getMapVideoController().getMapView()
                .setAiModeProvider(new ControllerProvider() {
                    @Override
                    public AiFlightMode getController() {
                        return AiFlightMode.AI_SURROUND;
                    }
                });


      // A non-IDLE initial step hides the setup visuals and clears paramsReady, so in RUNNING
      // onSurroundStatus queries the circle and speed from the aircraft before drawing.
      if (this.state != SetupStep.IDLE) {
          paramsReady = false;
          bgImage.setVisibility(View.GONE);
          hintText.setVisibility(View.GONE);
             radiusText.setVisibility(View.GONE);
           tipView.setVisibility(View.GONE);
        } else {
            this.radiusLayout.setVisibility(View.GONE);
           this.tipView.show();
           paramsReady=true;
       }
      // Reopening in RUNNING needs controllerListener set through setListener before showView,
      // since onLastState is called directly.
      if(state== SetupStep.RUNNING){
          setToggleOn();
          updateToggleVisibility();
          controllerListener.onLastState();
      }
        super.showView();
    }


    public void showExitDialog() {
        // The dialog is built once and reused; its right button reaches onRightClick.
        if (this.confirmDialog == null) {
            String followTo = this.rootView.getContext().getString(R.string.x8_ai_fly_surround_to_point);
            String exit = this.rootView.getContext().getString(R.string.x8_ai_fly_surround_eixte);
            this.confirmDialog = new DoubleButtonDialog(this.rootView.getContext(), followTo, exit, this);
        }
        this.confirmDialog.show();
    }

    /**
     * Called per status update and branches on the step: setup steps track the radius, RUNNING
     * first loads parameters and then follows fly-limit changes.
     */
    public void onSurroundStatus(AutoFcSportState status) {
        if (this.state != SetupStep.RUNNING) {
            updateRadiusText();
            if (this.surroundContent != null) {
                SetupStep s = this.state;
                if (s == SetupStep.SET_CIRCLE_POINT || s == SetupStep.SET_PARAMETER || s == SetupStep.SET_TAKE_OFF_POINT) {
                    // Redraws only when both latitude and longitude changed since the last redraw
                    // and the radius lies strictly between 0 and 500, the same upper limit the
                    // confirm tap enforces.
                    if (this.lastLat != this.currentLat && this.lastLng != this.currentLng) {
                        if (this.radiusValue > 0.0F && this.radiusValue < 500.0F) {
                            this.activity.getMapVideoController().getMapView().getCircleOverlay().updateRadius(takeOffLat, takeOffLng, this.radiusValue);
                        }
                        this.lastLng = this.currentLng;
                        this.lastLat = this.currentLat;
                    }
                }
            }
        } else if (!this.paramsReady && this.state == SetupStep.RUNNING) {
            // Queries are reissued on each update for whichever part hasn't answered; the
            // callbacks set the flags, so the circle is drawn on a later update, not this one.
            if (!this.circleReady) loadCircleParams();
            if (!this.speedReady) loadSpeed();
            if (this.circleReady && this.speedReady) {
                this.paramsReady = true;
                activity.getMapVideoController().getMapView().getCircleOverlay().setCenter(circleLat, circleLng);
                activity.getMapVideoController().getMapView().getCircleOverlay().drawCircle(circleLat, circleLng, radius);
                speedView.setVisibility(View.VISIBLE);
            }
        } else if (this.paramsReady && this.circleReady && this.speedReady && this.state == SetupStep.RUNNING) {
            // While the fly limit reports a nonzero state, speed and radius are only recorded; the
            // map and speed control change once, when the state drops back to zero.
            AckFlyLimit flyLimit = DroneManager.getCurrentAircraft().getStatus().getFlyLimit();
            if (flyLimit != null) {
                if (flyLimit.getStates() != 0) {
                    this.speedWasActive = true;
                    this.speed = flyLimit.getSpeed();
                    this.radius = (float) flyLimit.getRadius() / 10.0F;

                } else if (this.speedWasActive) {
                    this.speedWasActive = false;
                    this.speed = flyLimit.getSpeed();
                    this.radius = (float) flyLimit.getRadius() / 10.0F;
                    this.activity.getMapVideoController().getMapView().getCircleOverlay().updateRadius(circleLat, circleLng, this.radius);
                    // the speed range grows with the orbit radius, capped at 100
                    int maxSpeed = (int) (Math.sqrt((double) Math.round(this.radius) * 1.5) * 10.0);
                    // Example: radius 50 gives sqrt(75) * 10 = 86.6, so 86; radius 100 gives 122,
                    // cut to 100.
                    if (maxSpeed > 100) maxSpeed = 100;
                    speedView.setSpeedRange(maxSpeed, speedStep, 1);
                    // A speed beyond the new top keeps its sign but is cut to the limit: -120 with
                    // a top of 86 becomes -86.
                    if (maxSpeed < Math.abs(speed)) {
                        this.speed = this.speed > 0 ? maxSpeed: -maxSpeed;
                    }
                    speedView.setSpeed2(speed);

                }
            }
        }
    }

    public void updateBackgroundVisibility(boolean hide) {
        // Returns before showView has inflated the views; while RUNNING the background stays
        // hidden and hide controls only the target toggle.
        if(overlayView==null) return;
        if (visibleFlag) {
            if (this.state != SetupStep.RUNNING) {
                bgImage.setVisibility(hide ? View.GONE : View.VISIBLE);
            } else {
                bgImage.setVisibility(View.GONE);
            }
            if (this.state == SetupStep.RUNNING) {
                if (hide) {
                    this.targetToggle.setVisibility(View.GONE);
                } else {
                    targetToggle.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {

        // Only a running orbit is stopped from the dialog; checkRunning asks the aircraft to end
        // it and closes the panel on success.
        if (this.state == SetupStep.RUNNING) {
            checkRunning();
        }

    }
    public void stopSpeedSending(){
    // speedView exists only after showView, hence the visibility check.
    if(visibleFlag){
        speedView.clearSpeed();
    }
    }
    public void toggleVcm() {
        SetupStep s = this.state;
        // Only during setup, in any step but RUNNING; each call flips vcmToggleState, so the level
        // command with VCM_INTEREST_POINT's ordinal goes out on the first call and every second
        // call after.
        if (s == SetupStep.IDLE
                || s == SetupStep.SET_CIRCLE_POINT
                || s == SetupStep.SET_TAKE_OFF_POINT
                || s == SetupStep.SET_PARAMETER) {
            if (vcmToggleState == 0) {
                vcmToggleState = 1;
                this.flightController.sendLevelCommand(  new ResultCallback2() {

                    @Override
                    public void onResult(CmdResult result, Object data) {

                    }
                },VehicleMode.VCM_INTEREST_POINT.ordinal());
            }else{
                vcmToggleState=0;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back asks for confirmation while running; during setup it abandons the flow directly.
        if (id == R.id.img_ai_follow_back) {
            if (this.state == SetupStep.RUNNING) {
                this.showExitDialog();
            } else {
                this.cancelSurround();
            }
        } else if (id == R.id.img_ai_set_dot) {
            SetupStep s = this.state;
            // The hint acts as the next button for the current step.
            if (s == SetupStep.IDLE) {
                enterSetTakeOffPoint();
            } else if (s == SetupStep.SET_CIRCLE_POINT) {
                float r = this.radiusValue;
                // The radius must lie within 5 to 500 inclusive: 520 shows the maximum tip, 3
                // shows the minimum tip, and the step stays unchanged.
                if (r > 500.0f) {
                    String maxDisplay = DistanceFormatter.format(500.0f, 0, true);
                    String msg = String.format(this.activity.getString(R.string.x8_ai_surround_radius_tip2), maxDisplay);
                    X8ToastUtil.showToast(this.activity, msg, 0);
                } else if (r < 5.0f) {
                    String minDisplay = DistanceFormatter.format(5.0f, 0, true);
                    String msg = String.format(this.activity.getString(R.string.x8_ai_surround_radius_tip1), minDisplay);
                    X8ToastUtil.showToast(this.activity, msg, 0);
                } else {
                    confirmTakeOffPoint();
                }
            } else if (s == SetupStep.SET_TAKE_OFF_POINT) {
            } else if (s == SetupStep.SET_PARAMETER) {
                // Back from the parameter step reopens the content and hides the radius row again.
                this.showSurroundContent();
                this.radiusLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.x8_main_ai_ai_surround_next_blank) {
            this.enterParameterStep(true);
        } else if (id == R.id.img_vc_targgle) {
            // The selection flips only after the aircraft accepts the mode command, in setToggleOn
            // or clearToggle.
            if (!this.targetToggle.isSelected()) {
                this.setToggleOn();
            } else {
                this.clearToggle();
            }
        } else if (id == R.id.rl_flag_small) {
            if (this.p2pTip.getVisibility() == View.VISIBLE) {
                this.p2pTip.setVisibility(View.GONE);
            } else {
                this.p2pTip.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onVcmChanged(int vcmChange) {
        // A change value of 1 stops with the VCM flag set; any other value stops without it.
        this.stopSurround(vcmChange == 1);
    }

    /**
     * Receives the settings content's actions: onAlpha goes to the parameter step, onBeta starts
     * the orbit and onGamma does nothing.
     */
    private final TripleActionCallback surroundCallback = new TripleActionCallback()  {

        @Override
        public void onAlpha() {
            // Enter radius parameter step
            enterParameterStep(true);
        }

        @Override
        public void onGamma() {
        }

        @Override
        public void onBeta() {
            // Start surround flight
            animateHide(false);
            // Setup already holds the center, so all three ready flags are set and
            // onSurroundStatus goes straight to fly-limit tracking instead of querying.
            AiSurroundPanel.this.circleLat = AiSurroundPanel.this.takeOffLat;
            AiSurroundPanel.this.circleLng = takeOffLng;
            paramsReady = true;
            circleReady = true;
            speedReady = true;
            AiSurroundPanel.this.bgImage.setVisibility(View.GONE);
            AiSurroundPanel.this.state = SetupStep.RUNNING;
            tipView.setVisibility(View.GONE);
            speedView.setVisibility(View.VISIBLE);
            setToggleOn();
            updateToggleVisibility();
            controllerListener.onLastState();
        }
    };

    /**
     * Asks the aircraft for the stored orbit point. On success the radius comes from the current
     * fly limit, or 0 if there is none, and sets the speed range with the same formula as
     * onSurroundStatus. On failure circleReady stays false, so the next status update asks again.
     */
    public void loadCircleParams() {
        flightController.sendQueryB(new ResultCallback2<AckGetAiSurroundPoint> (){

            @Override
            public void onResult(CmdResult result, AckGetAiSurroundPoint point) {
                if(result.getSuccess()){
                  circleLat=  point.getLatitude();
                  circleLng=point.getLongitude();
                   circleAltA=point.getLatitudeTakeoff();
                   circleAltB=point.getLongitudeTakeoff();
                    AckFlyLimit flyLimit=DroneManager.getCurrentAircraft().getStatus().getFlyLimit();
                    radius=0.0f;
                    if(flyLimit!=null){
                        radius=(float)flyLimit.getRadius()/10.0F;
                    }
                    int maxSpeed = (int) (Math.sqrt((double) Math.round(radius) * 1.5) * 10.0);
                    if (maxSpeed > 100) maxSpeed = 100;
                    speedView.setSpeedRange(maxSpeed, speedStep, 1);
                    circleReady=true;
                }else{
                    circleReady=false;
                }
            }
        });
    }


    /**
     * On success the aircraft's speed becomes the control's value and speedReady is set; on
     * failure it stays false, so the next status update asks again.
     */
    public void loadSpeed() {
        flightController.sendQueryI(new ResultCallback2<AckDualValue>() {
            @Override
            public void onResult(CmdResult result,AckDualValue speedPair) {
                if(result.getSuccess()){
                    speed=speedPair.getShortValue();
                    speedView.setSpeed2(speed);
                    speedReady=true;
                }else{
                    speedReady=false;
                }
            }
        });
    }

    /**
     * Sends the stop request; the panel closes only when the aircraft accepts it, and otherwise
     * stays in RUNNING.
     */
    public void checkRunning() {
        flightController.sendCode80(new ResultCallback2<AckSimpleB>() {
            @Override
            public void onResult(CmdResult result, AckSimpleB data) {
                if(result.getSuccess()){
                    stopSurroundQuiet();
                }
            }
        });
    }

    @Override
    public void onTrackReset() {

    }

    @Override
    public void onTrackMoved(float x, float y, float w, float h, int trackId, int orientation) {

    }

    @Override
    public void setTrackSuccess(boolean success) {
    }

    /**
     * Mode 0 turns target tracking off; the toggle is deselected and tracking stopped only on
     * success.
     */
    public void clearToggle() {
        this.activity.getMission().sendModeCommand( new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if(result.getSuccess()){
                    targetToggle.setSelected(false);
                    activity.getAiTrackController().stopTrack();
                }
            }
        }, 0);
    }

    /**
     * Mode 1 turns target tracking on; the toggle is selected and tracking started only on
     * success.
     */
    public void setToggleOn() {
        this.activity.getMission().sendModeCommand( new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if(result.getSuccess()){
                    targetToggle.setSelected(true);
                    activity.getAiTrackController().startTrack(false);
                }
            }
        }, 1);
    }


    /**
     * Must be called before setup sends any command.
     */
    public void setController(FlightFacade controller){this.flightController = controller;
    }

    public void setListener(TriStateCallback controllerListener) {
        this.controllerListener = controllerListener;
    }

    public void stopSurroundQuiet(){
        stopSurround(false);
    }

    @Override
    public void onTrackPrepare() {
// The toggle becomes usable once tracking reports it is preparing.
this.targetToggle.setEnabled(true);
    }
    @Override
    public void onTrackBegin() {

    }

    /**
     * Same effect as setSpeedLimit.
     */
    public void applySpeed(int speedMax) {
        speedView.setSpeedRange(speedMax, speedStep, 1);
    }

    @Override
    public void onSendSpeed(int speed) {
        // Each speed chosen on the control is sent as one integer command.
        flightController.sendIntCommand(speed, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                result.getSuccess();
            }
        });
    }
}
