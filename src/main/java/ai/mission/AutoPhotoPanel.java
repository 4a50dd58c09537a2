/*
 * Drives the auto-photo overlay through an IDLE, RUNNING and STOP cycle. showView inflates the
 * layout, sets it up for the current state and registers the panel with the session helper.
 * onStateChanged(true) marks the task running and starts a 3-2-1-GO countdown on a Handler, and
 * hideView undoes this and returns to IDLE. A side panel filled by a SizedViewDelegate slides in
 * and out. Leaving a running task goes through a confirm dialog and a stop command, retried on
 * failure, before the panel closes and notifies its StateListener.
 */
package ai.mission;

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

import app.aircraft.DroneManager;
import app.aircraft.GimbalState;
import app.base2.StateChangeListener;
import app.base2.StateListener;
import app.base2.SyncedOverlay;
import app.base2.TaskListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.map2.MapInitializer;
import app.model2.TrackController;
import app.state.AutoPhotoState;
import app.util.NumberFormatter;
import app.vehicle.VehicleMode;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8AiTipWithCloseView;
import com.briritor.host.HostLogBack;

import view.delegates.SizedViewDelegate;

/**
 * 自动摄影控制面板。
 */
public class AutoPhotoPanel
    extends SyncedOverlay
    implements View.OnClickListener,
               ConfirmDialog.ConfirmDialogListener,
               TrackController.TrackListener,
               StateChangeListener {

    /** 侧滑面板距离（像素）。 */
    protected int slideDistance = MapInitializer.cacheMode;

    /** 任务状态：IDLE、RUNNING、STOP。*/
    private AutoPhotoState photoState;

    private X8sMainActivity activity;
    private ImageView nextButton;
    private TextView timeText;
    private TextView cloudText;//云台角度

    private ImageView backButton;
    private View nextContent;     //右侧面板
    private View nextBlank;
    /**
     * True while the side panel is slid in. hideNextPanel only animates when it is set and
     * showNextPanel only animates when it is clear, so repeated calls do not replay the slide.
     */
    private boolean expanded;
    private View angleView;
    private TextView p2pTipText;
    private View flagSmallView;
    private X8AiTipWithCloseView tipView;

    /** 倒计时消息处理。 */
    private CountdownHandler countdownHandler = new CountdownHandler();

    /**
     * Reset to 3 by onStateChanged(true), then counted down by the handler to -1, where the
     * countdown ends.
     */
    private int countdown = 3;    //倒计时

    /** 自拍状态（0 = 关闭，1 = 开启）。 */
    private int selfieState = 0;

    /**
     * Raw gimbal pitch saved by updateAngleText, before division by 100; passed to the side-panel
     * delegate when it is attached.
     */
    private int photoAngle;
    protected boolean active;
    private ConfirmDialog exitDialog;
    private ImageView bgImage;
    private StateListener panelListener;
    /**
     * Drawer type from the constructor. With 0 the idle background image follows the main
     * controller's background setting; any other value keeps it hidden.
     */
    private int mode;
    private SizedViewDelegate helper;
    /**
     * Failed stop attempts since the last success; stopAutoPhoto keeps resending while it is 3 or
     * below.
     */
    private int exitCmdCount = 0;


    /**
     * Callbacks handed to the side-panel delegate through update(). Close slides the panel out and
     * brings the next button back; confirm passes this panel to the delegate's handle().
     */
    private TaskListener photoCallback = new TaskListener() {
        @Override
        public void onClose() {
            hideNextPanel(true);
        }
        @Override
        public void onConfirm() {
            helper.handle(AutoPhotoPanel.this);
        }
        @Override
        public void onCancel() {
        }
    };

    /**
     * Views are looked up only in showView, so methods that touch views need showView to have run
     * first.
     */
    AutoPhotoPanel(X8sMainActivity activity, View layoutRoot, AutoPhotoState state, int drawerType) {
        super(layoutRoot);
        this.activity = activity;
        photoState = state;
        mode = drawerType;
    }

    /**
     * Flips the local selfie flag only while idle. Turning it on also asks the flight controller
     * for the selfie control mode by enum ordinal, ignoring the result; turning it off sends no
     * command.
     */
    private void toggleSelfieMode() {
        if (photoState == AutoPhotoState.IDLE) {
            if (selfieState == 0) {
                selfieState = 1;
                activity.getFlightDataManager().setControlMode(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object data) {

                    }
                }, VehicleMode.VCM_SELFIE.ordinal());
            } else {
                selfieState = 0;
            }
        }
    }

    /**
     * hideView runs first, which resets the state to IDLE and cancels the countdown, and only then
     * is the listener told the task stopped.
     */
    private void finishAndNotifyStop() {
        hideView();
        if (panelListener != null) {
            panelListener.onStop();
        }
    }

    private void hideAllViews() {
        nextButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        flagSmallView.setVisibility(View.GONE);
    }

    /**
     * Slides the side panel out by slideDistance over 300 ms. The blank tap area hides at once,
     * but the panel's children are removed and the back, flag and optional next buttons reappear
     * only when the animation ends. If not expanded, only the blank area is hidden.
     */
    private void hideNextPanel(final boolean showNextButton) {
        nextBlank.setVisibility(View.GONE);
        if (expanded) {
            expanded = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContent, "translationX", 0, slideDistance);
            animator.setDuration(300);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    nextContent.setVisibility(View.GONE);
                    ((ViewGroup) nextContent).removeAllViews();
                    backButton.setVisibility(View.VISIBLE);
                    flagSmallView.setVisibility(View.VISIBLE);
                    if (showNextButton) {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Does nothing until showView has set contentView; the flag view's listener is set in showView
     * itself.
     */
    @Override
    public void initViews() {
        if (contentView != null) {
            nextButton.setOnClickListener(this);

            backButton.setOnClickListener(this);
            nextBlank.setOnClickListener(this);
        }
    }

    /**
     * true closes the side panel without the next button, hides the idle-only views and queues the
     * first countdown tick; false just closes the side panel and shows the next button again.
     */
    @Override
    public void onStateChanged(boolean start) {
        if (start) {
            hideNextPanel(false);
            bgImage.setVisibility(View.GONE);
            angleView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            photoState = AutoPhotoState.RUNNING;
            panelListener.onStart();

            countdownHandler.sendEmptyMessage(1);
            countdown = 3;
            timeText.setVisibility(View.VISIBLE);
        } else {
            hideNextPanel(true);
        }

    }

    /**
     * 自动摄影控制面板 隐藏界面
     */
    @Override
    public void hideView() {
        // Clearing active makes updateAngleText and onWindowFocusChanged ignore later events;
        // removing both message codes cancels a countdown in progress.
        active = false;
        activity.getSessionHelper().clearListener();
        photoState = AutoPhotoState.IDLE;
        countdownHandler.removeMessages(0);
        countdownHandler.removeMessages(1);
        unregisterStateListener();
        super.hideView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus while active and not running closes the panel with onEnabledChanged(false).
        // Regaining focus refreshes the pitch text and flips selfie mode.
        if (active) {
            if (!hasFocus) {
                if (photoState != AutoPhotoState.RUNNING) {
                    closePanelNotifyFalse();
                }
            } else {
                updateAngleText();
                toggleSelfieMode();
            }
        }
    }

    @Override
    public void showView() {
        active = true;
        // With attachToRoot true, inflate returns rootView itself, so lookups on contentView
        // search the whole root.
        contentView = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.x8_ai_auto_photo_layout, (ViewGroup) rootView, true);
        p2pTipText = contentView.findViewById(R.id.img_ai_p2p_tip);

        flagSmallView = contentView.findViewById(R.id.rl_flag_small);
        flagSmallView.setOnClickListener(this);
        nextButton = contentView.findViewById(R.id.img_ai_follow_next);
        backButton = contentView.findViewById(R.id.img_ai_follow_back);
        tipView = contentView.findViewById(R.id.v_content_tip);
        bgImage = contentView.findViewById(R.id.img_ai_auto_photo_bg);

        angleView = contentView.findViewById(R.id.rl_angle);
        cloudText = contentView.findViewById(R.id.tv_cloud);
        timeText = contentView.findViewById(R.id.img_ai_time);

        nextContent = rootView.findViewById(R.id.x8_main_ai_auto_photo_next_content);
        nextBlank = rootView.findViewById(R.id.x8_main_ai_auto_photo_next_blank);
        helper = new SizedViewDelegate();

        // In IDLE the next button stays disabled until setSending(true). Both drawer types set the
        // same tip text; only the background image differs.
        if (photoState == AutoPhotoState.IDLE) {
            nextButton.setEnabled(false);
            if (mode == 0) {
                String tip = rootView.getContext().getString(R.string.x8_ai_auto_photo_tip5);
                if (activity.getMainController().isBackgroundEnabled()) {
                    bgImage.setVisibility(View.VISIBLE);
                } else {
                    bgImage.setVisibility(View.GONE);
                }
                tipView.setTipText(tip);
            } else {
                String tip = rootView.getContext().getString(R.string.x8_ai_auto_photo_tip5);
                bgImage.setVisibility(View.GONE);
                tipView.setTipText(tip);
            }
            activity.getSessionHelper().setRunning(false);
        } else if (photoState == AutoPhotoState.RUNNING) {
            nextButton.setVisibility(View.GONE);
            bgImage.setVisibility(View.GONE);
            angleView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            if (panelListener != null) {
                panelListener.onStart();
            }
            activity.getSessionHelper().setRunning(true);
        }
        activity.getSessionHelper().setListener(this);
        initViews();
        super.showView();
    }

    /**
     * 退出确认：运行中先发送停止指令，否则直接结束。
     */
    @Override
    public void onConfirm() {
        if (photoState == AutoPhotoState.RUNNING) {
            stopAutoPhoto();
        } else {
            endAutoPhoto();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void onClick(View v) {
        // Back while running asks for confirmation; otherwise it closes at once, and hideView has
        // already reset the state to IDLE when onStop runs. The flag view toggles p2pTipText.
        int i = v.getId();
        if (i == R.id.img_ai_follow_back) {
            if (photoState == AutoPhotoState.RUNNING) {
                showExitDialog();
            } else {
                hideView();
                panelListener.onStop();
            }
        } else if (i == R.id.img_ai_follow_next) {
            showNextPanel();
        } else if (i == R.id.x8_main_ai_auto_photo_next_blank) {
            hideNextPanel(true);
        } else if (i == R.id.rl_flag_small) {
            if(p2pTipText.getVisibility() == View.VISIBLE){
                p2pTipText.setVisibility(View.GONE);
            }else{
                p2pTipText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the overlay buttons while the side panel is open, then attaches the delegate with the
     * current mode and last pitch, hands it the callbacks and resets it. This happens on every
     * call, even when already expanded. slideDistance is re-read before sliding in.
     */
    private void showNextPanel() {
        nextContent.setVisibility(View.VISIBLE);
        nextBlank.setVisibility(View.VISIBLE);

        hideAllViews();
        helper.attach(activity, nextContent, mode, photoAngle);
        helper.update(photoCallback, activity.getFlightDataManager(), this);
        helper.reset();

        if (!expanded) {
            expanded = true;
            slideDistance = MapInitializer.cacheMode;
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContent, "translationX", slideDistance, 0);
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Created once and reused; its buttons call back into onConfirm and onCancel here.
     */
    public void showExitDialog() {
        if (exitDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_auto_photo);
            String content = rootView.getContext().getString(R.string.x8_ai_auto_photo_exite);
            exitDialog = new ConfirmDialog(rootView.getContext(), title, content, this);
        }
        exitDialog.show();
    }

    private void unregisterStateListener() {
        activity.getFlightDataManager().removeStateListener(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {

            }
        });
    }

    private void unregisterPhotoListener() {
        activity.getFlightDataManager().removePhotoListener(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
            }
        });
    }

    /**
     * 结束摄影并关闭面板。
     */
    public void endAutoPhoto() {
        closePanel(false);
    }

    /**
     * 关闭面板，stopCode 为 1 时通知开启状态。
     */
    public void onStopAction(int stopCode) {
        closePanel(stopCode == 1);
    }

    public void setPanelListener(StateListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * Returns unchanged when there is no gimbal state or the panel is not showing. The raw pitch
     * is divided by 100 and shown with one decimal, e.g. -4500 becomes -45.0°.
     */
    private void updateAngleText() {
        GimbalState gimbalState = DroneManager.getInstance().getGimbalState();
        if (gimbalState == null) {
            return;
        }
        if (contentView == null || !active) return;
        photoAngle = gimbalState.getPitchAngle();
        String text = NumberFormatter.format((double) photoAngle / 100, 1) + "°";
        cloudText.setText(text);
    }

    /**
     * The state is STOP while the command is pending, so a back press then closes the panel
     * directly. Each failure logs and resends while the counter is 3 or below. Failures 1, 2 and 3
     * each resend and the 4th stops, giving four attempts; the state then stays STOP. Success
     * resets the counter and ends the panel.
     */
    private void stopAutoPhoto() {
        photoState = AutoPhotoState.STOP;
        activity.getFlightDataManager().stopAutoPhoto(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    exitCmdCount = 0;
                    endAutoPhoto();
                } else {
                    HostLogBack.getInstance().writeLog("stopAutoPhoto exiteCmdCount:" + exitCmdCount);
                    exitCmdCount++;
                    if (exitCmdCount <= 3) {
                        stopAutoPhoto();
                    }
                }
            }
        });
    }

    /**
     * 空闲且 mode 为 0 时，hidden 为 false 显示背景图，否则隐藏。
     */
    public void updateBgVisibility(boolean hidden) {
        if (photoState == AutoPhotoState.IDLE && mode == 0) {
            if (!hidden) {
                bgImage.setVisibility(View.VISIBLE);
            } else {
                bgImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same sequence as closePanel(false): hide, onStop, then onEnabledChanged(false).
     */
    private void closePanelNotifyFalse() {
        finishAndNotifyStop();
        if (panelListener != null) {
            panelListener.onEnabledChanged(false);
        }
    }

    /**
     * Listeners receive onStop before onEnabledChanged(action).
     */
    private void closePanel(boolean action) {
        finishAndNotifyStop();
        if (panelListener != null) {
            panelListener.onEnabledChanged(action);
        }
    }

    @Override
    public void onBegin() {
        unregisterPhotoListener();
    }

    @Override
    public void onMove(float dx, float dy, float speedX, float speedY, int completedLegs, int totalLegs) {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Only true changes anything. Once enabled, the next button stays enabled until showView
     * disables it again in IDLE.
     */
    @Override
    public void setSending(boolean toggleState) {
        if (toggleState) {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Handles message code 1 only: each tick shows the current count and schedules the next one
     * second later. Starting from 3 the text reads 3, 2, 1, GO. The tick after GO finds countdown
     * at -1 and hides the text without rescheduling.
     */
    @SuppressLint("HandlerLeak")
    private class CountdownHandler extends Handler {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (countdown >= 0) {
                    if (countdown == 0) {
                        countdown--;
                        timeText.setText("GO");
                    } else {
                        timeText.setText("" + (countdown--));
                    }
                    sendEmptyMessageDelayed(1, 1000);
                } else {
                    timeText.setVisibility(View.GONE);
                }
            }//倒计时消息
        }
    }


    @Override
    public void bindView(View view) {

    }

}
