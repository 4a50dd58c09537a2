/*
 * Runs the heading-lock task overlay. showView builds it with a 60-degree starting heading, and
 * onAngleChanged keeps the text and arrow in step with the drone's heading. Two buttons slide in a
 * side panel for either sensitivity settings or the lock angle. Closing it in sensitivity mode
 * sends braking and yaw values through the ControlCommands given to setMission. Exit goes through
 * a confirm dialog and a stop request. Success, or a focus loss, resets the AI state and closes
 * the panel, differing only in the onToggled value reported.
 */
package ai.mission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ai.ui.AiSensitivityView;
import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.base2.PanelVisibilityListener;
import app.base2.SyncedOverlay;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.geo.BitmapCache;
import app.map2.MapInitializer;
import app.model3.AckGetSensitivity;
import app.model3.DroneInfo;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.ConfirmDialog;

/**
 * Head Lock 任务面板
 */
public class HeadLockPanel extends SyncedOverlay implements View.OnClickListener, ConfirmDialog.ConfirmDialogListener {

    /**
     * Offset the side panel slides by; re-read from MapInitializer.cacheMode each time it opens.
     */
    protected int slideDistance = MapInitializer.cacheMode;
    private View nextContent;
    private View nextBlank;
    private ImageView followBackView;
    /**
     * True while the side panel is slid in. startHeadLock only configures and animates when it is
     * clear; closeHeadLockPanel only animates when it is set.
     */
    private boolean expanded;
    private X8sMainActivity activity;

    protected boolean active;
    private ImageView editImage;
    private ImageView changeAngleView;
    private AiSensitivityView angleController;
    private ImageView lockAngleImage;
    private TextView lockAngleText;
    private String headingLockTip;
    private View aerialSensityView;
    private View headLockSetAngleView;
    private Button confirmButton;
    /**
     * Kept so onWindowFocusChanged can tell a focus loss to this dialog from any other.
     */
    private ConfirmDialog exitDialog;
    private ImageView lockBgImage;
    private PanelVisibilityListener panelListener;
    private View flagSmallView;
    private TextView tipTextView;

    /**
     * Set by setMission. applyAngleCallbacks and requestStopAndExit use it, so it must be set
     * before either runs.
     */
    private ControlCommands mission;

    public HeadLockPanel(X8sMainActivity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public void onWindowFocusChanged(boolean b) {
        // Losing window focus while the panel is active, other than to the exit dialog, cancels
        // the task: the AI state is reset, the panel hides and the listener gets onToggled(false).
        if (active && !b && (exitDialog == null || !exitDialog.isShowing())) {
            cancelHeadLock();
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void showView() {
        active = true;

        // 填充 layout
        contentView = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.x8_ai_aerial_photograph_excute_layout, (ViewGroup) rootView, true);

        // 找到控件
        followBackView = contentView.findViewById(R.id.img_ai_follow_back);
        nextContent = rootView.findViewById(R.id.v_x8_head_lock_next);
        nextBlank = rootView.findViewById(R.id.x8_head_lock_next_blank);
        changeAngleView = contentView.findViewById(R.id.img_change_angle);
        lockBgImage = rootView.findViewById(R.id.img_lock_bg);
        lockAngleImage = rootView.findViewById(R.id.img_lock_angle);
        lockBgImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_head_lock_bg));
        lockAngleImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_head_lock_arrow));
        confirmButton = rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
        aerialSensityView = rootView.findViewById(R.id.rl_aerail_sensity);
        headLockSetAngleView = rootView.findViewById(R.id.rl_head_lock_setangle);
        editImage = rootView.findViewById(R.id.img_edit);
        flagSmallView = contentView.findViewById(R.id.rl_flag_small);
        tipTextView = contentView.findViewById(R.id.tv_task_tip);
        flagSmallView.setOnClickListener(this);

        lockAngleText = rootView.findViewById(R.id.tv_lock_angle);
        headingLockTip = rootView.getContext().getString(R.string.x8_ai_heading_lock_tip3);
        // Text and arrow start at 60 degrees until onAngleChanged delivers a heading;
        // headingLockTip stays as the format for those updates.
        lockAngleText.setText(String.format(headingLockTip, 60f));
        lockAngleImage.setRotation(60f);

        // 添加 listener
        panelListener.onShow();
        // onShow above is called before any click listener is wired; a listener must be set before
        // showView.
        followBackView.setOnClickListener(this);
        changeAngleView.setOnClickListener(this);
        nextBlank.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        editImage.setOnClickListener(this);

        // Created on each showView. startHeadLock and closeHeadLockPanel use it, so they need
        // showView to have run.
        angleController = new AiSensitivityView(rootView);

        super.showView();
    }

    /**
     * Shared by the cancel and finish paths, which then report onToggled with their own value.
     */
    private void resetAndNotifyCancel() {
        hideView();
        if (panelListener != null) {
            panelListener.onHide();
        }
    }

    /**
     * Reached after the stop request succeeds; reports onToggled(true).
     */
    private void finishHeadLock() {
        DroneManager.getInstance().getAiState().reset();
        resetAndNotifyCancel();
        if (panelListener != null) {
            panelListener.onToggled(true);
        }
    }

    @Override
    public void hideView() {
        active = false;
        super.hideView();
    }

    /**
     * Both the blank-area tap and the confirm button land here, so in mode 1 a tap outside also
     * sends the sensitivities. Fullscreen is left even when the panel was not expanded.
     */
    public void closeHeadLockPanel() {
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
                }
            });
        }
        activity.setFullscreenMode(false);

        if (angleController.isModeOne()) {
            applyAngleCallbacks();
        }
    }

    /**
     * 取消当前航向锁定任务, 并关闭面板
     */
    public void cancelHeadLock() {
        // Differs from finishHeadLock only in reporting onToggled(false).
        DroneManager.getInstance().getAiState().reset();
        resetAndNotifyCancel();
        if (panelListener != null) {
            panelListener.onToggled(false);
        }
    }

    @Override
    public void onCancel() {
        // 无操作
    }

    @Override
    public void onConfirm() {
        requestStopAndExit();
    }

    public void setPanelListener(PanelVisibilityListener listener) {
        this.panelListener = listener;
    }

    /**
     * Mode 1 comes from the edit button and shows sensitivity controls loaded from settings with a
     * save label. Mode 2 comes from the angle button and shows the angle view with an update
     * label. Mode and labels are set only while closed, so a call while open keeps the first mode.
     * Fullscreen is requested on every call.
     */
    public void startHeadLock(int mode) {
        nextContent.setVisibility(View.VISIBLE);
        nextBlank.setVisibility(View.VISIBLE);

        if (!expanded) {
            angleController.setMode(mode);
            if (mode == 1) {
                aerialSensityView.setVisibility(View.VISIBLE);
                headLockSetAngleView.setVisibility(View.GONE);
                angleController.setTitle(activity.getString(R.string.x8_ai_aerail_graph_next_title));
                confirmButton.setText(activity.getString(R.string.x8_save));
                angleController.loadFromSettings();
            } else {
                aerialSensityView.setVisibility(View.GONE);
                headLockSetAngleView.setVisibility(View.VISIBLE);
                angleController.setTitle(activity.getString(R.string.x8_ai_heading_lock_update));
                confirmButton.setText(activity.getString(R.string.x8_ai_fly_lines_point_action_update));
            }
            expanded = true;
            slideDistance = MapInitializer.cacheMode;
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContent, "translationX", slideDistance, 0);
            animator.setDuration(300);
            animator.start();
        }
        activity.setFullscreenMode(true);
    }

    /**
     * Stores the commands and sends sensitivity and yaw queries whose results are not used here.
     */
    public void setMission(ControlCommands mission) {
        this.mission = mission;
        this.mission.querySensitivity(new ResultCallback2<AckGetSensitivity>() {
            @Override
            public void onResult(CmdResult cmdResult, AckGetSensitivity ackGetSensitivity) {

            }
        });

        this.mission.queryYawTrip(new ResultCallback2<AckGetSensitivity>() {
            @Override
            public void onResult(CmdResult cmdResult, AckGetSensitivity ackGetSensitivity) {

            }
        });
    }

    /**
     * Both progress values are read before sending, so the callbacks store exactly what was sent.
     * Each value reaches the AI state only when its own command succeeds, so one can be saved
     * while the other is not. The braking value fills both arguments of setBrakeSensitivity.
     */
    public void applyAngleCallbacks() {
        final int braking = angleController.getBrakingProgress();
        final int yaw = angleController.getYawProgress();

        mission.setBrakeSensitivity(new ResultCallback2<Object>() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    DroneManager.getInstance().getAiState().setBrakingSensitivity(braking);
                }
            }
        }, braking, braking);

        mission.setYawSensitivity(new ResultCallback2<Object>() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.isSuccess()) {
                    DroneManager.getInstance().getAiState().setYawSensitivity(yaw);
                }
            }
        }, yaw);
    }

    /**
     * Builds a new dialog on every call and keeps the latest in exitDialog for the focus check.
     */
    public void showExitDialog() {
        String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String content = rootView.getContext().getString(R.string.x8_ai_aerail_graph_exite_tip);
        exitDialog = new ConfirmDialog(rootView.getContext(), title, content, this);
        exitDialog.show();
    }

    /**
     * The heading drives both the formatted text and the arrow rotation in degrees, e.g. 90 turns
     * the arrow a quarter turn.
     */
    public void onAngleChanged(DroneInfo bean) {
        float angle = bean.getHeading();
        lockAngleText.setText(String.format(headingLockTip, angle));
        lockAngleImage.setRotation(angle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            showExitDialog();
        } else if (id == R.id.img_change_angle) {
            startHeadLock(2);
        } else if (id == R.id.x8_head_lock_next_blank) {
            closeHeadLockPanel();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            closeHeadLockPanel();
        } else if (id == R.id.img_edit) {
            startHeadLock(1);
        } else if (id == R.id.rl_flag_small) {
            if(tipTextView.getVisibility() == View.VISIBLE){
                tipTextView.setVisibility(View.GONE);
            }else{
                tipTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 发送 queryLevel(0) 请求退出任务
     */
    public void requestStopAndExit() {
        // A failed result does nothing, so the panel stays open.
        mission.queryLevel(0, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    onStopAcknowledged();
                }
            }
        });
    }

    /**
     * 停止后确认收到回调
     */
    public void onStopAcknowledged() {
        finishHeadLock();
    }
}
