/*
 * Drives the AI aerial-photo execution panel: it inflates the overlay, wires its buttons, shows
 * the locked heading and slides in a sub-panel for sensitivity or heading settings. Settings and
 * the exit request go through the bound ControlCommands, and local AI settings change only after a
 * successful result. Exiting resets the AI mode, hides the panel and reports to the
 * ToggleCallback: true after a confirmed exit, false when the panel disappears while showing.
 * setCallback and bindMissionManager must run before showView and any click, since both references
 * are used without null checks.
 */
package app.ai.flight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.ToggleCallback;
import app.flow.ToggleableView;
import app.image.BitmapCache;
import app.map2.MapInitializer;
import app.model3.AckGetSensitivity;
import app.model3.AutoFcSportState;
import ai.flightmode.BrakingYawPanel;

/**
 * AI 航拍执行面板控制器。
 * 管理退出、航向锁定角度显示以及灵敏度/角度设置面板。
 */
public class AiAerialPhotoController extends ToggleableView implements View.OnClickListener {

    private X8sMainActivity activity;
    /**
     * A new dialog is created on each showExitDialog call, and only the latest one is kept.
     */
    private DoubleButtonDialog exitDialog;//退出对话框
    //--------------航拍执行界面-------------------
    private ImageView followBackButton;          // 返回按钮
    private ImageView changeAngleButton;         // 更改角度按钮
    private ImageView editButton;               // 编辑按钮
    /**
     * Built at the end of showView. enterPanelMode and collapsePanel rely on it already existing.
     */
    private BrakingYawPanel headLockHelper;      // 灵敏度/角度设置面板
    private TextView taskTipView;               // 航拍任务提示
    private TextView lockAngleText;             // 锁定角度文字显示
    private String headingTipText;              // 锁定角度提示（带占位符的模板字符串）
    private ImageView lockBgView;                // 锁定角度背景
    private ImageView lockAngleArrow;            // 锁定角度箭头
    private Button confirmButton;               // 确认按钮
    private View sensitivityView;               // 灵敏度调节区域
    private View setAngleView;                  // 角度设置区域
    private View flagSmallView;                 // 旗帜小图标
    private View nextPanel;                     // 下级设置面板
    private View blankPanel;                    // 空白面板区域
    /**
     * Guards the slide animation so that repeated opens or closes do not replay it. It starts
     * false.
     */
    private boolean panelExpanded;              // 设置面板是否展开
    private ControlCommands missionManager;
    /**
     * The horizontal distance the sub-panel slides. It is reloaded from MapInitializer.cacheMode
     * each time the panel expands, and collapsing slides back to that same value.
     */
    protected int panelOffset = MapInitializer.cacheMode; // 滑动偏移量

    private ToggleCallback listener;       // 模式切换回调
    /**
     * True from showView until hideView. onVisibilityChanged uses it to tell a panel that vanished
     * while active from one that was already hidden.
     */
    protected boolean panelShowing;

    public AiAerialPhotoController(X8sMainActivity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }
    
    /**
     * 显示退出确认对话框
     */
    public void showExitDialog() {
        String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String tip = rootView.getContext().getString(R.string.x8_ai_aerail_graph_exite_tip);
        
        // The left button does nothing, leaving the mode and panel as they are. The right button
        // starts the exit request.
        exitDialog = new DoubleButtonDialog(rootView.getContext(), title, tip, new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
                // 点击取消，不做处理
            }
            
            @Override
            public void onRightClick() {
                confirmExit();
            }
        });
        
        exitDialog.show();
    }
    
    /**
     * 发送退出命令，成功后再真正退出
     */
    public void confirmExit() {
        // Exiting waits for the drone's answer to queryLevel(0). The panel closes only inside the
        // callback, and a failed result leaves everything open with no message.
        missionManager.queryLevel(0, (result, data) -> {
            onConfirmExit(result, data);
        });
    }
    
    /**
     * 处理退出命令结果
     */
    private void onConfirmExit(CmdResult result, Object data) {
        boolean canExit = result.getSuccess();

        if (canExit) {
            onExitConfirmed();
        }
    }
    
    // ==================== 模式切换逻辑 ====================
    /**
     * 确认退出，以 true 通知模式切换回调。
     */
    public void onExitConfirmed() {
        exitAndNotify();
    }

    /**
     * 设置模式切换回调。
     */
    public void setCallback(ToggleCallback callback) {
        this.listener = callback;
    }

    /**
     * 退出模式并通知：重置状态 → 关闭面板 → 通知回调。
     */
    private void exitAndNotify() {
        // The mode is reset before hiding, so callback receivers already see the cleared AI mode.
        DroneManager.getInstance().getAiSettings().resetAiMode();
        
        // 1. 关闭当前面板
        dismissPanel();
        // 2. 通知回调
        if (listener != null) {
            // onToggled(true) follows the onHiding call made by dismissPanel, so receivers always
            // get hiding first, then the toggle.
            listener.onToggled(true);
        }
    }

    /**
     * 隐藏面板并通知回调。
     */
    private void dismissPanel() {
        // hideView clears panelShowing first, so a visibility change reported afterwards does not
        // run exitWithoutSave a second time.
        hideView();//隐藏面板
        if (listener != null) {
            listener.onHiding();
        }
    }

    /**
     * 退出模式，以 false 通知模式切换回调。
     */
    public void exitWithoutSave() {
        // Same sequence as exitAndNotify but reports false. onVisibilityChanged uses it when the
        // panel disappears while still showing.
        DroneManager.getInstance().getAiSettings().resetAiMode();
        // 1. 关闭当前面板
        dismissPanel();
        // 2. 通知回调
        if (listener != null) {
            listener.onToggled(false);
        }
    }

    // ==================== SDK 初始化 ====================

    /**
     * 绑定航拍飞行命令管理器并注册回调。
     * @param manager 航拍飞行命令管理器
     */
    public void bindMissionManager(ControlCommands manager) {
        this.missionManager = manager;
        missionManager.queryBrakeSensitivity(new ResultCallback2<AckGetSensitivity>() {
            @Override
            public void onResult(CmdResult result, AckGetSensitivity info) {
            }
        });
        missionManager.queryYawTrip(new ResultCallback2<AckGetSensitivity>() {
            @Override
            public void onResult(CmdResult result, AckGetSensitivity info) {
            }
        });
    }

    // ==================== 角度面板滑动逻辑 ====================

    /**
     * 进入设置面板，滑出下级面板显示灵敏度或角度调节。
     * @param mode 切换模式：1=切换到灵敏度设置（sensitivityView），2=切换到角度设置（setAngleView）
     */
    public void enterPanelMode(int mode) {
        nextPanel.setVisibility(View.VISIBLE);
        blankPanel.setVisibility(View.VISIBLE);
        // When the panel is already expanded, the requested mode is ignored. Only the visibility
        // calls and setFullscreen run.
        if (!panelExpanded) {
            // Any mode other than 1 falls through to heading-angle mode. The change-angle button
            // passes 2 and the edit button passes 1.
            headLockHelper.setState(mode);
            if (mode == 1) {
                // 灵敏度设置模式
                sensitivityView.setVisibility(View.VISIBLE);
                setAngleView.setVisibility(View.GONE);
                headLockHelper.setTitle(activity.getString(R.string.x8_ai_aerail_graph_next_title));
                confirmButton.setText(activity.getString(R.string.x8_save));
                headLockHelper.restoreSettings();
            } else {
                // 角度设置模式
                sensitivityView.setVisibility(View.GONE);
                setAngleView.setVisibility(View.VISIBLE);
                headLockHelper.setTitle(activity.getString(R.string.x8_ai_heading_lock_update));
                confirmButton.setText(activity.getString(R.string.x8_ai_fly_lines_point_action_update));
            }
            panelExpanded = true;
            panelOffset = MapInitializer.cacheMode;
            // Slides the panel from panelOffset pixels to 0 over 300 ms. For example, with an
            // offset of 400 the panel starts 400 px to the right and ends in place.
            ObjectAnimator anim = ObjectAnimator.ofFloat(nextPanel, "translationX", new float[]{(float) panelOffset, 0.0f});
            anim.setDuration(300);
            anim.start();
        }
        // Fullscreen is switched on even when the panel was already expanded.
        activity.setFullscreen(true);
    }


    /**
     * 收起设置面板，处于灵敏度设置时提交设置。
     */
    public void collapsePanel() {
        blankPanel.setVisibility(View.GONE);
        if (panelExpanded) {
            panelExpanded = false;
            // The reverse slide runs from 0 back to panelOffset. nextPanel is set GONE only when
            // the animation ends, so it stays visible while it moves.
            ObjectAnimator anim = ObjectAnimator.ofFloat(nextPanel, "translationX", new float[]{0.0f, (float) panelOffset});
            anim.setDuration(300);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    nextPanel.setVisibility(View.GONE);
                }
            });
        }
        activity.setFullscreen(false);
        // Settings are sent whenever the helper reports state one, even if the panel was not
        // expanded. In heading mode nothing is sent, whichever button closed the panel.
        if (headLockHelper.isStateOne()) {
            applyAngleSettings();
        }
    }


    /**
     * 将面板上的两个设置发送给飞行器，各自成功后保存到本地状态。
     */
    public void applyAngleSettings() {
        // Both progress values are read once and captured here, so each callback stores exactly
        // the value that was sent, even if the sliders move before the reply arrives.
        int brakingProgress = headLockHelper.getBrakingProgress();
        int yawProgress = headLockHelper.getYawProgress();
        // The two commands are independent. One may succeed and be stored locally while the other
        // fails and leaves its local value unchanged.
        missionManager.setBrakeSensitivity(new ResultCallback2<Object>() {
            @Override
            public void onResult(CmdResult result, Object args) {
                if (result.getSuccess()) {
                    DroneManager.getInstance().getAiSettings().setBrakingProgress(brakingProgress);
                }
            }
        }, brakingProgress, brakingProgress);
        missionManager.setYawSensitivity(new ResultCallback2<Object>() {
            @Override
            public void onResult(CmdResult result, Object args) {
                if (result.getSuccess()) {
                    DroneManager.getInstance().getAiSettings().setYawProgress(yawProgress);
                }
            }
        }, yawProgress);
    }

    /**
     * 根据飞行器航向刷新 UI 上显示的锁定角度。
     *
     * @param state 飞行器当前状态
     */
    public void onHeadingUpdate(AutoFcSportState state) {
        // The heading is shown both as text through the template and as arrow rotation in degrees.
        // For example, 90 turns the arrow a quarter turn clockwise. Both views exist only after
        // showView.
        float heading = state.getHeading();
        lockAngleText.setText(String.format(headingTipText, heading));
        lockAngleArrow.setRotation(heading);
    }

    @Override
    public void showView() {
        panelShowing = true;
        // With attachToRoot set to true, inflate returns rootView itself, so lookups on
        // overlayView and on rootView search the same tree.
        overlayView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_aerial_photograph_excute_layout, (ViewGroup) rootView, true);
        followBackButton = (ImageView) overlayView.findViewById(R.id.img_ai_follow_back);
        nextPanel = rootView.findViewById(R.id.v_x8_head_lock_next);
        blankPanel = rootView.findViewById(R.id.x8_head_lock_next_blank);
        changeAngleButton = (ImageView) overlayView.findViewById(R.id.img_change_angle);
        lockBgView = (ImageView) rootView.findViewById(R.id.img_lock_bg);
        lockAngleArrow = (ImageView) rootView.findViewById(R.id.img_lock_angle);
        lockBgView.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_head_lock_bg));
        lockAngleArrow.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_head_lock_arrow));
        confirmButton = (Button) rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
        sensitivityView = (View) rootView.findViewById(R.id.rl_aerail_sensity);
        setAngleView = (View) rootView.findViewById(R.id.rl_head_lock_setangle);
        editButton = (ImageView) rootView.findViewById(R.id.img_edit);
        flagSmallView = (View) overlayView.findViewById(R.id.rl_flag_small);
        taskTipView = (TextView) overlayView.findViewById(R.id.tv_task_tip);
        
        flagSmallView.setOnClickListener(this);
        
        lockAngleText = (TextView) rootView.findViewById(R.id.tv_lock_angle);
        headingTipText = rootView.getContext().getString(R.string.x8_ai_heading_lock_tip3);
        // Until the first onHeadingUpdate arrives, the display shows a fixed 60 degrees.
        lockAngleText.setText(String.format(headingTipText, 60.0f));
        lockAngleArrow.setRotation(60.0f);
        // listener is called here without a null check, so setCallback must run first.
        listener.onShowing();

        //返回按钮监听
        followBackButton.setOnClickListener(this);
        //更改角度按钮监听
        changeAngleButton.setOnClickListener(this);
        //空白区域点击事件
        blankPanel.setOnClickListener(this);
        //确认按钮监听
        confirmButton.setOnClickListener(this);
        //编辑按钮监听
        editButton.setOnClickListener(this);

        headLockHelper = new BrakingYawPanel(rootView);
        super.showView();
    }

    @Override
    public void hideView() {
        panelShowing = false;
        super.hideView();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only a panel that is showing and becomes invisible triggers an exit. After hideView the
        // flag is already false, so nothing happens.
        if (panelShowing && !visible) {
            exitWithoutSave();
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            showExitDialog();
        } else if (id == R.id.img_change_angle) {
            enterPanelMode(2);
        } else if (id == R.id.x8_head_lock_next_blank) {
            // The blank area and the confirm button both call collapsePanel, so tapping outside
            // the panel also saves in sensitivity mode.
            collapsePanel();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            collapsePanel();
        } else if (id == R.id.img_edit) {
            enterPanelMode(1);
        } else if (id == R.id.rl_flag_small) {
            // 点击小旗，显示/隐藏任务提示
            if (taskTipView.getVisibility() == View.VISIBLE) {
                // Tapping the small flag switches the task tip between visible and gone.
                taskTipView.setVisibility(View.GONE);
            } else {
                taskTipView.setVisibility(View.VISIBLE);
            }
        }
    }
}
