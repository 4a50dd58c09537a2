/*
 * Runs an on-screen panel for an orbit flight: the user records a take-off point at the aircraft's
 * position, flies out to set the radius, confirms it, then tunes settings in a sliding sub-panel
 * before the flight runs. A SurroundState field moves from IDLE through SET_CIRCLE_POINT,
 * SET_TAKE_OFF_POINT and SET_PARAMETER to RUNNING, and onClick, onDroneInfo and the command
 * callbacks all branch on it. Commands go through the injected FlightFacade, and its asynchronous
 * replies set flags (takeOffDone, centerReady, speedReady, pendingSetup) that later onDroneInfo
 * calls read. The map's circle layer is redrawn from these values, and the speed control's range
 * comes from the orbit radius.
 */
package ai.mission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8AiTipWithCloseView;
import com.briritor.app.x8s.widget.X8FollowSpeedContainerView;
import com.briritor.widget.X8ToastUtil;

import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.base2.LoadingListener;
import app.base2.ProviderHolder;
import app.base2.SyncedOverlay;
import app.base2.TaskListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flight.map.CircleMapLayer;
import app.map2.MapInitializer;
import app.model2.TrackController;
import app.model3.AckDualValue;
import app.model3.AckFlyLimit;
import app.model3.AckGetAiSurroundPoint;
import app.model3.AckSimpleB;
import app.model3.AutoFcSportState;
import state.DataProvider;
import state.SurroundState;
import view.delegates.FilterViewDelegate;
import format.DistanceFormatter;
import vehicle.VehicleMode;

public class AiSurroundPanel
        extends SyncedOverlay
        implements View.OnClickListener, ConfirmDialog.ConfirmDialogListener, TrackController.TrackListener, X8FollowSpeedContainerView.OnSendSpeedListener {
    /**
     * Last drone position for which onDroneInfo drew the setup arc. Both start at 0, so the first
     * telemetry call with a nonzero position draws.
     */
    private double lastLng;
    private double lastLat;
    /**
     * Captured by startSetTakeOffPoint from the drone's position. Used as the circle centre and as
     * the origin for radius measurement while the orbit is being set up.
     */
    private double takeOffLng;
    private double takeOffLat;
    /**
     * Distance from the take-off point to the drone, refreshed by refreshRadiusText. It holds 50
     * until the first refresh. onClick accepts it only between 5 and 500 inclusive.
     */
    private float radius = 50.0F;
    /**
     * Passed as the second argument to every setSpeedRange call in this class.
     */
    private static int maxSpeed;
    /**
     * Filled by loadCenterPoint or by flightCallback. The map calls use them in the order
     * setCircleCenter(centerLng, centerLat).
     */
    private double centerLng;
    private double centerLat;
    private double centerAlt;
    private double centerHeading;
    /**
     * Fly-limit radius divided by 10. For example, a raw value of 300 gives 30.0. It feeds both
     * the drawn arc or sector and the speed-range formula.
     */
    private float circleRadius;
    /**
     * Signed orbit speed. When it is clamped to the radius-derived limit, its sign is kept.
     */
    private int speed;
    private double currentLng;
    private double currentLat;
    /**
     * Set while fly-limit reports a nonzero state. The first report with state 0 after that
     * applies the new radius and speed exactly once.
     */
    private boolean speedChanging;
    /**
     * While RUNNING, false means onDroneInfo still has to fetch the centre and speed. It becomes
     * true once both are ready, which stops further fetching.
     */
    private boolean pendingSetup;
    private boolean centerReady;
    private boolean speedReady;
    /**
     * True after the take-off point command has succeeded, so a later confirm skips resending it.
     */
    private boolean takeOffDone;
    protected int animOffset = MapInitializer.cacheMode;// 动画横坐标偏移
    private TextView p2pTip;
    private View nextBlank;
    private LoadingListener surroundCallback;
    private View nextContent;
    private FlightFacade commandSender;
    private View flagView;
    /**
     * Alternates 0 and 1 on each togglePointFlag call in setup states. The vehicle mode is only
     * sent on the change from 0 to 1.
     */
    private int pointToggle = 0;
    private ImageView targetToggle;
    private FilterViewDelegate surroundController;
    private TextView radiusText;
    private ImageView surroundBg;
    private X8sMainActivity activity;
    private ImageView backButton;
    private View radiusLayout;
    private TextView setDotText;
    private X8AiTipWithCloseView tipView;
    private X8FollowSpeedContainerView speedView;
    private SurroundState state = SurroundState.IDLE;
    private ConfirmDialog confirmDialog;
    protected boolean panelShown;
    /**
     * Handed to surroundController.update in showNextPanel. onStart goes back to the parameter
     * prompt, and onProgress switches the panel into the running flight.
     */
    private TaskListener flightCallback = new TaskListener() {
        @Override
        public void onStart() {
            AiSurroundPanel.this.showParameterPrompt(true);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onProgress() {
            AiSurroundPanel.this.hideNextPanel(false);
            // Crossed assignment, so setCircleCenter(centerLng, centerLat) later receives the same
            // argument order as startSetTakeOffPoint's setCircleCenter(takeOffLat, takeOffLng).
            AiSurroundPanel.this.centerLng = AiSurroundPanel.this.takeOffLat;
            AiSurroundPanel.this.centerLat = AiSurroundPanel.this.takeOffLng;
            // With all three flags set, onDroneInfo goes straight to the fly-limit branch and
            // never refetches the centre or speed for this run.
            AiSurroundPanel.this.pendingSetup = true;
            AiSurroundPanel.this.centerReady = true;
            AiSurroundPanel.this.speedReady = true;
            AiSurroundPanel.this.surroundBg.setVisibility(View.GONE);
            AiSurroundPanel.this.state = SurroundState.RUNNING;
            AiSurroundPanel.this.tipView.setVisibility(View.GONE);
            AiSurroundPanel.this.speedView.setVisibility(View.VISIBLE);
            AiSurroundPanel.this.enableFollow();
            AiSurroundPanel.this.updateTargetToggle();
            AiSurroundPanel.this.surroundCallback.onHideLoading();
        }
    };

    /**
     * initialState lets the panel reopen on a flight already in progress; showView branches on it.
     */
    public AiSurroundPanel(X8sMainActivity activity, View rootView, SurroundState initialState) {
        super(rootView);
        this.activity = activity;
        this.state = initialState;
    }

    /**
     * Slides the sub-panel out (keepDotVisible brings the dot text back after the slide). It
     * re-shows the radius row and enters SET_PARAMETER, so the next dot tap reopens the sub-panel.
     */
    private void showParameterPrompt(boolean keepDotVisible) {
        hideNextPanel(keepDotVisible);


        this.radiusLayout.setVisibility(View.VISIBLE);
        this.setDotText.setText(this.activity.getString(R.string.x8_ai_fly_follow_surround_mext));
        this.state = SurroundState.SET_PARAMETER;
    }

    /**
     * hideView puts the state back to IDLE before the listener is told to show loading. The
     * listener may be absent, so it is null-checked.
     */
    private void resetAndNotify() {
        hideView();
        if (this.surroundCallback != null) {
            this.surroundCallback.onShowLoading();
        }
    }

    /**
     * Reached from onClick in SET_CIRCLE_POINT once the radius passes the 5 to 500 check. If the
     * point is already stored, it only swaps to the next panel. Otherwise it needs the drone at
     * least 5 high. It then sends the take-off point and the drone's current position, both at the
     * current height, with a final argument of 1.
     */
    private void confirmTakeOffPoint() {
        if (this.takeOffDone) {
            this.radiusLayout.setVisibility(View.GONE);
            this.setDotText.setVisibility(View.GONE);
            this.backButton.setVisibility(View.GONE);
            showNextPanel();
            return;
        }
        double lng = DroneManager.getInstance().getState().getLongitude();
        double lat = DroneManager.getInstance().getState().getLatitude();
        float height = DroneManager.getInstance().getState().getHeight();
        if (height >= 5.0F) {
            // The state is set before the command goes out, so dot taps while the reply is pending
            // hit onClick's SET_TAKE_OFF_POINT case and do nothing. A failed reply returns to
            // SET_CIRCLE_POINT so the user can retry.
            this.state = SurroundState.SET_TAKE_OFF_POINT;
            this.commandSender.setAiSurroundPoint(this.takeOffLng, this.takeOffLat, height, lng, lat, height, 1, new ResultCallback2<AckSimpleB>() {
                @Override
                public void onResult(CmdResult result, AckSimpleB ack) {
                    if (result.getSuccess()) {
                        AiSurroundPanel.this.showNextPanel();
                        AiSurroundPanel.this.radiusLayout.setVisibility(View.GONE);
                        AiSurroundPanel.this.setDotText.setVisibility(View.GONE);
                        AiSurroundPanel.this.backButton.setVisibility(View.GONE);
                        AiSurroundPanel.this.takeOffDone = true;
                    } else {
                        AiSurroundPanel.this.state = SurroundState.SET_CIRCLE_POINT;
                    }
                }
            });
        } else {
            // Below 5 only a toast with the formatted minimum is shown, and the state stays
            // SET_CIRCLE_POINT.
            String minHeight = String.format(this.activity.getString(R.string.height_tip), new Object[]{DistanceFormatter.format(5.0F, 0, true)});
            X8ToastUtil.showToast(this.activity, minHeight, 0);
        }
    }

    public void hideTips() {
        this.setDotText.setVisibility(View.GONE);
        this.backButton.setVisibility(View.GONE);
        this.flagView.setVisibility(View.GONE);
    }

    /**
     * Animates only when the panel is shown, sliding nextContent from 0 to animOffset over 300 ms.
     * panelShown is cleared at once, so repeated calls do not start a second slide. Clearing the
     * content and restoring the back and flag views waits for the animation to end.
     */
    public void hideNextPanel(final boolean keepDotVisible) {
        this.nextBlank.setVisibility(View.GONE);
        if (this.panelShown) {
            this.panelShown = false;
            ObjectAnimator anim = ObjectAnimator.ofFloat(this.nextContent, "translationX", new float[]{0.0F, this.animOffset});
            anim.setDuration(300L);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    AiSurroundPanel.this.nextContent.setVisibility(View.GONE);
                    ((ViewGroup) AiSurroundPanel.this.nextContent).removeAllViews();
                    AiSurroundPanel.this.backButton.setVisibility(View.VISIBLE);
                    AiSurroundPanel.this.flagView.setVisibility(View.VISIBLE);
                    if (keepDotVisible) {
                        AiSurroundPanel.this.setDotText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void initViews() {
        // Views are only bound by showView, so before that contentView is null and no listeners
        // are attached.
        if (this.contentView != null) {
            this.setDotText.setOnClickListener(this);
            this.backButton.setOnClickListener(this);
            this.nextBlank.setOnClickListener(this);

            this.targetToggle.setOnClickListener(this);
        }
    }

    /**
     * Samples the drone position into currentLng and currentLat, which onDroneInfo compares
     * against the last drawn position. It then measures from the take-off point, returning 0 when
     * the map has no circle layer.
     */
    public float calcRadius() {
        this.currentLng = DroneManager.getInstance().getState().getLongitude();
        this.currentLat = DroneManager.getInstance().getState().getLatitude();
        CircleMapLayer layer = this.activity.getMainController().getMapManager().getCircleLayer();

        return layer != null ? layer.measureDistance(this.takeOffLng, this.takeOffLat, this.currentLng, this.currentLat) : 0.0F;
    }

    /**
     * The flag is forwarded to onBusyChanged; setSurroundDirection passes true only for direction
     * 1.
     */
    public void endSurround(boolean threeHundred) {
        resetAndNotify();
        if (this.surroundCallback != null) {
            this.surroundCallback.onBusyChanged(threeHundred);
        }
    }

    public void cancelSurround() {
        resetAndNotify();
        if (this.surroundCallback != null) {
            this.surroundCallback.onBusyChanged(false);
        }
    }

    /**
     * Attaches the delegate with the current radius, then wires in flightCallback and the command
     * sender. animOffset is re-read from MapInitializer.cacheMode on each open, so hideNextPanel
     * slides back to the same offset.
     */
    public void showNextPanel() {
        this.nextContent.setVisibility(View.VISIBLE);
        this.nextBlank.setVisibility(View.VISIBLE);
        hideTips();
        this.surroundController.attach(this.activity, this.nextContent, this.radius);
        if (this.surroundController != null) {
            this.surroundController.update(this.flightCallback, this.commandSender, this);
        }
        if (!this.panelShown) {
            this.panelShown = true;
            this.animOffset = MapInitializer.cacheMode;
            ObjectAnimator anim = ObjectAnimator.ofFloat(this.nextContent, "translationX", new float[]{this.animOffset, 0.0F});
            anim.setDuration(300L);
            anim.start();
        }
    }

    public void updateTargetToggle() {
        if (this.activity.getMainController().isTrackingAvailable()) {
            this.targetToggle.setVisibility(View.VISIBLE);
        } else {
            this.targetToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Records the drone's current position as the take-off point, shows a radius of 0, enters
     * SET_CIRCLE_POINT and centres the circle layer there.
     */
    public void startSetTakeOffPoint() {
        this.takeOffLng = DroneManager.getInstance().getState().getLongitude();
        this.takeOffLat = DroneManager.getInstance().getState().getLatitude();
        DroneManager.getInstance().getState().getHeight();
        this.setDotText.setText(this.activity.getString(R.string.x8_ai_fly_follow_surround_set_takeoff_point));
        this.tipView.setTipText(this.activity.getString(R.string.x8_ai_surround_select_point2));
        this.radiusText.setText(String.format(this.activity.getString(R.string.x8_ai_surround_radius), new Object[]{DistanceFormatter.format(0.0F, 0, true)}));
        this.radiusLayout.setVisibility(View.VISIBLE);
        this.state = SurroundState.SET_CIRCLE_POINT;
        this.activity.getMainController().getMapManager().getCircleLayer().setCircleCenter(this.takeOffLat, this.takeOffLng);
    }

    /**
     * Clearing contentReady turns onWindowFocusChanged, updateVisibility and resetSpeedView into
     * no-ops. The map provider is removed, the circle layer recycled and a tracking-disable
     * command sent before the base class hides the view.
     */
    @Override
    public void hideView() {
        this.state = SurroundState.IDLE;
        this.contentReady = false;
        this.activity.getSessionHelper().stop();
        this.activity.getMainController().getMapManager().setProviderHolder(null);
        this.activity.getMainController().getMapManager().getCircleLayer().showTarget();
        this.activity.getMainController().getMapManager().getCircleLayer().recycle();
        disableFollow();
        super.hideView();
    }

    /**
     * The displayed value is rounded, for example 37.6 shows as 38. The radius field keeps 37.6
     * for the 5 to 500 check.
     */
    public void refreshRadiusText() {
        this.radius = calcRadius();
        int radiusInt = Math.round(this.radius);
        this.radiusText.setText(String.format(this.activity.getString(R.string.x8_ai_surround_radius), new Object[]{DistanceFormatter.format(radiusInt, 0, true)}));
    }

    public void setSpeedValue(int speed) {
        this.speed = speed;
        this.speedView.setSpeed2(speed);
    }

    /**
     * Gaining focus toggles the point flag. Losing focus cancels the whole orbit through
     * cancelSurround.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.contentReady) {
            if (hasFocus) {
                togglePointFlag();
            } else {
                cancelSurround();
            }
        }
    }

    /**
     * Inflates the layout, binds views, registers as session listener and installs a provider
     * reporting AI_SURROUND. The speed range starts as (100, maxSpeed, 1) until a radius is known.
     */
    @Override
    public void showView() {
        this.contentReady = true;
        ViewGroup container = (ViewGroup) this.rootView;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // With attachToRoot true, inflate returns the container itself, so contentView is the root
        // and the lookups below search the whole root.
        this.contentView = inflater.inflate(R.layout.x8_ai_surround_layout, container, true);
        this.setDotText = (TextView) this.contentView.findViewById(R.id.img_ai_set_dot);
        this.backButton = (ImageView) this.contentView.findViewById(R.id.img_ai_follow_back);
        this.p2pTip = (TextView) this.contentView.findViewById(R.id.img_ai_p2p_tip);
        this.radiusText = (TextView) this.contentView.findViewById(R.id.tv_ai_radius);
        this.surroundBg = (ImageView) this.contentView.findViewById(R.id.img_ai_suround_bg);
        this.radiusLayout = this.contentView.findViewById(R.id.rl_x8_ai_surround_radius);
        this.targetToggle = (ImageView) this.contentView.findViewById(R.id.img_vc_targgle);
        this.targetToggle.setSelected(true);
        this.tipView = (X8AiTipWithCloseView) this.contentView.findViewById(R.id.v_content_tip);
        this.tipView.setTipText(this.contentView.getContext().getString(R.string.x8_ai_surround_select_point));
        this.speedView = (X8FollowSpeedContainerView) this.contentView.findViewById(R.id.v_surround_speed);
        this.speedView.setSpeedRange(100, maxSpeed, 1);
        this.speedView.setOnSendSpeedListener(this);
        this.flagView = this.contentView.findViewById(R.id.rl_flag_small);
        this.flagView.setOnClickListener(this);
        // These two views come from rootView, not from the inflated layout.
        this.nextContent = this.rootView.findViewById(R.id.x8_main_ai_surround_next_content);
        this.nextBlank = this.rootView.findViewById(R.id.x8_main_ai_ai_surround_next_blank);
        this.surroundController = new FilterViewDelegate();
        initViews();
        this.activity.getSessionHelper().setListener(this);
        this.activity.getMainController().getMapManager().setProviderHolder(new ProviderHolder() {
            @Override
            public DataProvider getProvider() {
                return DataProvider.AI_SURROUND;
            }
        });
        // For a flight already under way the setup hints are hidden. pendingSetup is false so
        // onDroneInfo fetches the centre and speed.
        if (this.state != SurroundState.IDLE) {
            this.pendingSetup = false;
            this.surroundBg.setVisibility(View.GONE);
            this.setDotText.setVisibility(View.GONE);
            this.radiusText.setVisibility(View.GONE);
            this.tipView.setVisibility(View.GONE);
        } else {
            this.radiusLayout.setVisibility(View.GONE);
            this.tipView.show();
            this.pendingSetup = true;
        }
        // surroundCallback is used without a null check here, so it must be set before showView
        // when resuming a running flight.
        if (this.state == SurroundState.RUNNING) {
            enableFollow();
            updateTargetToggle();
            this.surroundCallback.onHideLoading();
        }
        super.showView();
    }

    /**
     * The dialog is built once and reused, with this panel as its listener.
     */
    public void showExitDialog() {
        if (this.confirmDialog == null) {
            String text = this.rootView.getContext().getString(R.string.x8_ai_fly_surround_to_point);
            String confirm = this.rootView.getContext().getString(R.string.x8_ai_fly_surround_eixte);
            this.confirmDialog = new ConfirmDialog(this.rootView.getContext(), text, confirm, this);
        }
        this.confirmDialog.show();
    }

    /**
     * Runs on each telemetry update. In setup states it redraws the arc around the take-off point.
     * While RUNNING it first loads the centre and speed, then follows the fly-limit report.
     */
    public void onDroneInfo(AutoFcSportState state) {
        if (this.state != SurroundState.RUNNING) {
            refreshRadiusText();
            if (this.nextContent != null && (this.state == SurroundState.SET_CIRCLE_POINT || this.state == SurroundState.SET_PARAMETER || this.state == SurroundState.SET_TAKE_OFF_POINT)) {
                // Both coordinates must differ from the last drawn ones; a move that changes only
                // one of them does not redraw. The arc is drawn only for a radius strictly between
                // 0 and 500.
                if (this.lastLng != this.currentLng && this.lastLat != this.currentLat) {
                    if (this.radius > 0.0F && this.radius < 500.0F) {
                        this.activity.getMainController().getMapManager().getCircleLayer().drawArc(this.takeOffLat, this.takeOffLng, this.radius);
                    }
                    this.lastLat = this.currentLat;
                    this.lastLng = this.currentLng;
                }
            }
        } else {
            // Fetches are asynchronous, so the ready flags usually flip on a later call. The
            // centre and sector are then drawn once, when pendingSetup turns true.
            if (!this.pendingSetup && this.state == SurroundState.RUNNING) {
                if (!this.centerReady) {
                    loadCenterPoint();
                }
                if (!this.speedReady) {
                    loadSpeed();
                }
                if (this.centerReady && this.speedReady) {
                    this.pendingSetup = true;
                    this.activity.getMainController().getMapManager().getCircleLayer().setCircleCenter(this.centerLng, this.centerLat);
                    this.activity.getMainController().getMapManager().getCircleLayer().drawSector(this.centerLng, this.centerLat, this.circleRadius);
                    this.speedView.setVisibility(View.VISIBLE);
                }
            } else if (this.pendingSetup && this.centerReady && this.speedReady &&
                    this.state == SurroundState.RUNNING) {
                AckFlyLimit uavFlyLimit = DroneManager.getInstance().getState().getFlyLimit();
                if (uavFlyLimit != null) {
                    // While the state is nonzero, speed and radius are copied without redrawing.
                    // The first zero state afterwards redraws the arc and recomputes the speed
                    // range.
                    if (uavFlyLimit.getStates() != 0) {
                        this.speedChanging = true;
                        this.speed = uavFlyLimit.getSpeed();
                        this.circleRadius = uavFlyLimit.getRadius() / 10.0F;
                    } else if (this.speedChanging) {
                        this.speedChanging = false;
                        this.speed = uavFlyLimit.getSpeed();
                        this.circleRadius = uavFlyLimit.getRadius() / 10.0F;
                        this.activity.getMainController().getMapManager().getCircleLayer().drawArc(this.centerLng, this.centerLat, this.circleRadius);
                        // The limit is sqrt(round(r) * 1.5) * 10, truncated and capped at 100. For
                        // example, r=30 gives sqrt(45)=6.708 and so 67, while r=100 gives 122,
                        // capped to 100. A speed of -80 against a limit of 67 becomes -67.
                        int speedLimit = (int) (Math.sqrt(Math.round(this.circleRadius) * 1.5D) * 10.0D);
                        if (speedLimit > 100) {
                            speedLimit = 100;
                        }
                        this.speedView.setSpeedRange(speedLimit, maxSpeed, 1);
                        if (speedLimit < Math.abs(this.speed)) {
                            if (this.speed > 0) {
                                this.speed = speedLimit;
                            } else {
                                this.speed = -speedLimit;
                            }
                        }
                        this.speedView.setSpeed2(this.speed);
                    }
                }
            }
        }
    }

    /**
     * In setup states, negated hides the background. While RUNNING the background stays hidden and
     * negated only controls the target toggle.
     */
    public void updateVisibility(boolean negated) {
        if (this.contentView == null) {
            return;
        }
        if (!this.contentReady) {
            return;
        }
        if (this.state != SurroundState.RUNNING) {
            this.surroundBg.setVisibility(negated ? View.GONE : View.VISIBLE);
        } else {
            this.surroundBg.setVisibility(View.GONE);
        }
        if (this.state == SurroundState.RUNNING) {
            if (negated) {
                this.targetToggle.setVisibility(View.GONE);
            } else {
                this.targetToggle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void reset() {
    }

    /**
     * Every tick while RUNNING calls requestCenterUpdate, which sends the exit command.
     */
    @Override
    public void onTimer() {
        if (this.state == SurroundState.RUNNING) {
            requestCenterUpdate();
        }
    }

    public void stopSurroundSilently() {
        endSurround(false);
    }

    /**
     * speedView exists only after showView, and contentReady guards that.
     */
    public void resetSpeedView() {
        if (this.contentReady) {
            this.speedView.reset();
        }
    }

    @Override
    public void onMove(float f0, float f1, float f2, float f3, int i4, int i5) {
    }

    @Override
    public void onPrepared() {
    }

    /**
     * targetToggle is bound in showView, so this expects the view to have been shown.
     */
    @Override
    public void onFinish() {
        this.targetToggle.setEnabled(true);
    }

    @Override
    public void onBegin() {
    }

    /**
     * Acts only in IDLE and the setup states. Every second call sends the interest-point vehicle
     * mode by its ordinal, and the reply is ignored.
     */
    public void togglePointFlag() {
        if (this.state == SurroundState.IDLE || this.state == SurroundState.SET_CIRCLE_POINT || this.state == SurroundState.SET_TAKE_OFF_POINT || this.state == SurroundState.SET_PARAMETER) {
            if (this.pointToggle == 0) {
                this.pointToggle = 1;
                this.activity.getFlightDataManager().setVehicleControlMode(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object response) {
                    }
                }, VehicleMode.VCM_INTEREST_POINT.ordinal());
            } else {
                this.pointToggle = 0;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_ai_follow_back) {
            // While running, the back button asks for confirmation first. In any other state it
            // tears the panel down directly.
            if (this.state == SurroundState.RUNNING) {
                showExitDialog();
            } else {
                resetAndNotify();
            }
        } else if (id == R.id.img_ai_set_dot) {
            // The dot button steps through setup. Taps during SET_TAKE_OFF_POINT, while the point
            // command is pending, fall through with no action.
            if (this.state == SurroundState.IDLE) {
                startSetTakeOffPoint();
            } else if (this.state == SurroundState.SET_CIRCLE_POINT) {
                // Limits are inclusive: 520 shows the tip2 toast, 3 shows the tip1 toast, and 5 or
                // 500 proceeds to confirmTakeOffPoint.
                if (this.radius > 500.0F) {
                    String distance = DistanceFormatter.format(500.0F, 0, true);
                    String message = String.format(this.activity.getString(R.string.x8_ai_surround_radius_tip2), new Object[]{distance});
                    X8ToastUtil.showToast(this.activity, message, 0);
                } else if (this.radius < 5.0F) {
                    String distance = DistanceFormatter.format(5.0F, 0, true);
                    String message = String.format(this.activity.getString(R.string.x8_ai_surround_radius_tip1), new Object[]{distance});
                    X8ToastUtil.showToast(this.activity, message, 0);
                } else {
                    confirmTakeOffPoint();
                }
            } else if (this.state != SurroundState.SET_TAKE_OFF_POINT) {
                if (this.state == SurroundState.SET_PARAMETER) {
                    showNextPanel();
                    this.radiusLayout.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.x8_main_ai_ai_surround_next_blank) {
            // Tapping the blank area beside the sub-panel closes it and returns to the parameter
            // prompt.
            showParameterPrompt(true);
        } else if (id == R.id.img_vc_targgle) {
            // Selection is changed only when the tracking command succeeds, so a failed command
            // leaves the toggle as it was.
            if (!this.targetToggle.isSelected()) {
                enableFollow();
            } else {
                disableFollow();
            }
        } else if (id == R.id.rl_flag_small) {
            if (this.p2pTip.getVisibility() == View.VISIBLE) {
                this.p2pTip.setVisibility(View.GONE);
            } else
                this.p2pTip.setVisibility(View.VISIBLE);
        }
    }

    public void setSurroundDirection(int direction) {
        endSurround(direction == 1);
    }

    /**
     * Forwards the command value as the orbit speed; the reply is not acted on.
     */
    @Override
    public void requestCommand(int command) {
        this.commandSender.setAiSurroundSpeed(command, new ResultCallback2<Object>() {
            @Override
            public void onResult(CmdResult result, Object data) {
                result.getSuccess();
            }
        });
    }

    /**
     * On success it stores the four ack values and derives the speed range from the current
     * fly-limit radius. With no limit ack the radius is 0, which gives a limit of 0. On failure
     * centerReady stays false so the next RUNNING telemetry call retries.
     */
    public void loadCenterPoint() {
        this.commandSender.getAiSurroundPoint(new ResultCallback2<AckGetAiSurroundPoint>() {
            @Override
            public void onResult(CmdResult result, AckGetAiSurroundPoint data) {
                if (result.getSuccess()) {
                    AiSurroundPanel.this.centerLng = data.getLatitude();
                    AiSurroundPanel.this.centerLat = data.getLongitude();
                    AiSurroundPanel.this.centerAlt = data.getLatitudeTakeoff();
                    AiSurroundPanel.this.centerHeading = data.getLongitudeTakeoff();
                    AckFlyLimit limitAck = DroneManager.getInstance().getState().getFlyLimit();
                    AiSurroundPanel.this.circleRadius = 0.0F;
                    if (limitAck != null) {
                        AiSurroundPanel.this.circleRadius = limitAck.getRadius() / 10.0F;
                    }
                    int speedLimit = (int) (Math.sqrt(Math.round(AiSurroundPanel.this.circleRadius) * 1.5D) * 10.0D);
                    if (speedLimit > 100) {
                        speedLimit = 100;
                    }
                    AiSurroundPanel.this.speedView.setSpeedRange(speedLimit, AiSurroundPanel.maxSpeed, 1);
                    AiSurroundPanel.this.centerReady = true;
                } else {
                    AiSurroundPanel.this.centerReady = false;
                }
            }
        });
    }

    /**
     * Takes the ack's short value as the signed speed and shows it. A failure leaves speedReady
     * false so it is retried on the next telemetry call.
     */
    public void loadSpeed() {
        this.commandSender.getAiSurroundSpeed(new ResultCallback2<AckDualValue>() {
            @Override
            public void onResult(CmdResult result, AckDualValue data) {
                if (result.getSuccess()) {
                    AiSurroundPanel.this.speed = data.getShortValue();
                    AiSurroundPanel.this.speedView.setSpeed2(AiSurroundPanel.this.speed);
                    AiSurroundPanel.this.speedReady = true;
                } else {
                    AiSurroundPanel.this.speedReady = false;
                }
            }
        });
    }

    /**
     * Sends the exit command. A successful reply ends the orbit through stopSurroundSilently,
     * hiding the panel and reporting busy as false.
     */
    public void requestCenterUpdate() {
        this.commandSender.exitAiSurround(new ResultCallback2<AckSimpleB>() {
            @Override
            public void onResult(CmdResult result, AckSimpleB info) {
                if (result.getSuccess()) {
                    AiSurroundPanel.this.stopSurroundSilently();
                }
            }
        });
    }

    /**
     * The toggle is deselected and the session stopped only after the command succeeds.
     */
    public void disableFollow() {
        this.commandSender.disableTargetTracking(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object info) {
                if (result.getSuccess()) {
                    AiSurroundPanel.this.targetToggle.setSelected(false);
                    AiSurroundPanel.this.activity.getSessionHelper().stop();
                }
            }
        });
    }

    /**
     * The session is started with false only after tracking is confirmed enabled.
     */
    public void enableFollow() {
        this.commandSender.enableTargetTracking(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object info) {
                if (result.getSuccess()) {
                    AiSurroundPanel.this.targetToggle.setSelected(true);
                    AiSurroundPanel.this.activity.getSessionHelper().start(false);
                }
            }
        });
    }

    /**
     * Required before any call that sends commands, including hideView, which sends a
     * tracking-disable command.
     */
    public void setCommandSender(FlightFacade sender) {
        this.commandSender = sender;
    }

    public void setSurroundCallback(LoadingListener listener) {
        this.surroundCallback = listener;
    }

    /**
     * speedView is bound in showView, so this needs the panel to have been shown first.
     */
    public void setSpeedLimit(int limit) {
        this.speedView.setSpeedRange(limit, maxSpeed, 1);
    }

    @Override
    public void setSending(boolean sending) {
    }

    @Override
    public void bindView(View view) {
    }
}
