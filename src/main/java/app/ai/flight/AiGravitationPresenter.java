/*
 * Drives an AI gravitation flight overlay. It inflates its layout into the root view, wires the
 * next and back buttons and a slide-in panel, and keeps a three-value FlightState that decides
 * what showView, the back button and location updates do. Commands go through the FlightFacade
 * given to setMissionManager, and state or views change only inside each response callback, so
 * state moves asynchronously. Query results are drawn as a ring on the map's circle overlay,
 * centred on either the aircraft's live position or the returned start point. missionManager and
 * stateListener are dereferenced without null checks in several paths, so their setters are
 * expected to run before showView or any click.
 */
package app.ai.flight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8AiTipWithCloseView;
import com.briritor.widget.X8ToastUtil;

import app.midaro.mission.DroneCommands;
import app.midaro.mission.FlightFacade;
import app.midaro.mode.GravitationExecuteBridge;
import app.midaro.panel.AiTrackController;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.FlagActionCallback;
import app.flow.ToggleableView;
import app.flow.TripleActionCallback;
import app.map2.MapInitializer;
import app.model3.AckAiGetGravitationParam;
import app.model3.AutoFcSportState;

/**
 * Acts as its own click listener, dialog button listener and track-control listener. The track
 * listener is registered in showView and cleared in hideView, so track callbacks arrive only while
 * the overlay is shown.
 */
public class AiGravitationPresenter extends ToggleableView implements View.OnClickListener, DoubleButtonDialog.ButtonListener, AiTrackController.TrackControlListener {
    private FlightFacade missionManager;
    /**
     * Home coordinates from the last IDLE update that triggered a fetch. Both start at 0.0, so the
     * first update whose home position is not exactly (0, 0) triggers fetchTargetInfo.
     */
    private double lastLatitude;
    private double lastLongitude;
    /**
     * Created lazily on the first showConfirmDialog and reused afterwards.
     */
    private DoubleButtonDialog dialog;
    private ImageView ivToNext, ivBack;
    private X8AiTipWithCloseView gravitationTip;
    private final X8sMainActivity mainActivity;
    private DroneCommands droneCommands;
    private View nextBlankView, nextContentView;
    private FlagActionCallback stateListener;
    private GravitationExecuteBridge gravitationHelper;
    private ImageView ivSuroundBg;
    /**
     * Slide distance of the next panel. showPanel sets it and hidePanel reuses it to slide the
     * panel back out.
     */
    private int mNextWidth;
    private View flAiFlag;
    /**
     * Parameters from the last successful fetchTargetInfo. flyToAircraft reads the horizontal
     * distance from it right after it is stored.
     */
    private AckAiGetGravitationParam flightMode;

    private FlightState state = FlightState.IDLE;

    /**
     * Handed to gravitationHelper in showPanel. onAlpha closes the panel and restores the next
     * button and tip. onBeta closes the panel with them hidden, marks the flight RUNNING and calls
     * onStop on the state listener. onGamma does nothing.
     */
    private TripleActionCallback nextLister = new TripleActionCallback() {
        @Override
        public void onAlpha() {
            hidePanel(true);
            // The surround background shows only in fullscreen map/video mode, the same rule
            // showView applies.
            if (!mainActivity.getMapVideoController().isFullscreen())
                ivSuroundBg.setVisibility(View.GONE);
            else
                ivSuroundBg.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBeta() {
            hidePanel(false);
            if (!mainActivity.getMapVideoController().isFullscreen())
                ivSuroundBg.setVisibility(View.GONE);
            else
                ivSuroundBg.setVisibility(View.VISIBLE);
            ivToNext.setVisibility(View.GONE);
            // From here the back button asks for confirmation instead of cancelling directly.
            state = FlightState.RUNNING;
            gravitationTip.setVisibility(View.GONE);
            stateListener.onStop();

        }

        @Override
        public void onGamma() {
        }
    };

    /**
     * The initial state is passed in. A presenter created with RUNNING shows the running layout
     * and redraws the target ring on its first showView.
     */
    public AiGravitationPresenter(X8sMainActivity activity, View root, FlightState state) {
        super(root);
        this.mainActivity = activity;
        this.state = state;
    }

    /**
     * IDLE is the state before a start and after a successful stop or exit. RUNNING is set by the
     * panel's onBeta or by resumeFlight. RUNNING_DISCONNECT is set when the overlay becomes
     * invisible outside IDLE, and the next location update turns it back into RUNNING.
     */
    public enum FlightState {
        IDLE,
        RUNNING,
        RUNNING_DISCONNECT
    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {
        // Dialog confirm: finishFlightAttempt runs only after sendCode80 succeeds and only if the
        // state is still RUNNING by then. On failure nothing changes.
        missionManager.sendCode80(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object result) {
                if (cmdResult.isSuccess()) {
                    if (state == FlightState.RUNNING) {
                        finishFlightAttempt();
                    }
                }
            }
        });
    }

    /**
     * True while the next panel is slid in. It guards both animations so each runs once per open
     * and once per close.
     */
    protected boolean next_open = false;

    @Override
    public void onTrackBegin() {
        ivToNext.setEnabled(true);
        // Sends sendFormat98 each time a track begins. Its response changes no state.
        cancelCurrentTask();
    }

    @Override
    public void onTrackReset() {

    }

    @Override
    public void onTrackPrepare() {

    }

    @Override
    public void onTrackMoved(float mx, float my, float angle, float distance, int ex, int ey) {

    }

    @Override
    public void setTrackSuccess(boolean success) {

    }

    private void closePanel(boolean next) {
        // cancelFlight is asynchronous, so the listener hears onEnabled before the command's
        // response hides the view and resets the state.
        cancelFlight();
        if (stateListener != null) {
            stateListener.onEnabled(next);
        }
    }

    // Slides the next panel out; doNext decides whether the next button and tip come back
    private void hidePanel(final boolean doNext) {
        // Calls made while the panel is already closed do nothing.
        if (next_open) {
            next_open = false;
            // Slides from 0 to mNextWidth, the reverse of showPanel's animation.
            ObjectAnimator oa = ObjectAnimator.ofFloat(nextContentView, "translationX", 0, mNextWidth);
            oa.setDuration(300);
            oa.start();
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Views are hidden and the container's children are removed only after the 300
                    // ms slide ends, so the content stays visible while it moves. showPanel calls
                    // gravitationHelper.init on the container again each time it opens.
                    nextContentView.setVisibility(View.GONE);
                    nextBlankView.setVisibility(View.GONE);
                    ((ViewGroup) nextContentView).removeAllViews();
                    ivBack.setVisibility(View.VISIBLE);
                    flAiFlag.setVisibility(View.VISIBLE);
                    if (doNext) {
                        ivToNext.setVisibility(View.VISIBLE);
                        gravitationTip.setVisibility(View.VISIBLE);
                    } else {
                        ivToNext.setVisibility(View.GONE);
                        gravitationTip.setVisibility(View.GONE);
                    }

                }
            });
        }
    }

    private void showPanel() {
        nextBlankView.setVisibility(View.VISIBLE);
        nextContentView.setVisibility(View.VISIBLE);
        gravitationTip.setVisibility(View.GONE);
        flAiFlag.setVisibility(View.GONE);
        ivToNext.setVisibility(View.GONE);
        ivSuroundBg.setVisibility(View.GONE);
        // init and bindTarget run on every call, before the next_open check, so the helper is
        // bound again even when the panel is already open.
        gravitationHelper.init(mainActivity, nextContentView, droneCommands);
        gravitationHelper.bindTarget(nextLister, missionManager);

        if (!next_open) {
            next_open = true;
            // Read on each open from MapInitializer.cacheMode. hidePanel slides back out by the
            // same value.
            mNextWidth = MapInitializer.cacheMode;
            ObjectAnimator oa = ObjectAnimator.ofFloat(nextContentView, "translationX", mNextWidth, 0);
            oa.setDuration(300);
            oa.start();
        }
    }

    private void flyToTarget(AckAiGetGravitationParam param) {
        // Centres the ring on the returned start point, passing the start nose point plus 90 as
        // the last argument; for example, a nose point of 30 gives 120.
        mainActivity.getMapVideoController().getMapView().getCircleOverlay().drawRing(param.getStartLat(), param.getStartLng(), param.getHorizontalDistance(), param.getStartNosePoint() + 90);
    }

    private void flyToAircraft() {
        // Same ring, but centred on the aircraft's current position and heading plus 90, with the
        // radius taken from the stored parameters.
        mainActivity.getMapVideoController().getMapView().getCircleOverlay().drawRing(DroneManager.getInstance().getAircraftState().getLatitude(),
                DroneManager.getInstance().getAircraftState().getLongitude(),
                flightMode.getHorizontalDistance(), DroneManager.getInstance().getAircraftState().getHeading() + 90);
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public void initViews() {
        // overlayView is set only by showView, so listeners are attached only after inflation.
        // showView calls this after looking up the views.
        if (overlayView != null) {
            ivBack.setOnClickListener(this);
            ivToNext.setOnClickListener(this);
            nextBlankView.setOnClickListener(this);
        }
    }

    public void showConfirmDialog() {
        if (dialog == null) {
            // This presenter is the dialog's button listener, so the right button leads to
            // onRightClick.
            dialog = new DoubleButtonDialog(rootView.getContext(), rootView.getContext().getString(R.string.x8_ai_fly_gravitation_dialog_title),
                    rootView.getContext().getString(R.string.x8_ai_fly_gravitation_dialog_tip), this);
        }
        dialog.show();
    }

    public void onLocationUpdate(AutoFcSportState info) {
        // Parameters are refetched only while IDLE, and only when home latitude or home
        // longitude differs from the last values seen.
        if (state == FlightState.IDLE
                && (lastLatitude != info.getHomeLatitude()
                || lastLongitude != info.getHomeLongitude())
        ) {
            // The values are stored before the query is sent, so a failed query is not repeated
            // until the home position changes again.
            lastLatitude = info.getHomeLatitude();
            lastLongitude = info.getHomeLongitude();
            fetchTargetInfo();
        }
        // Checked after the IDLE block. While the state stays RUNNING_DISCONNECT, each update
        // sends another query until one succeeds and sets RUNNING.
        if (state == FlightState.RUNNING_DISCONNECT) {
            resumeFlight();
        }
    }

    public void setSurroundVisible(boolean visible) {
        if (overlayView == null) {
            return;
        }
        // The argument is inverted: true hides the background and false shows it.
        ivSuroundBg.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void hideView() {
        // Besides the base hide, detaches the track listener and clears and hides the map ring, so
        // no ring remains after a cancel or exit.
        super.hideView();
        mainActivity.getAiTrackController().setControlListener(null);
        mainActivity.getMapVideoController().getMapView().getCircleOverlay().clear();
        mainActivity.getMapVideoController().getMapView().getCircleOverlay().hide();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (!isVisible) {
            // This is set on a hide outside IDLE, so the next onLocationUpdate requests
            // parameters and, on success, switches to RUNNING.
            if (state != FlightState.IDLE) {
                state = FlightState.RUNNING_DISCONNECT;
            }
            hideView();
        }
    }

    @Override
    public void showView() {
        // The layout is inflated and attached to rootView on every showView, and all view fields
        // are looked up again from that new copy.
        overlayView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_gravitation_layout, (ViewGroup) rootView, true);
        ivToNext = overlayView.findViewById(R.id.img_ai_gravitation_follow_next);
        ivBack = overlayView.findViewById(R.id.img_ai_gravitation_follow_back);
        gravitationTip = overlayView.findViewById(R.id.v_gravitation_content_tip);
        nextBlankView = overlayView.findViewById(R.id.x8_main_ai_gravitation_next_blank);
        nextContentView = overlayView.findViewById(R.id.x8_main_ai_gravitation_next_content);
        flAiFlag = overlayView.findViewById(R.id.rl_flag_gravitation_bottom);
        ivSuroundBg = overlayView.findViewById(R.id.img_ai_gravitation_suround_bg);
        gravitationTip.setTipText(rootView.getContext().getString(R.string.x8_ai_fly_gravitation_tip4));
        // Stays disabled until onTrackBegin enables it.
        ivToNext.setEnabled(false);
        gravitationHelper = new GravitationExecuteBridge();
        if (!mainActivity.getMapVideoController().isFullscreen()) {
            ivSuroundBg.setVisibility(View.GONE);
        } else {
            ivSuroundBg.setVisibility(View.VISIBLE);
        }
        // Any earlier ring is cleared. In RUNNING, flyWhenTargetReady redraws it at the target
        // once the query returns; in other states it stays empty until a later query draws one.
        mainActivity.getMapVideoController().getMapView().getCircleOverlay().clear();
        mainActivity.getAiTrackController().setControlListener(this);
        // RUNNING_DISCONNECT matches neither branch, so the button and tip keep their layout
        // visibility and setRunning is not called.
        if (state == FlightState.RUNNING) {
            ivToNext.setVisibility(View.GONE);
            gravitationTip.setVisibility(View.GONE);
            stateListener.onStop();
            flyWhenTargetReady();
            mainActivity.getAiTrackController().setRunning(true);
        } else if (state == FlightState.IDLE) {
            ivToNext.setVisibility(View.VISIBLE);
            gravitationTip.setVisibility(View.VISIBLE);
            mainActivity.getAiTrackController().setRunning(false);
        }
        initViews();
        super.showView();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.img_ai_gravitation_follow_next) {
            showPanel();
        } else if (id == R.id.img_ai_gravitation_follow_back) {
            // While RUNNING, a stop needs confirmation through the dialog; otherwise cancelFlight
            // runs at once.
            if (state == FlightState.RUNNING) {
                showConfirmDialog();
            } else {
                cancelFlight();
            }
        } else if (id == R.id.x8_main_ai_gravitation_next_blank) {
            // Tapping the blank area beside the panel closes it and brings back the next button
            // and tip. The surround background is shown whether or not the view is fullscreen.
            hidePanel(true);
            ivSuroundBg.setVisibility(View.VISIBLE);
        }

    }

    public void handleAction(int action) {
        // One stop is sent: for action 1 by closePanel, before notifying the listener with
        // next=true.
        if (action != 1) {
            cancelFlight();
        }
        if (action == 1) {
            closePanel(true);
        } else {
            if (stateListener != null) {
                stateListener.onStart();
            }
        }
    }

    private void flyWhenTargetReady() {
        missionManager.sendQueryStatus(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object result) {
                // A failed query leaves the map without a ring, and this method does not retry.
                if (cmdResult.success) {
                    flyToTarget((AckAiGetGravitationParam) result);
                }
            }
        });
    }

    private void cancelFlight() {
        missionManager.sendCode80(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object result) {
                if (cmdResult.isSuccess()) {
                    // The view and state change only on success. On failure the overlay stays and
                    // the state is unchanged.
                    hideView();
                    state = FlightState.IDLE;
                    if (stateListener != null) {
                        stateListener.onPause();
                    }
                }
            }
        });
    }

    private void finishFlightAttempt() {
        missionManager.sendFormat97(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object result) {
                if (cmdResult.success) {
                    // Only success returns to IDLE here. On failure the error text is shown as a
                    // toast. closePanel runs either way, and its cancelFlight can still reset the
                    // state to IDLE if that command succeeds.
                    state = FlightState.IDLE;
                } else {
                    X8ToastUtil.showToast(overlayView.getContext(), cmdResult.getErrDes(), Toast.LENGTH_SHORT);
                }
                closePanel(false);
            }
        });
    }

    private void fetchTargetInfo() {
        missionManager.sendQueryStatus(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object result) {
                if (cmdResult.success) {
                    // Stored for flyToAircraft, which reads the horizontal distance from it.
                    AiGravitationPresenter.this.flightMode = (AckAiGetGravitationParam) result;
                    flyToAircraft();
                }
            }
        });
    }

    private void resumeFlight() {
        missionManager.sendQueryStatus(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object result) {
                if (cmdResult.success) {
                    // Success moves RUNNING_DISCONNECT back to RUNNING and redraws the target
                    // ring.
                    state = FlightState.RUNNING;
                    flyToTarget((AckAiGetGravitationParam) result);
                }
            }
        });
    }

    public void cancelCurrentTask() {
        missionManager.sendFormat98(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object result) {
                cmdResult.isSuccess();
            }
        });
    }

    /**
     * Stored and passed to gravitationHelper.init each time showPanel runs.
     */
    public void setGravitationConfig(DroneCommands config) {
        this.droneCommands = config;
    }

    public void setMissionManager(FlightFacade manager) {
        this.missionManager = manager;
    }

    public void setStateListener(FlagActionCallback listener) {
        this.stateListener = listener;
    }
}
