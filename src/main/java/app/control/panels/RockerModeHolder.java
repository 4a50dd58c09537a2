/*
 * Rocker mode panel that lets the user pick one of three stick layouts, confirms the choice in a
 * dialog and sends it to the remote controller. bindView inflates the layout, looks up the views
 * and then calls initViews to hook up the tab and return button. onDestroy shows the panel and
 * queries the current mode, while closeUi hides it. Confirmed choices go through
 * RockerModeSwitchListener and RockerModeSwitchCallback, which call back into applyRockerMode and
 * read selectedMode, modeCallback and rcController. Tab indices 0, 1, 2 and device mode values 2,
 * 1, 3 are translated in both directions.
 */
package app.control.panels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8TabItem;

import app.midaro.mission.ControlCommands;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.CloseableTripleCallback;
import app.flow.GroupedControlView;
import app.flow.IndexCallback;
import app.model3.AckGetRcMode;

/**
 * 遥控器摇杆设置面板（Holder）
 * <p>
 * 负责摇杆模式选择（日本/美洲/中国）的 UI 展示与交互。
 * 通过 {@link ControlCommands} 查询与设置遥控器参数。
 */
public class RockerModeHolder extends GroupedControlView
        implements View.OnClickListener {

    // ==================== 数据层 ====================

    /** 控制命令接口，负责设置命令的发送与响应处理 */
    ControlCommands rcController;


    // ==================== UI 控件 ====================

    /** 模式切换 Tab（日本 / 美洲 / 中国） */
    private X8TabItem rockerSwitchTab;

    /** 左侧摇杆图片 */
    private ImageView leftRockerImage;

    /** 右侧摇杆图片 */
    private ImageView rightRockerImage;

    /** 左摇杆左方向描述 */
    private TextView leftSideLeftText;

    /** 左摇杆右方向描述 */
    private TextView leftSideRightText;

    /** 左摇杆上方向描述 */
    private TextView leftSideUpText;

    /** 左摇杆下方向描述 */
    private TextView leftSideDownText;

    /** 右摇杆左方向描述 */
    private TextView rightSideLeftText;

    /** 右摇杆右方向描述 */
    private TextView rightSideRightText;

    /** 右摇杆上方向描述 */
    private TextView rightSideUpText;

    /** 右摇杆下方向描述 */
    private TextView rightSideDownText;

    /** 返回按钮 */
    private ImageView returnButton;

    // ==================== 公共对外接口 ====================

    /** 关闭面板时的回调 */
    private CloseableTripleCallback modeListener;
    /** 模式索引改变时的回调 */
    IndexCallback modeCallback;

    Context context;
    /** 当前摇杆模式，0=日本 1=美洲 2=中国 */
    int selectedMode = 0;

    // ==================== 构造函数 ====================

    /**
     * 构造函数
     *
     * @param rootView 面板根视图
     * @param listener 模式切换回调
     */
    public RockerModeHolder(View rootView, IndexCallback listener) {
        super(rootView);
        // After a successful switch this callback receives the device mode value, not the tab
        // index.
        this.modeCallback = listener;
    }

    // ==================== 公共方法 ====================

    /**
     * 设置监听器
     *
     * @param listener 关闭面板时的回调接口
     */
    public void setModeListener(CloseableTripleCallback listener) {
        this.modeListener = listener;
    }

    // ==================== 数据刷新 ====================

    /** 刷新遥控器模式 */
    private void refreshModeState() {
        // Without an injected controller nothing is queried, and the tab keeps its previous
        // selection.
        if (rcController != null) {
            rcController.addListener(new ResultCallback2<AckGetRcMode>() {
                @Override
                public void onResult(CmdResult result, AckGetRcMode value) {
                    // Only successful replies are applied: device mode 1 selects tab 1, mode 2
                    // selects tab 0 and mode 3 selects tab 2; other values are ignored.
                    if (result.getSuccess()) {
                        switch (value.getMode()) {
                            case 1:
                                applyRockerMode(1);
                                break;
                            case 2:
                                applyRockerMode(0);
                                break;
                            case 3:
                                applyRockerMode(2);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 应用摇杆模式到 UI，更新指定方向的文字描述。
     *
     * @param mode 模式 0=日本, 1=美洲, 2=中国
     */
    void applyRockerMode(int mode) {
        // selectedMode is updated first so that it names the tab last applied, which the cancel
        // and failure paths use to roll back.
        selectedMode = mode;
        rockerSwitchTab.setSelect(mode);
        // The tab index also serves as the drawable level of both stick images.
        leftRockerImage.setImageLevel(mode);
        rightRockerImage.setImageLevel(mode);

        // Modes outside 0 to 2 still move the tab and images but leave the direction texts as they
        // were.
        switch (mode) {
            case 0:
                // 日本手
                leftSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                leftSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                leftSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                leftSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);

                rightSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                rightSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                rightSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                rightSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_down);
                break;

            // Compared with tab 0, the up/down and forward/back texts swap sticks.
            case 1:
                // 美洲手
                leftSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                leftSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                leftSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                leftSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_down);

                rightSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                rightSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                rightSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                rightSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
                break;

            // Compared with tab 0, the turn texts move to the right stick and the sideways texts
            // move to the left.
            case 2:
                // 中国手
                leftSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                leftSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                leftSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                leftSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);

                rightSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                rightSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                rightSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                rightSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_down);
                break;
        }
    }

    // ==================== 视图初始化与显示控制 ====================

    /** 初始化视图：绑定返回按钮和模式切换 Tab 的点击事件 */
    @Override
    public void initViews() {
        // bindView sets contentView and the views just before calling this, so the listeners are
        // attached to views that exist.
        if (contentView != null) {
            returnButton.setOnClickListener(this);
            rockerSwitchTab.setOnSelectListener(new X8TabItem.OnSelectListener() {
                @Override
                public void onSelect(int index, String title) {
                    // Tapping the current tab opens no dialog.
                    if (index == selectedMode) return;
                    showModeDialog(index);
                }
            });
        }
    }

    /**
     * 隐藏控制面板
     */
    @Override
    public void closeUi() {
        // The flag is cleared before hiding, so setSwitchEnabled ignores calls while the panel is
        // hidden.
        visibleFlag =false;
        contentView.setVisibility(View.GONE);
        clearState();
    }

    /**
     * 设置控制面板可见
     */
    @Override
    public void onDestroy() {
        // Setting the flag first lets the setSwitchEnabled call below take effect; the mode query
        // moves the tab only when its reply arrives.
        visibleFlag =true;
        contentView.setVisibility(View.VISIBLE);
        refreshModeState();loadSettings();
        // Apply initial enabled state
        setSwitchEnabled(relayFlag);
    }

    // ==================== 可用状态 ====================

    /**
     * 设置模式切换 Tab 是否可用（面板可见时生效）
     *
     * @param enabled 是否启用设置项
     */
    public void setSwitchEnabled(boolean enabled) {
        // Calls made while hidden are dropped, not stored; onDestroy reapplies relayFlag each time
        // the panel is shown.
        if (rockerSwitchTab != null & visibleFlag) {
            rockerSwitchTab.setEnabled(enabled);
            rockerSwitchTab.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    // ==================== Dialog 相关 ====================

    /**
     * 弹出模式确认对话框。
     * 用户确认后向遥控器发送设置命令。
     *
     * @param mode Tab 索引 0 / 1 / 2 对应 mode 2 / 1 / 3
     */
    public void showModeDialog(int mode) {
        // Each call builds a new dialog with its own listener holding the requested tab index.
        DoubleButtonDialog dialog = new DoubleButtonDialog(
                rootView.getContext(),
                getStringById(R.string.x8_rc_setting_model_dialog_title),
                getStringById(R.string.x8_rc_setting_model_dialog_content),
                new RockerModeSwitchListener(this, mode));
        dialog.show();
    }


    // ==================== 点击事件 ====================

    /**
     * 实现 View.OnClickListener 接口
     * 处理返回按钮点击
     */
    @Override
    public void onClick(View view) {
        // The panel closes first, then modeListener is notified if one was set.
        if (view.getId() == R.id.img_return) {
            closeUi();
            // 回调通知外部面板
            if (modeListener != null) {
                modeListener.onGammaAction();
            }
        }
    }

    // ==================== 视图绑定 ====================

    /**
     * 加载面板布局并绑定各控件
     *
     * @param parentView 父视图
     */
    @Override
    public void bindView(View parentView) {
        // With attachToRoot true, inflate returns parentView itself, so contentView is the parent,
        // the lookups below search its whole tree, and the visibility changes in closeUi and
        // onDestroy apply to the parent.
        contentView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.x8s21_main_rc_item_rocker_mode, (ViewGroup) parentView, true);
        returnButton = contentView.findViewById(R.id.img_return);
        rockerSwitchTab = contentView.findViewById(R.id.th_switch_rockers);

        leftRockerImage = contentView.findViewById(R.id.img_rocker_left);
        rightRockerImage = contentView.findViewById(R.id.img_rocker_right);

        leftSideLeftText = contentView.findViewById(R.id.tv_left_side_left);
        leftSideRightText = contentView.findViewById(R.id.tv_left_side_right);
        leftSideUpText = contentView.findViewById(R.id.tv_left_side_up);
        leftSideDownText = contentView.findViewById(R.id.tv_left_side_down);

        rightSideLeftText = contentView.findViewById(R.id.tv_right_side_left);
        rightSideRightText = contentView.findViewById(R.id.tv_right_side_right);
        rightSideUpText = contentView.findViewById(R.id.tv_right_side_up);
        rightSideDownText = contentView.findViewById(R.id.tv_right_side_down);

        context = contentView.getContext();
        
        // initViews runs last because it needs contentView and the views looked up above.
        initViews();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        
    }

    public void clearState() {

    }

    /**
     * Must be set before onDestroy for the mode query to run, and before a confirmed switch, where
     * it is used without a check.
     */
    public void setRcController(ControlCommands rcController) {
        this.rcController = rcController;
    }
}
