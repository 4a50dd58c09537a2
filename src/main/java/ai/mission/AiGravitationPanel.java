/*
 * Drives the on-screen panel for a gravitation AI mode. showView inflates the layout, registers
 * the panel as the session's track listener and prepares the map; the GravitationState then
 * decides which buttons show and how location updates are handled. The next button slides in a
 * content view filled by a MainViewDelegate, and its TaskListener callbacks slide it back out; on
 * progress they switch the state to RUNNING. Commands go through the FlightFacade from
 * setController, and their asynchronous results move the state, redraw the gravitation overlay or
 * notify the SwitchListener, so setController and setCallback must both run before showView.
 */
package ai.mission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8AiTipWithCloseView;
import com.briritor.widget.X8ToastUtil;

import app.midaro.mission.DroneCommands;
import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.base2.SwitchListener;
import app.base2.SyncedOverlay;
import app.base2.TaskListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.map2.MapInitializer;
import app.model2.TrackController;
import app.model3.AckAiGetGravitationParam;
import app.model3.AutoFcSportState;
import view.delegates.MainViewDelegate;

/**
 * Execute panel for AI gravitation.
 *
 * It starts and exits gravitation mode and keeps the map in step with the aircraft state.
 */
public class AiGravitationPanel extends SyncedOverlay implements View.OnClickListener, ConfirmDialog.ConfirmDialogListener, TrackController.TrackListener {

    /**
     * IDLE waits for a start, RUNNING means a run is active, and RUNNING_DISCONNECT is entered
     * only from RUNNING when the window loses focus; a later successful point query returns it to
     * RUNNING.
     */
    public enum GravitationState {
        IDLE,
        RUNNING,
        RUNNING_DISCONNECT
    }

    private ImageView nextButton;
    private ImageView backButton;
    private SwitchListener callback;
    private ConfirmDialog exitDialog;
    private X8AiTipWithCloseView tipView;
    private MainViewDelegate gravitationHelper;
    /**
     * Off-screen translationX that the content slides in from and back out to; it is read from
     * MapInitializer.cacheMode only when a slide-in actually starts, so both animations use the
     * same value.
     */
    private int slideDistance;
    private final X8sMainActivity activity;
    private GravitationState state = GravitationState.IDLE;
    private FlightFacade controller;
    /**
     * Pairs the two slide animations: onNextClick animates in only when this is false, and
     * hideGravitationPanel animates out only when it is true, so repeated taps never stack
     * animations.
     */
    protected boolean contentShown;
    private View blankView;
    private View bottomBar;
    private View contentView2;
    private DroneCommands gravitationTarget;
    private ImageView surroundBg;
    /**
     * The last home coordinates seen while IDLE; both start at 0.0, so the first IDLE update with
     * any nonzero home position triggers a query.
     */
    private double lastLatitude;
    private double lastLongitude;
    /**
     * Filled only by a successful queryPoint; aimAtHome reads its horizontal distance, so
     * aimAtHome must not run before such a result arrives.
     */
    private AckAiGetGravitationParam lastPoint;
    /**
     * Handed to the delegate in onNextClick, so these callbacks fire only after the content panel
     * has been opened at least once.
     */
    private TaskListener gravitationListener = new TaskListener() {


        @Override
        public void onStart() {
            // Slides the content out with the next button and tip restored; the surround
            // background shows only when the map is full screen.
            hideGravitationPanel(true);
            if (!activity.getMainController().isMapFullScreen()) {
                surroundBg.setVisibility(View.GONE);
            } else {
                surroundBg.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgress() {
            // The run has progressed: slide out without the next button, mark RUNNING and reset
            // the switch listener. callback is used without a null check, so setCallback must
            // already have been called.
            hideGravitationPanel(false);
            if (!activity.getMainController().isMapFullScreen()) {
                surroundBg.setVisibility(View.GONE);
            } else {
                surroundBg.setVisibility(View.VISIBLE);
            }
            nextButton.setVisibility(View.GONE);
            state = GravitationState.RUNNING;
            tipView.setVisibility(View.GONE);
            callback.onReset();
        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * The passed state lets a panel be rebuilt straight into RUNNING, which showView then handles.
     */
    public AiGravitationPanel(X8sMainActivity activity, View rootView, GravitationState state) {
        super(rootView);
        this.activity = activity;
        this.state = state;
    }


    /**
     * Sends the exit command first, then reports the flag at once; the SwitchListener's onDisable
     * from exitGravitation arrives later and only if the exit succeeds.
     */
    private void notifyCallback(boolean b) {
        exitGravitation();
        if (callback != null) {
            callback.onCheckedChanged(b);
        }
    }

    private void onNextClick() {
        blankView.setVisibility(View.VISIBLE);
        contentView2.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        surroundBg.setVisibility(View.GONE);
        // The delegate is attached on every tap with the same content view and target; update then
        // wires the task listener and controller into it.
        gravitationHelper.attach(activity, contentView2, gravitationTarget);
        gravitationHelper.update(gravitationListener, controller);
        if (!contentShown) {
            contentShown = true;
            // Only read when the content was not already shown, so a slide-out in progress uses
            // the same distance it started with.
            slideDistance = MapInitializer.cacheMode;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentView2,
                    "translationX", slideDistance, 0).setDuration(300L);
            objectAnimator.start();
        }
    }


    // Slides the content out; the flag decides whether the next button and tip come back.
    private void hideGravitationPanel(boolean needShowButton) {
        if (contentShown) {
            contentShown = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView2,
                    "translationX", 0, slideDistance).setDuration(300L);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    contentView2.setVisibility(View.GONE);
                    blankView.setVisibility(View.GONE);
                    ((ViewGroup) contentView2).removeAllViews();
                    backButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    if (needShowButton) {
                        nextButton.setVisibility(View.VISIBLE);
                        tipView.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                        tipView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void aimAtPoint(AckAiGetGravitationParam info) {
        // Draws at the start point from the query result, rotating its nose heading by 90 degrees;
        // a nose heading of 0 is drawn at 90.
        activity.getMainController().getMapController().getAiOverlay().drawGravitation(info.getStartLat(), info.getStartLng(), info.getHorizontalDistance(), info.getStartNosePoint() + 90f);
    }

    private void aimAtHome() {
        // Unlike aimAtPoint, this takes position and heading from the aircraft's current flight
        // state and only the radius from lastPoint.
        activity.getMainController().getMapController().getAiOverlay().drawGravitation(DroneManager.getInstance().getFlightState().getLatitude(), DroneManager.getInstance().getFlightState().getLongitude(), lastPoint.getHorizontalDistance(), DroneManager.getInstance().getFlightState().getHeading() + 90f);
    }

    @Override
    public void initViews() {
        // contentView is set only by showView, so listeners are wired only after inflation.
        if (contentView == null) {
            return;
        }
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        blankView.setOnClickListener(this);
    }

    @Override
    public void setSending(boolean b) {

    }

    public void showExitDialog() {
        if (exitDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_gravitation_dialog_title);
            String msg = rootView.getContext().getString(R.string.x8_ai_fly_gravitation_dialog_tip);
            // Built once and reused on later calls; this panel receives its confirm and cancel
            // callbacks.
            exitDialog = new ConfirmDialog(rootView.getContext(), title, msg, this);
        }
        exitDialog.show();
    }

    @Override
    public void reset() {
    }

    @Override
    public void onMove(float rx, float nx, float y, float x, int i, int i0) {

    }

    @Override
    public void onFinish() {

    }

    /**
     * While IDLE, the point is re-queried when home latitude or longitude differs from the last
     * values. While disconnected, every update re-queries and re-aims.
     */
    public void onLocationChanged(AutoFcSportState info) {
        if (state == GravitationState.IDLE) {
            // Exact double comparison: any change in home latitude or longitude, however small,
            // re-queries, and an unchanged home does nothing.
            if (lastLongitude != info.getHomeLongitude() || lastLatitude != info.getHomeLatitude()) {
                lastLatitude = info.getHomeLatitude();
                lastLongitude = info.getHomeLongitude();
                queryPoint();
            }
        }
        // A separate check rather than an else: an IDLE query never changes the state itself, so
        // at most one branch acts per update.
        if (state == GravitationState.RUNNING_DISCONNECT) {
            queryAndAimPoint();
        }
    }

    public void setSpeedVisible(boolean visible) {
        if (contentView == null) {
            return;
        }
        // The surround background and the speed display are shown as opposites.
        surroundBg.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void hideView() {
        super.hideView();
        // Detaches from session tracking and removes the gravitation drawing, so a hidden panel no
        // longer receives track callbacks or leaves marks on the map.
        activity.getSessionHelper().clearTrackListener();
        activity.getMainController().getMapController().getAiOverlay().removeGravitation();
        activity.getMainController().getMapController().getAiOverlay().clearOverlay();
    }

    /**
     * Losing focus marks a running panel disconnected, and removes the panel from view.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            if (state == GravitationState.RUNNING) {
                // Only a RUNNING panel becomes disconnected; IDLE stays IDLE, and either way the
                // panel is hidden.
                state = GravitationState.RUNNING_DISCONNECT;
            }
            hideView();
        }
    }

    @Override
    public void showView() {
        // With attachToRoot true, inflate returns rootView itself, so contentView is the root and
        // the lookups below search the whole root.
        contentView = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.x8_ai_gravitation_layout, (ViewGroup) rootView, true);
        nextButton = (ImageView) contentView.findViewById(R.id.img_ai_gravitation_follow_next);
        backButton = (ImageView) contentView.findViewById(R.id.img_ai_gravitation_follow_back);
        tipView = (X8AiTipWithCloseView) contentView.findViewById(R.id.v_gravitation_content_tip);
        blankView = contentView.findViewById(R.id.x8_main_ai_gravitation_next_blank);
        contentView2 = contentView.findViewById(R.id.x8_main_ai_gravitation_next_content);
        bottomBar = contentView.findViewById(R.id.rl_flag_gravitation_bottom);
        surroundBg = (ImageView) contentView.findViewById(R.id.img_ai_gravitation_suround_bg);
        tipView.setTipText((rootView.getContext().getString(R.string.x8_ai_fly_gravitation_tip4)));
        // The next button stays disabled until onBegin enables it.
        nextButton.setEnabled(false);
        gravitationHelper = new MainViewDelegate();
        if (!activity.getMainController().isMapFullScreen()) {
            surroundBg.setVisibility(View.GONE);
        } else {
            surroundBg.setVisibility(View.VISIBLE);
        }
        // Map preparation happens before the track listener is registered, so track callbacks find
        // the overlay ready.
        activity.getMainController().getMapController().initGravitation();

        activity.getSessionHelper().setTrackListener(this);
        if (state == GravitationState.RUNNING) {
            nextButton.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            // Reopening a running panel relies on callback and controller already being set:
            // onReset is called unguarded and subscribePoint sends a query at once.
            callback.onReset();
            subscribePoint();
            activity.getSessionHelper().setAiRunning(true);
        } else if (state == GravitationState.IDLE) {
            nextButton.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            activity.getSessionHelper().setAiRunning(false);
        }

        // initViews needs the views looked up above, so it runs only after them and before the
        // base class shows the panel.
        initViews();
        super.showView();
    }

    @Override
    public void onBegin() {
        // Beginning enables the next button and sends the prepare-gravitation command through
        // cancelPending.
        nextButton.setEnabled(true);
        cancelPending();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_ai_gravitation_follow_next) {
            onNextClick();
        } else if (v.getId() == R.id.img_ai_gravitation_follow_back) {
            // Back while RUNNING asks for confirmation first; in any other state it exits
            // directly.
            if (state == GravitationState.RUNNING) {
                showExitDialog();
            } else {
                exitGravitation();
            }
        } else if (v.getId() == R.id.x8_main_ai_gravitation_next_blank) {
            // Tapping the blank area closes the content with the next button back, and forces the
            // surround background visible whatever the map size.
            hideGravitationPanel(true);
            surroundBg.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        // The confirm path sends exit, then on success sends finishGravitation through
        // startGravitation, but only if the state is still RUNNING when the reply arrives.
        controller.exitAiMode(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {
                if (cmdResult.getSuccess() && state == GravitationState.RUNNING) {
                    startGravitation();
                }
            }
        });
    }

    public void onModeChosen(int mode) {
        // Every branch sends exitAiMode exactly once: mode 1 does it inside notifyCallback(true),
        // and any other mode does it here before onEnable.
        if (mode != 1) {
            exitGravitation();
        }
        if (mode == 1) {
            notifyCallback(true);
        } else if (callback != null) {
            callback.onEnable();
        }
    }

    private void subscribePoint() {
        controller.getGravitationParams(new ResultCallback2<AckAiGetGravitationParam>() {
            @Override
            public void onResult(CmdResult result, AckAiGetGravitationParam data) {
                // Aims at the start point from the reply without storing it; a failed query leaves
                // the map unchanged.
                if (result.success) {
                    aimAtPoint(data);
                }
            }
        });
    }

    private void exitGravitation() {
        controller.exitAiMode(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {
                // Only a successful exit hides the view and resets to IDLE; on failure state and
                // view stay as they were.
                if (cmdResult.getSuccess()) {
                    hideView();
                    state = GravitationState.IDLE;
                    if (callback != null) {
                        callback.onDisable();
                    }
                }
            }
        });
    }

    private void startGravitation() {
        controller.finishGravitation(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                // Success resets to IDLE and failure shows the error text; either way
                // notifyCallback(false) follows, which sends one more exit command.
                if (result.success) {
                    state = GravitationState.IDLE;
                } else {
                    X8ToastUtil.showToast(AiGravitationPanel.this.contentView.getContext(), result.getErrDes(), Toast.LENGTH_SHORT);
                }
                notifyCallback(false);
            }
        });
    }


    private void queryPoint() {
        controller.getGravitationParams(new ResultCallback2<AckAiGetGravitationParam>() {
            @Override
            public void onResult(CmdResult result, AckAiGetGravitationParam data) {
                if (result.success) {
                    // Stored first because aimAtHome reads the distance from lastPoint.
                    lastPoint = data;
                    aimAtHome();
                }
            }
        });
    }


    private void queryAndAimPoint() {
        controller.getGravitationParams(new ResultCallback2<AckAiGetGravitationParam>() {
            @Override
            public void onResult(CmdResult result, AckAiGetGravitationParam data) {
                if (result.success) {
                    // A successful query ends the disconnected state, so later location updates
                    // stop re-querying.
                    state = GravitationState.RUNNING;
                    aimAtPoint(data);
                }
            }
        });
    }


    public void cancelPending() {
        // Sends the prepare-gravitation command; the reply is not acted on.
        controller.prepareGravitation(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {
                if (cmdResult.getSuccess()) {

                }
            }
        });
    }


    @Override
    public void bindView(View contentView) {
    }

    /**
     * The target is passed to the delegate on each next tap, so it must be set before the first
     * one.
     */
    public void setTarget(DroneCommands gravitationTarget) {
        this.gravitationTarget = gravitationTarget;
    }

    public void setController(FlightFacade controller) {
        this.controller = controller;
    }

    public void setCallback(SwitchListener mGravitationSwitchListener) {
        this.callback = mGravitationSwitchListener;
    }
}
