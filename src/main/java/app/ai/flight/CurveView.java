/*
 * Runs the on-screen panel for a follow AI mode with three modes numbered 0, 1 and 2, each mapped
 * to a title, small image and tip text. showView inflates the layout, binds the views and
 * registers the panel as control listener of the activity's AiTrackController, whose callbacks
 * then place, enable and hide the go button beside the tracked box. The DetectionPhase moves from
 * IDLE to OEPNVIEW on show and to RUNNING when a start query succeeds; while running, becoming
 * visible loads mode and speed from the aircraft. Commands go through the activity's FlightFacade,
 * and each hide reports a done message through the NamedFlagCallback.
 */
package app.ai.flight;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.ConfirmDialog;
import com.briritor.app.x8s21.widget.X8AiFollowModeItemView;
import com.briritor.app.x8s21.widget.X8AiTipWithCloseView;
import com.briritor.app.x8s21.widget.X8FollowSpeedContainerView;
import com.briritor.host.HostLogBack;
import com.briritor.kernel.percent.PercentRelativeLayout;

import app.flow.NamedFlagCallback;
import app.flow.ToggleableView;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.map2.MapInitializer;
import app.midaro.panel.AiTrackController;
import app.model3.AckByteValue;
import app.model3.AckShortValue;
import app.midaro.flymode.DetectionPhase;
import app.vehicle.VehicleMode;

/**
 * Execute panel for AI follow (the follow run-time panel FlightTaskManager builds).
 *
 * It shows the selected follow mode, starts following, sends mode and speed updates, and confirms exit.
 */
public class CurveView  extends ToggleableView implements View.OnClickListener ,
        AiTrackController.TrackControlListener, ConfirmDialog.ConfirmDialogListener,
        X8AiFollowModeItemView.FollowModeListener,
        X8FollowSpeedContainerView.OnSendSpeedListener {
    /**
     * Set by onTrackBegin and cleared by onTrackReset; setTrackSuccess only shows the go button while this is true.
     */
    private boolean visible;
    private ImageView flagSmallImage;
    private DetectionPhase state;
    private View flagSmallRoot;
    private ImageView goButton;
    private ImageView backButton;
    private TextView titleText;
    /**
     * Size of the go button, measured on the first placement; 0 means not yet measured.
     */
    private int flagHeight;
    private int flagWidth;
    /**
     * Once true, onTrackMoved stops placing the go button and onTrackPrepare may hide it.
     */
    private boolean followRunning = false;
    /**
     * Set by onModeSelected just before it calls setMode and cleared inside setMode, so every
     * other setMode call takes the start-follow path.
     */
    private boolean modeSelected;
    /**
     * Together with speedLoaded, gates showing the speed view while running; the IDLE path of
     * showView sets it because followMode came from the constructor.
     */
    private boolean modeLoaded;
    private boolean speedLoaded;
    private ConfirmDialog exitDialog;
    /**
     * Expected to be 0, 1 or 2; other values leave titles, tips and done messages empty.
     */
    private int followMode;
    /**
     * Flips between 0 and 1 on each toggleFollowMode call outside RUNNING; the level command goes
     * out only on the 0 to 1 step.
     */
    private int ctrlState = 0;
    private NamedFlagCallback callback;
    private X8AiFollowModeItemView modeItemView;
    private X8FollowSpeedContainerView speedView;
    private X8AiTipWithCloseView tipView;
    private X8sMainActivity activity;

    /**
     * Set true in showView and not cleared here; guards the methods that touch views that exist
     * only after inflation.
     */
    private boolean contentReady;

    public CurveView(X8sMainActivity activity, View rootView, DetectionPhase state, int followMode) {
        super(rootView);
        this.state = state;
        this.followMode = followMode;
        this.activity = activity;
    }

    /**
     * An unknown mode leaves an empty title and passes resource 0, which clears the small image's
     * background.
     */
    private void updateModeView() {
        String title = "";
        int resId = 0;
        switch (followMode) {
            case 0:
                title = getStringById(R.string.x8_ai_fly_follow_normal);
                resId = R.drawable.x8_img_ai_follow_normal1_small;
                break;
            case 1:
                title = getStringById(R.string.x8_ai_fly_follow_parallel);
                resId = R.drawable.x8_img_ai_follow_parallel1_small;
                break;
            case 2:
                title = getStringById(R.string.x8_ai_fly_follow_lockup);
                resId = R.drawable.x8_img_ai_follow_lockup1_small;
                break;
        }
        modeItemView.selectMode(followMode);
        titleText.setText(title);
        flagSmallImage.setBackgroundResource(resId);
    }


    /**
     * Hides first, then tells the listener, so the listener sees the panel already gone.
     */
    private void hideAndNotifyLoaded() {
        hideView();
        if (callback != null) {
            callback.onPrepare();
        }
    }

    @Override
    public void onModeSelected(int mode) {
        Log.e("Jdoe_aifollow", "onModeSelect success  "  + mode);
        modeSelected = true;
        setMode(mode);
    }

    /**
     * A user-picked mode (modeSelected set) is applied locally, with the speed view only for mode
     * 2; any other call starts the follow. The mode is sent in either case, so the start query and
     * the mode command go out together.
     */
    public void setMode(int mode) {
        if (modeSelected){
            followMode = mode;
            modeSelected = false;
            updateModeView();
            if (mode != 2) {
                speedView.setVisibility(View.GONE);
            } else{
                speedView.setVisibility(View.VISIBLE);
            }
        } else {
            requestStartFollow();
        }

        activity.getFlightFacade().sendOptionInt(mode, new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {
                if (cmdResult.getSuccess()){

                }
            }
        });
    }

    @Override
    public void initViews() {
        // overlayView is set only in showView, so buttons are wired only after inflation.
        if (overlayView != null) {
            goButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
        }
    }


    public void showExitDialog() {
        String msg = getStringById(R.string.x8_ai_fly_follow_exit_msg);
        String mode = "";
        switch (followMode) {
            case 0:
                mode = getStringById(R.string.x8_ai_fly_follow_normal);
                break;
            case 1:
                mode = getStringById(R.string.x8_ai_fly_follow_parallel);
                break;
            case 2:
                mode = getStringById(R.string.x8_ai_fly_follow_lockup);
                break;
        }

        // A new dialog is built on every call, titled with the current mode's name; this panel
        // receives its confirm and cancel callbacks.
        exitDialog = new ConfirmDialog(rootView.getContext(), mode, msg, this);
        exitDialog.show();
    }



    public void release() {
        // speedView exists only after showView, hence the guard.
        if (!contentReady){
            return;
        }

        speedView.refreshSpeed();
    }

    @Override
    public void setTrackSuccess(boolean b) {
        // The go button shows only before following starts and while a box is active; b decides
        // whether it can be pressed. INVISIBLE keeps its layout space.
        if (state != DetectionPhase.RUNNING && visible) {
            if (b) {
                goButton.setEnabled(true);
            } else {
                goButton.setEnabled(false);
            }
            goButton.setVisibility(View.VISIBLE);
        } else {
            goButton.setVisibility(View.INVISIBLE);
        }
    }

    public void toggleFollowMode() {
        // Ignored while RUNNING. Alternate calls send the follow level command (the VCM_FOLLOW
        // ordinal) or merely reset the flag.
        if (state != DetectionPhase.RUNNING) {
            if (0 == ctrlState) {
                ctrlState = 1;
                activity.getFlightFacade().sendLevelCommand(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult cmdResult, Object data) {

                    }
                }, VehicleMode.VCM_FOLLOW.ordinal());
            } else {
                ctrlState = 0;
            }
        }
    }

    @Override
    public void hideView() {
        super.hideView();
        // Dropping the listener stops track callbacks, and resetting to IDLE makes the next
        // showView take the fresh-start branch.
        activity.getAiTrackController().setControlListener(null);
        state = DetectionPhase.IDLE;
    }

    @Override
    public void onVisibilityChanged(boolean b) {
        // Hiding reports completion. Showing while RUNNING loads the mode if needed and shows the
        // speed view only once both values are loaded and the mode is 2; showing in any other
        // state toggles follow mode. The speed is queried on each show until a load succeeds.
        if (!contentReady) {
            return;
        } else {
            if (!b) {
                notifyFollowComplete();
            } else {
                if (state == DetectionPhase.RUNNING) {
                    if (!modeLoaded) {
                        loadMode();
                    } else {
                        if (modeItemView.getVisibility() != View.VISIBLE) {
                            modeItemView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (speedLoaded && modeLoaded) {
                        if (followMode == 2) {
                            if (speedView.getVisibility() != View.VISIBLE) {
                                speedView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } else {
                    toggleFollowMode();
                }
                if (!speedLoaded) {
                    loadSpeed();
                }
            }
        }
    }

    @Override
    public void showView() {
        contentReady = true;
        // With attachToRoot true, inflate returns rootView itself, so overlayView is the root and
        // the lookups search the whole root.
        overlayView = LayoutInflater.from(rootView.getContext()).inflate(
                        R.layout.x8_ai_follow_excute_layout, (ViewGroup) rootView,
                        true);
        flagSmallImage = (ImageView) overlayView.findViewById(R.id.img_ai_flag_small);
        flagSmallRoot = overlayView.findViewById(R.id.rl_flag_small);
        flagSmallRoot.setOnClickListener(this);
        bindViews(overlayView);
        initViews();

        // A fresh panel hides the mode and speed views, shows the constructor's mode and moves to
        // OEPNVIEW.
        if (state == DetectionPhase.IDLE) {
            modeItemView.setVisibility(View.GONE);
            speedView.setVisibility(View.GONE);
            modeItemView.selectMode(followMode);
            updateModeView();
            state = DetectionPhase.OEPNVIEW;
            modeLoaded = true;
            activity.getAiTrackController().setRunning(false);
        } else if (state == DetectionPhase.RUNNING) {
            // The unguarded callback means setListener must run before showing a running panel.
            callback.onFinish();
            followRunning = true;
            activity.getAiTrackController().setRunning(true);
        }

        activity.getAiTrackController().setControlListener(this);
        super.showView();
    }

    @Override
    public void onTrackReset() {
        // Clearing visible makes later setTrackSuccess calls keep the go button hidden.
        visible = false;
        goButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Places the go button next to the tracked box, or hides it when the box is cleared.
     */
    @Override
    public void onTrackMoved(float rx, float nx, float y, float x, int parentWidth, int parentHeight) {
        // rx and nx are the box's horizontal edges and y and x its vertical ones. Placement stops
        // while following or when the box is 5 px wide or narrower; all four at 0 means the box
        // was cleared, for example rx=nx=y=x=0 hides the button.
        if (followRunning || nx - rx <= 5) {
            if (rx == nx && y == x && y == nx && nx == 0) {
                goButton.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if (flagWidth == 0) {
            // If the button has not been laid out yet, this reads 0 and the measurement is retried
            // on the next move.
            flagWidth = goButton.getWidth();
            flagHeight = goButton.getHeight();
        }

        // Built from the button's current params so its existing rules stay; only the margins
        // change below.
        RelativeLayout.LayoutParams params = new PercentRelativeLayout.PercentRelativeLayoutParams(goButton.getLayoutParams());
        int x0, y0;
        // set when the button has to sit inside the box at its left edge
        boolean insideBox = false;

        // The button goes left of the box if there is room, else right of it if it fits the
        // parent. Failing both, it sits at the box's left edge inside it, flagged by insideBox.
        if (flagWidth <= rx) {
            x0 = (int) (rx - flagWidth);
        } else if (Math.ceil(nx) + flagWidth <= parentWidth) {
            // Example: rx=30, nx=200.4, flagWidth=60, parentWidth=1000; 60 > 30 so the left side
            // fails, and ceil(200.4)+60=261 fits, so x0=201.
            x0 = (int) Math.ceil(nx);
        } else {
            x0 = (int) Math.ceil(rx);
            insideBox = true;
        }

        // The button is clamped to the top or bottom of the parent, or else centred on the box
        // vertically. Example: y=100, x=300, flagHeight=40 gives (300-100)/2 + 100 - 20 = 180.
        // With insideBox set, it aligns to x instead: 300-40 = 260.
        if (x <= flagHeight) {
            y0 = 0;
        } else if (Math.ceil(y) + flagHeight >= parentHeight) {
            y0 = parentHeight - flagHeight;
        } else {
            y0 = (int) (insideBox ? x - flagHeight : (x - y) / 2 + y - flagHeight / 2.0F);
        }

        // Only the left and top margins are set, giving the button's offset within its parent.
        params.setMargins(x0, y0, 0, 0);
        goButton.setLayoutParams(params);
    }

    @Override
    public void onTrackPrepare() {
        if (!contentReady){
            return;
        }

        // Once following runs, a prepare event hides a still-visible go button.
        if (visible && followRunning && goButton.getVisibility() == View.VISIBLE) {
            goButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Marks the box as active before sending the prepare command, so setTrackSuccess can show the go
     * button.
     */
    @Override
    public void onTrackBegin() {
        visible = true;
        sendPrepareCommand();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.img_ai_follow_go) {
            // modeSelected is always clear here, so resending the mode takes setMode's
            // start-follow path.
            resendMode();
        } else if (id == R.id.img_ai_follow_back) {
            showExitDialog();
        } else if (id == R.id.rl_flag_small) {
            // The small flag toggles the title between shown and gone.
            if (titleText.getVisibility() == View.VISIBLE) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        sendExitCommand();
    }

    public void onCurveExit(int followed){
        // A value of 1 is reported as followed; the stop command is sent after the panel is
        // already hidden.
        notifyFollowFinished(followed == 1);
        sendStopCommand();
    }


    public void bindViews(View overlayView) {
        goButton = (ImageView) overlayView.findViewById(R.id.img_ai_follow_go);
        backButton = (ImageView) overlayView.findViewById(R.id.img_ai_follow_back);
        titleText = (TextView) overlayView.findViewById(R.id.tv_title);
        modeItemView = (X8AiFollowModeItemView) overlayView.findViewById(R.id.v_mode_item);
        speedView = (X8FollowSpeedContainerView) overlayView.findViewById(R.id.v_lock_mode_speed);
        tipView = (X8AiTipWithCloseView) overlayView.findViewById(R.id.v_content_tip);
        // The tip is always shown on bind, with text chosen by mode; other modes keep the layout's
        // text.
        tipView.setVisibility(View.VISIBLE);
        if (followMode == 0) {
            tipView.setTipText(getStringById(R.string.x8_ai_fly_follow_normal_tip));
        } else if (followMode == 1) {
            tipView.setTipText(getStringById(R.string.x8_ai_fly_follow_parallel_tip));
        } else if (followMode == 2) {
            tipView.setTipText(getStringById(R.string.x8_ai_fly_follow_lockup_tip));
        }
        modeItemView.setListener(this);
        speedView.setOnSendSpeedListener(this);
    }


    @Override
    public void onSendSpeed(int speed) {
        // The chosen speed is sent straight to the aircraft through sendModeCommand.
        sendModeCommand(speed);
    }


    public void requestStartFollow() {
        activity.getFlightFacade().sendPresenterQuery(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {
                if (cmdResult.getSuccess()) {
                    // On success the panel reports start, hides the tip and enters RUNNING;
                    // followRunning then stops go-button placement in onTrackMoved. callback is
                    // used without a null check.
                    callback.onFinish();
                    tipView.setVisibility(View.GONE);
                    state = DetectionPhase.RUNNING;
                    MapInitializer.useDefaultSettings = true;
                    followRunning = true;
                }
            }
        });
    }

    public void loadMode() {
        activity.getFlightFacade().sendQueryC(new ResultCallback2<AckByteValue>() {
            @Override
            public void onResult(CmdResult cmdResult, AckByteValue data) {
                if (cmdResult.getSuccess()) {
                    modeLoaded = true;
                    // The byte reply becomes the follow mode and redraws title and image; a failed
                    // query leaves modeLoaded false so the next show retries.
                    followMode = data.getValue();
                    updateModeView();
                    modeItemView.selectMode(followMode);
                }
            }
        });
    }

    public void loadSpeed() {
        activity.getFlightFacade().sendQueryD(new ResultCallback2<AckShortValue>() {
            @Override
            public void onResult(CmdResult cmdResult, AckShortValue data) {
                if (cmdResult.getSuccess()) {
                    // Only a successful reply marks the speed loaded, so failed loads are retried
                    // on later shows.
                    speedLoaded = true;
                    speedView.setSpeed(data.getValue());
                }
            }
        });
    }

    public void notifyFollowComplete() {
        // Same as notifyFollowFinished(false): it formats the done text with the mode name, and an
        // unknown mode gives an empty message.
        hideAndNotifyLoaded();
        String message = "";
        switch (followMode) {
            case 0:
                message = String.format(getStringById(R.string.x8_ai_done), getStringById(R.string.x8_ai_fly_follow_normal));
                break;
            case 1:
                message = String.format(getStringById(R.string.x8_ai_done), getStringById(R.string.x8_ai_fly_follow_parallel));
                break;
            case 2:
                message = String.format(getStringById(R.string.x8_ai_done), getStringById(R.string.x8_ai_fly_follow_lockup));
                break;
        }
        if (callback != null) {
            callback.onNamedFlag(message, false);
        }
    }

    public void notifyFollowFinished(boolean followed) {
        hideAndNotifyLoaded();
        String message = "";
        switch (followMode) {
            case 0:
                message = String.format(getStringById(R.string.x8_ai_done), getStringById(R.string.x8_ai_fly_follow_normal));
                break;
            case 1:
                message = String.format(getStringById(R.string.x8_ai_done), getStringById(R.string.x8_ai_fly_follow_parallel));
                break;
            case 2:
                message = String.format(getStringById(R.string.x8_ai_done), getStringById(R.string.x8_ai_fly_follow_lockup));
                break;
        }
        if (callback != null) {
            callback.onNamedFlag(message, followed);
        }
    }

    public void notifyFollowAborted() {
        // Reported as not followed.
        notifyFollowFinished(false);
    }

    public void resendMode() {
        setMode(followMode);
    }

    public void sendStopCommand() {
        // Sends the same code as sendExitCommand but ignores the reply.
        activity.getFlightFacade().sendCode80(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {

            }
        });
    }

    public void sendPrepareCommand() {
        // Sent from onTrackBegin; its reply is not acted on.
        activity.getFlightFacade().sendModeJ(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {

            }
        });
    }

    /**
     * Shared by all exit attempts: each failure increments it and resends while it is at most 3,
     * so one exit makes at most four sends before the count resets to 0.
     */
    private int retryCount = 0;
    public void sendExitCommand() {
        Log.e("Jdoe", "sendExiteCmd:");
        activity.getFlightFacade().sendCode80(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {
                if (cmdResult.getSuccess()) {
                    // A successful exit is reported only outside RUNNING; while RUNNING the
                    // success is ignored and the count is not reset.
                    if (state != DetectionPhase.RUNNING) {
                        retryCount = 0;
                        notifyFollowAborted();
                        Log.e("Jdoe", "sendExiteCmd============:");
                    }
                } else {
                    HostLogBack.getInstance().writeLog("sendExiteCmd noSuccess:" + retryCount);
                    retryCount++;
                    if (retryCount <= 3){
                        sendExitCommand();
                    } else {
                        retryCount = 0;
                    }
                }
            }
        });
    }

    public void sendModeCommand(int speed) {
        // Carries the speed from the speed view, not a mode number.
        activity.getFlightFacade().sendIntCommand(speed , new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {
                if (cmdResult.getSuccess()){

                }
            }
        });
    }

    @Override
    public void bindView(View overlayView) {
    }


    /**
     * Must be set before showView for a running panel and before a start query succeeds, since
     * those paths call it unguarded.
     */
    public void setListener(NamedFlagCallback callback) {
        this.callback = callback;
    }


}
