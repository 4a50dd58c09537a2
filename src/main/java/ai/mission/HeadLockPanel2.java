/*
 * Runs the on-screen panel for head-lock mode. showView inflates the layout, wires the buttons,
 * hides the DisplayListener's display and starts the angle readout at 60. updateAngle then keeps
 * the readout text and arrow in step with the drone heading. A side panel slides on translationX
 * between hiddenOffset and 0, tracked by panelShown, and each slide sets the activity's fullscreen
 * mode. setController must run before showView, which calls the listener directly.
 */
package ai.mission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.ConfirmDialog;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.base2.DisplayListener;
import app.base2.SyncedOverlay;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.geo.BitmapCache;
import app.map2.MapInitializer;
import app.model3.DroneInfo;

/**
 * One object listens both to its own buttons and to the exit dialog it creates, so onConfirm and
 * onCancel arrive here too.
 */
public class HeadLockPanel2 extends SyncedOverlay implements View.OnClickListener,
        ConfirmDialog.ConfirmDialogListener {
    private ControlCommands missionController;
    /**
     * The translationX value the side panel sits at while hidden. It is read again on each
     * showPanel, so slide-in and slide-out use the same distance.
     */
    protected int hiddenOffset = MapInitializer.cacheMode;
    private ImageView followBackButton;
    private ImageView lockBackground;
    private ImageView lockAngleArrow;
    private ImageView changeAngleButton;
    private View panelView;
    private View blankView;
    /**
     * True while the side panel is slid in. hidePanel and showPanel only start an animation when
     * this flag changes, so repeated taps don't restart the slide.
     */
    private boolean panelShown;
    private X8sMainActivity activity;
    private TextView angleText;
    private String tipFormat;
    private View flagSmallBottom;
    private View flagSmall;
    private TextView taskTipText;
    private ConfirmDialog exitDialog;
    private Button confirmButton;

    private DisplayListener controller;

    public HeadLockPanel2(X8sMainActivity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }

    @Override
    public void initViews() {
    }

    /**
     * Hiding first clears active, so focus changes during teardown are ignored. onShowDisplay then
     * undoes the onHideDisplay call made in showView.
     */
    private void releaseController() {
        hideView();
        if (controller != null) controller.onShowDisplay();
    }

    /**
     * Same teardown as cancelHeadLock, but it reports true to onDisplayChanged where a cancel
     * reports false.
     */
    private void completeHeadLock() {
        DroneManager.getInstance().getCurrent().reset();
        releaseController();
        if (controller != null) controller.onDisplayChanged(true);
    }

    /**
     * Set in showView and cleared in hideView. onWindowFocusChanged acts only while it is true.
     */
    protected boolean active;

    @Override
    public void hideView() {
        active = false;
        super.hideView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing window focus while the panel is shown cancels head lock, which resets the drone,
        // unless the focus went to the exit dialog.
        // Once hidden, active is false and focus changes are ignored.
        if (active && !hasFocus && (exitDialog == null || !exitDialog.isShowing())) { // Lost focus
            cancelHeadLock();
        }
    }

    @Override
    public void showView() {
        active = true;
        // With attachToRoot true, inflate adds the layout into rootView and returns rootView.
        // contentView and rootView therefore search the same view tree.
        View contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8_ai_head_lock_excute_layout, (ViewGroup) rootView, true);
        this.contentView = contentView;
        followBackButton = contentView.findViewById(R.id.img_ai_follow_back);
        panelView = rootView.findViewById(R.id.v_x8_head_lock_next);
        //拦截面板上的所有触摸事件
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        blankView = rootView.findViewById(R.id.x8_head_lock_next_blank);
        changeAngleButton = contentView.findViewById(R.id.img_change_angle);
        lockBackground = rootView.findViewById(R.id.img_lock_bg);
        lockAngleArrow = rootView.findViewById(R.id.img_lock_angle);

        lockBackground.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_head_lock_bg));
        lockAngleArrow.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_head_lock_arrow));
        flagSmallBottom = contentView.findViewById(R.id.rl_flag_small_bottom);
        flagSmall = contentView.findViewById(R.id.rl_flag_small);
        taskTipText = contentView.findViewById(R.id.tv_task_tip);
        // The listener's display stays hidden while this panel is up. releaseController shows it
        // again on every exit path.
        controller.onHideDisplay();

        followBackButton.setOnClickListener(this);
        changeAngleButton.setOnClickListener(this);
        blankView.setOnClickListener(this);
        confirmButton = rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmButton.setOnClickListener(this);
        flagSmall.setOnClickListener(this);
        angleText = rootView.findViewById(R.id.tv_lock_angle);
        tipFormat = rootView.getContext().getString(R.string.x8_ai_heading_lock_tip3);
        // Until the first updateAngle, the text and arrow both show 60. tipFormat receives one
        // float argument, here 60.0.
        angleText.setText(String.format(tipFormat, 60f));
        lockAngleArrow.setRotation(60);

        // The base showView runs only after every view is bound and listened to.
        super.showView();
    }

    /**
     * 隐藏右侧的角度输入的侧拉菜单
     */
    public void hidePanel() {
        // The blank view and fullscreen mode are reset even when the panel was already hidden.
        // Only the slide itself depends on panelShown.
        blankView.setVisibility(View.GONE);
        if (this.panelShown) {
            this.panelShown = false;
            // Slides from 0 to hiddenOffset over 300 ms. When it ends, the panel becomes GONE and
            // the small flag becomes visible again, reversing what showPanel did.
            ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "translationX", 0.0F,
                    (float) hiddenOffset);
            animator.setDuration(300L);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    panelView.setVisibility(View.GONE);
                    flagSmallBottom.setVisibility(View.VISIBLE);
                }
            });
        }
        activity.setFullscreenMode(false);
    }

    /**
     * Reached on loss of window focus. It resets the current drone and reports false to the
     * listener.
     */
    public void cancelHeadLock() {
        DroneManager.getInstance().getCurrent().reset();
        releaseController();
        if (controller != null) controller.onDisplayChanged(false);
    }

    /**
     * 展示右测的角度输入侧拉菜单
     */
    public void showPanel() {
        // The panel is made visible before sliding in so the move from hiddenOffset to 0 can be
        // seen. The blank view then catches taps that close the panel.
        panelView.setVisibility(View.VISIBLE);
        blankView.setVisibility(View.VISIBLE);
        if (!this.panelShown) {
            this.panelShown = true;
            this.hiddenOffset = MapInitializer.cacheMode;

            ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "translationX",
                    (float) hiddenOffset, 0);
            animator.setDuration(300L);
            animator.start();
            // The small flag goes INVISIBLE rather than GONE, so it keeps its layout space while
            // the panel is shown.
            flagSmallBottom.setVisibility(View.INVISIBLE);
        }
        activity.setFullscreenMode(true);
    }

    /**
     * A new dialog is built on each call. The field keeps the latest one so onWindowFocusChanged
     * can tell that focus moved to it.
     */
    public void showExitDialog() {
        String content1 = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String content2 = rootView.getContext().getString(R.string.x8_ai_heading_lock_tip5);
        exitDialog = new ConfirmDialog(rootView.getContext(), content1, content2, this);
        exitDialog.show();
    }

    /**
     * Needs showView first, since angleText and tipFormat are set there. For a heading of 90, the
     * text is formatted with 90.0 and the arrow is rotated 90 degrees clockwise.
     */
    public void updateAngle(DroneInfo droneInfo) {
        float heading = droneInfo.getHeading();
        angleText.setText(String.format(tipFormat, heading));
        lockAngleArrow.setRotation(heading);
    }

    /**
     * A tap on the blank area hides the panel at once. The confirm button hides it only after the
     * queryRecord command reports success.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            showExitDialog();
        } else if (id == R.id.img_change_angle) {
            showPanel();
        } else if (id == R.id.x8_head_lock_next_blank) {
            hidePanel();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            this.requestHidePanel();
        } else if (id == R.id.rl_flag_small) {
            if (this.taskTipText.getVisibility() == View.VISIBLE) {
                this.taskTipText.setVisibility(View.GONE);
            } else {
                this.taskTipText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfirm() {
        requestExit();
    }

    /**
     * Dismissing the exit dialog leaves head lock running and the panel unchanged.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void bindView(View rootView) {

    }

    public void setMissionController(ControlCommands controller) {
        this.missionController = controller;
    }

    public void setController(DisplayListener controller) {
        this.controller = controller;
    }

    /**
     * The overlay closes only when queryVersion reports success. On failure nothing happens and
     * the panel stays.
     */
    public void requestExit() {
        missionController.queryVersion(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object object) {
                if (result.getSuccess()) {
                    onExitConfirmed();
                }
            }
        });
    }

    public void onExitConfirmed() {
        completeHeadLock();
    }

    /**
     * The command's success gates the slide-out. A failed result leaves the panel open.
     */
    public void requestHidePanel() {
        missionController.queryRecord(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object object) {
                if (result.getSuccess()) {
                    hidePanel();
                }
            }
        });
    }
}
