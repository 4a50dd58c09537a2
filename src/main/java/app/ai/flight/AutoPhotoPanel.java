/*
 * Drives the auto-photo overlay for one fly mode: showView inflates the layout and picks what to
 * show from the RunState given at construction, then visibility changes, clicks and tracking
 * callbacks move it between idle, running and stopped. A slide-in side panel hosts an
 * AutoPhotoExecuteBridge that gets the last gimbal pitch and, through actionListener, can close
 * the panel or take this panel as its callback. onHeadingLock starts the run and a 3-2-1-GO
 * countdown on a Handler. Every ending goes through hideView, which resets state and sends a
 * command, after which the TripleCallback listener is told the outcome.
 */
package app.ai.flight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.midaro.flymode.RunState;
import app.midaro.mode.AutoPhotoExecuteBridge;
import app.midaro.panel.AiTrackController;
import app.aircraft.DroneManager;
import app.aircraft.GimbalState;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.HeadingCallback;
import app.flow.ToggleableView;
import app.flow.TripleActionCallback;
import app.flow.TripleCallback;
import app.map2.MapInitializer;
import app.util.NumberFormatter;
import app.vehicle.VehicleMode;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8AiTipWithCloseView;
import com.briritor.host.HostLogBack;

public class AutoPhotoPanel extends ToggleableView implements View.OnClickListener, DoubleButtonDialog.ButtonListener, AiTrackController.TrackControlListener, HeadingCallback {
    private ImageView followNextButton, followBackButton;
    private View flagSmall;
    private X8sMainActivity activity;
    private View nextContent;
    private View nextBlank;
    private DoubleButtonDialog exitDialog;
    /**
     * Slide distance for the side panel; it is read again from MapInitializer.cacheMode each time
     * the panel opens.
     */
    protected int panelWidth = MapInitializer.cacheMode;
    /**
     * True from showView until hideView; onVisibilityChanged and updateHeading do nothing while it
     * is false.
     */
    protected boolean attached;
    /**
     * Whether the side panel is slid in; it guards both animations so each runs only on a real
     * open or close.
     */
    private boolean panelOpen;
    private AutoPhotoExecuteBridge photoController;
    private TripleCallback listener;
    private ImageView autoPhotoBg;
    private TextView cloudText;
    /**
     * Raw gimbal pitch from the last updateHeading, passed unscaled to the controller when the
     * panel opens.
     */
    private int heading;
    private X8AiTipWithCloseView tipView;
    private View angleView;
    private TextView timeText;
    private CountdownHandler countdownHandler = new CountdownHandler();
    /**
     * Value shown by CountdownHandler: 3, 2 and 1 show as numbers, 0 shows GO and -1 ends the
     * countdown.
     */
    private int countdown = 3;
    private TextView p2pTip;
    private RunState state;
    private int mode;
    /**
     * Toggle for sendSelfieCommand: 0 means the next idle call sends, 1 means it only resets to 0.
     */
    private int selfieSent = 0;

    AutoPhotoPanel(X8sMainActivity activity, View rootView, RunState state, int flyMode) {
        super(rootView);
        this.activity = activity;
        this.state = state;
        this.mode = flyMode;
    }

    // Sends the selfie mode command on every other call while idle
    private void sendSelfieCommand() {
        if (this.state == RunState.IDLE) {
            if (selfieSent == 0) {
                selfieSent = 1;
                // The result is ignored, so the toggle has already flipped whether or not the
                // command succeeds.
                activity.getFlightFacade().sendLevelCommand(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult cmdResult, Object o) {
                    }
                }, VehicleMode.VCM_SELFIE.ordinal());
            } else {
                selfieSent = 0;
            }
        }
    }

    /**
     * Hides the overlay first, which resets state and sends the power command, then tells the
     * listener the flow ended.
     */
    private void cancelFlight() {
        hideView();
        if (this.listener != null) {
            this.listener.onLastEvent();
        }
    }

    private void hideSideButtons() {
        this.followNextButton.setVisibility(View.GONE);
        this.followBackButton.setVisibility(View.GONE);
        this.flagSmall.setVisibility(View.GONE);
    }

    /**
     * Slides the side panel out and restores the back and flag buttons once the slide ends;
     * calling it while closed only hides the blank area.
     */
    private void hidePanel(final boolean showNextButton) {
        this.nextBlank.setVisibility(View.GONE);
        if (this.panelOpen) {
            this.panelOpen = false;
            // Moves from 0 to panelWidth, the same distance showPanel brought the panel in from.
            ObjectAnimator translationX = ObjectAnimator.ofFloat(this.nextContent, "translationX", 0f, panelWidth);
            translationX.setDuration(300L);
            translationX.start();
            translationX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    nextContent.setVisibility(View.GONE);
                    ((ViewGroup) nextContent).removeAllViews();
                    followBackButton.setVisibility(View.VISIBLE);
                    flagSmall.setVisibility(View.VISIBLE);
                    // showNextButton decides whether the next button comes back. A heading lock
                    // passes false, so a running flight keeps it hidden.
                    if (showNextButton) {
                        followNextButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Ends as a failure: the listener hears onLastEvent from cancelFlight first, then
     * onFlag(false).
     */
    private void finishPanel() {
        cancelFlight();
        if (this.listener != null) {
            this.listener.onFlag(false);
        }
    }

    /**
     * Same order as finishPanel, with the given success passed to onFlag.
     */
    private void finishWithResult(boolean success) {
        cancelFlight();
        if (this.listener != null) {
            this.listener.onFlag(success);
        }
    }

    /**
     * Opens the side panel; the side buttons stay hidden while it is open and come back only when
     * hidePanel's slide finishes.
     */
    private void showPanel() {
        this.nextContent.setVisibility(View.VISIBLE);
        this.nextBlank.setVisibility(View.VISIBLE);
        hideSideButtons();
        // The controller is set up again on each open, with the mode and the raw pitch kept by the
        // last updateHeading.
        this.photoController.init(this.activity, this.nextContent, this.mode, this.heading);
        this.photoController.bindTarget(actionListener, this.activity.getFlightFacade(), this);
        this.photoController.release();
        if (!this.panelOpen) {
            // Width is read before animating so the current cacheMode value sets both this start
            // offset and the later closing distance.
            this.panelWidth = MapInitializer.cacheMode;
            this.panelOpen = true;
            ObjectAnimator translationX = ObjectAnimator.ofFloat(this.nextContent, "translationX", (float) this.panelWidth, 0f);
            translationX.setDuration(300);
            translationX.start();
        }
    }

    private void updateHeading() {
        GimbalState gimbalState = DroneManager.getInstance().getGimbalState();
        if (gimbalState == null) {
            return;
        }
        // Skipped until showView has inflated the layout, since cloudText is only looked up there.
        if (this.overlayView != null && this.attached) {
            // The raw pitch is kept in heading and divided by 100 for display, so a raw 1250
            // becomes 12.5 before the degree sign is added.
            double pitchAngle = this.heading = gimbalState.getPitchAngle();
            this.cloudText.setText(NumberFormatter.format(pitchAngle / 100.0, 1) + "°");
        }
    }

    /**
     * Failed exit attempts in a row; a success resets it to 0.
     */
    private int stopRetries = 0;

    // Retries the exit command up to three times on failure
    private void stopAutoPhoto() {
        // STOP is set before the reply arrives, so the state is no longer RUNNING while the
        // command is pending.
        this.state = RunState.STOP;
        this.activity.getFlightFacade().sendCode80(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object obj) {
                if (cmdResult.getSuccess()) {
                    stopRetries = 0;
                    // On success exitAutoPhoto reports the run to the listener as a failure
                    // through finishWithResult(false).
                    exitAutoPhoto();
                } else {
                    HostLogBack.getInstance().writeLog("stopAutoPhoto exiteCmdCount:" + stopRetries);
                    stopRetries++;
                    // Counting after each failure allows retries at counts 1, 2 and 3, so at most
                    // four sends; at the fourth failure the count is 4 and retrying stops.
                    if (stopRetries <= 3) {
                        stopAutoPhoto();
                    }
                }
            }
        });
    }

    @Override
    public void onLeftClick() {
    }

    /**
     * Confirm button of the exit dialog: a running flight first gets the exit command and waits
     * for its reply; otherwise the panel closes at once.
     */
    @Override
    public void onRightClick() {
        if (this.state == RunState.RUNNING) {
            this.stopAutoPhoto();
        } else {
            exitAutoPhoto();
        }
    }

    @Override
    public void onTrackPrepare() {
    }

    /**
     * When tracking begins the mode command is sent and its result ignored.
     */
    @Override
    public void onTrackBegin() {
        resetPhotoCommand();
    }

    @Override
    public void onTrackMoved(float pitch, float yaw, float trackX, float trackY, int minX, int minY) {
    }

    @Override
    public void onTrackReset() {
    }

    /**
     * Acts only when idle in mode 0; the background shows when the argument is false and hides
     * when it is true.
     */
    public void setBgVisible(boolean visible) {
        if (this.state == RunState.IDLE && this.mode == 0) {
            if (!visible) {
                this.autoPhotoBg.setVisibility(View.VISIBLE);
            } else {
                this.autoPhotoBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only wires clicks, so it must run after showView has looked the views up.
     */
    @Override
    public void initViews() {
        if (overlayView != null) {
            this.followNextButton.setOnClickListener(this);
            this.followBackButton.setOnClickListener(this);
            this.nextBlank.setOnClickListener(this);
        }
    }

    /**
     * A lock starts the run: the panel closes without bringing the next button back, the idle
     * hints hide and the countdown begins.
     */
    @Override
    public void onHeadingLock(boolean angleLocked) {
        if (angleLocked) {
            this.hidePanel(false);
            this.autoPhotoBg.setVisibility(View.GONE);
            this.angleView.setVisibility(View.GONE);
            this.tipView.setVisibility(View.GONE);
            this.state = RunState.RUNNING;
            // listener is used without a null check, so setListener must be called before a lock
            // arrives.
            this.listener.onFirstEvent();
            // The message is queued rather than handled here, so when the lock arrives on the
            // handler's thread countdown is already 3 when the first one runs.
            this.countdownHandler.sendEmptyMessage(1);
            this.countdown = 3;
            this.timeText.setVisibility(View.VISIBLE);
        } else {
            this.hidePanel(true);
        }
    }

    /**
     * Runs the countdown one message per second on the looper of the thread that built the panel.
     * Each message 1 shows the current value and schedules the next: 3 at 0 s, 2 at 1 s, 1 at 2 s,
     * GO at 3 s, and the text hides at 4 s when the value is -1.
     */
    @SuppressLint("HandlerLeak")
    private class CountdownHandler extends Handler {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                if (AutoPhotoPanel.this.countdown >= 0) {
                    if (AutoPhotoPanel.this.countdown != 0) {
                        AutoPhotoPanel.this.timeText.setText(AutoPhotoPanel.this.countdown-- + "");
                    } else {
                        AutoPhotoPanel.this.countdown--;
                        AutoPhotoPanel.this.timeText.setText("GO");
                    }
                    this.sendEmptyMessageDelayed(1, 1000);
                } else {
                    AutoPhotoPanel.this.timeText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Tears down in a fixed order: tracking callbacks stop, state returns to IDLE, pending
     * countdown messages are dropped so none touch the hidden view, then the power command goes
     * out.
     */
    @Override
    public void hideView() {
        this.attached = false;
        activity.getAiTrackController().setControlListener(null);
        this.state = RunState.IDLE;
        this.countdownHandler.removeMessages(0);
        this.countdownHandler.removeMessages(1);
        cancelPhotoCommand();
        super.hideView();
    }

    /**
     * Hidden means the run ends as a failure; shown refreshes the pitch and may send the selfie
     * command.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (this.attached) {
            if (!visible) {
                this.finishPanel();
            } else {
                this.updateHeading();
                this.sendSelfieCommand();
            }
        }
    }

    /**
     * The layout depends on state: IDLE keeps the next button disabled until
     * setTrackSuccess(true), RUNNING skips the hints and tells the listener the run is on, and any
     * other state sets neither.
     */
    @Override
    public void showView() {
        this.attached = true;
        this.overlayView = LayoutInflater.from(this.rootView.getContext()).inflate(R.layout.x8s21_ai_auto_photo_layout, (ViewGroup) this.rootView, true);
        this.p2pTip = this.overlayView.findViewById(R.id.img_ai_p2p_tip);
        this.flagSmall = this.overlayView.findViewById(R.id.rl_flag_small);
        this.flagSmall.setOnClickListener(this);
        this.followNextButton = this.overlayView.findViewById(R.id.img_ai_follow_next);
        this.followBackButton = this.overlayView.findViewById(R.id.img_ai_follow_back);
        this.tipView = this.overlayView.findViewById(R.id.v_content_tip);
        this.autoPhotoBg = this.overlayView.findViewById(R.id.img_ai_auto_photo_bg);
        this.angleView = this.overlayView.findViewById(R.id.rl_angle);
        this.cloudText = this.overlayView.findViewById(R.id.tv_cloud);
        this.timeText = this.overlayView.findViewById(R.id.img_ai_time);
        // These two are looked up from the root view, not the inflated overlay, so the root layout
        // must contain them.
        this.nextContent = this.rootView.findViewById(R.id.x8_main_ai_auto_photo_next_content);
        this.nextBlank = this.rootView.findViewById(R.id.x8_main_ai_auto_photo_next_blank);
        // A new bridge is made on each show, so nothing set on the previous one carries over.
        this.photoController = new AutoPhotoExecuteBridge();
        if (this.state == RunState.IDLE) {
            this.followNextButton.setEnabled(false);
            String tipText = "";
            // Both branches use the same tip text. Only mode 0 shows the background, and only
            // while the video is the large view.
            if (this.mode == 0) {
                String string = this.rootView.getContext().getString(R.string.x8_ai_auto_photo_tip5);
                if (activity.getMapVideoController().isFullscreen()) {
                    this.autoPhotoBg.setVisibility(View.VISIBLE);
                } else {
                    this.autoPhotoBg.setVisibility(View.GONE);
                }
                tipText = string;
            } else {
                tipText = this.rootView.getContext().getString(R.string.x8_ai_auto_photo_tip5);
                this.autoPhotoBg.setVisibility(View.GONE);
            }
            this.tipView.setTipText(tipText);
            this.activity.getAiTrackController().setRunning(false);
        } else if (this.state == RunState.RUNNING) {
            this.followNextButton.setVisibility(View.GONE);
            this.autoPhotoBg.setVisibility(View.GONE);
            this.angleView.setVisibility(View.GONE);
            this.tipView.setVisibility(View.GONE);
            if (this.listener != null) {
                this.listener.onFirstEvent();
            }
            this.activity.getAiTrackController().setRunning(true);
        }
        // Registered after the views are found so tracking callbacks can use them; hideView clears
        // it.
        this.activity.getAiTrackController().setControlListener(this);
        initViews();
        super.showView();
    }

    /**
     * The dialog is built once and reused; its right button leads to onRightClick.
     */
    public void showExitDialog() {
        if (this.exitDialog == null) {
            String title = this.rootView.getContext().getString(R.string.x8_ai_fly_auto_photo);
            String message = this.rootView.getContext().getString(R.string.x8_ai_auto_photo_exite);
            this.exitDialog = new DoubleButtonDialog(this.rootView.getContext(), title, message, this);
        }
        this.exitDialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_ai_follow_back) {
            // A running flight needs confirmation; otherwise the overlay closes at once and the
            // listener gets onLastEvent without onFlag.
            if (this.state == RunState.RUNNING) {
                this.showExitDialog();
            } else {
                this.hideView();
                this.listener.onLastEvent();
            }
        } else if (id == R.id.img_ai_follow_next) {
            this.showPanel();
        } else if (id == R.id.x8_main_ai_auto_photo_next_blank) {
            // Tapping outside the open panel closes it and brings the next button back.
            this.hidePanel(true);
        } else if (id == R.id.rl_flag_small) {
            if (p2pTip.getVisibility() == View.VISIBLE) {
                p2pTip.setVisibility(View.GONE);
            } else {
                p2pTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sent from hideView each time the overlay closes; the result is ignored.
     */
    private void cancelPhotoCommand() {
        activity.getFlightFacade().sendPowerCommand(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
            }
        });
    }

    private void resetPhotoCommand() {
        activity.getFlightFacade().sendModeK(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
            }
        });
    }

    public void exitAutoPhoto() {
        finishWithResult(false);
    }

    /**
     * Only mode 1 counts as success; any other value ends the flow as a failure.
     */
    public void applyMode(int mode) {
        finishWithResult(mode == 1);
    }

    /**
     * Only a success enables the next button; false leaves it as it is.
     */
    @Override
    public void setTrackSuccess(boolean success) {
        if (success) {
            this.followNextButton.setEnabled(true);
        }
    }

    public void setListener(TripleCallback listener) {
        this.listener = listener;
    }

    /**
     * Handed to the controller in showPanel: onAlpha closes the panel with the next button back,
     * and onBeta gives this panel to the controller as its callback.
     */
    private TripleActionCallback actionListener = new TripleActionCallback() {
        @Override
        public void onAlpha() {
            AutoPhotoPanel.this.hidePanel(true);
        }

        @Override
        public void onBeta() {
            AutoPhotoPanel.this.photoController.setCallback(AutoPhotoPanel.this);
        }

        @Override
        public void onGamma() {
        }
    };

    @Override
    public void bindView(View view) {
    }
}
