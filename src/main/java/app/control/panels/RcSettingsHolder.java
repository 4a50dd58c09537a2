/*
 * Remote-controller settings panel that builds its view lazily from a ViewStub and passes button
 * taps to an injected SeekCallback. bindView must run before the first onDestroy call. onDestroy
 * inflates the stub, wires the buttons, fills the five-key labels from SPStoreManager, then calls
 * initViews so the AP mode tab gets its listener. AP mode tab changes go through a confirmation
 * dialog handled by RockerModeDialogListener and RockerModeApplyCallback, which read and write
 * modeTab and selectedMode directly. rcItemView and visibleFlag decide which methods act: closeUi
 * does nothing before inflation, and onVisibilityChanged is ignored while the panel is hidden.
 */
package app.control.panels;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8TabItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.BaseControlView;
import app.flow.IndexCallback;
import app.flow.SeekCallback;
import app.model3.AckGetRcMode;

/**
 * 遥控器设置面板（Holder）
 * 职责：处理遥控器模式、摇杆模式、五键遥控、重置参数等
 */
public class RcSettingsHolder extends BaseControlView implements View.OnClickListener {

    /**
     * Taken from the constructor's view and used for the toasts shown after a reset.
     */
    private Context context;

    // ================ 控制器引用 ================
    ControlCommands rcController;
    /**
     * Receives the panel's button actions; while it is null, every onClick branch except reset
     * does nothing.
     */
    SeekCallback rcListener;  // 按钮事件回调

    // ================ 视图 ================
    private ViewStub keyStub;      // ViewStub 延迟加载
    /**
     * Stays null until the first onDestroy call inflates the stub; initViews, onDestroy and
     * closeUi use that null to tell an uninflated panel apart.
     */
    private View rcItemView;       // 实际的遥控器设置视图
    /**
     * Package-visible so the dialog listener and apply callback can reselect a tab; tab 0 stands
     * for mode value 1 and tab 1 for mode value 0.
     */
    X8TabItem modeTab;             // AP 模式切换 Tab
    private Button rcCalibrationButton;    // 遥控器校准
    private Button rockerModeButton;       // 摇杆模式选择
    private Button rcCodeButton;           // 遥控器对码
    private Button fiveKeyUpButton;        // 五键-上
    private Button fiveKeyDownButton;      // 五键-下
    private Button fiveKeyLeftButton;      // 五键-左
    private Button fiveKeyRightButton;     // 五键-右
    private Button fiveKeyCentreButton;    // 五键-中心
    private Button resetParamsButton;      // 重置参数
    /**
     * Created on the first reset tap and reused on later taps.
     */
    private DoubleButtonDialog resetDialog; // 重置确认对话框

    /**
     * Static, so every instance shares the array most recently loaded by bindView; the stored
     * five-key values are indices into it.
     */
    public static String[] keyNames;  // 五键名称数组

    // 当前模式 Tab 选中项
    int selectedMode = 0;

    public RcSettingsHolder(View view) {
        super(view);
        context = view.getContext();
    }

    /**
     * Only looks up the stub and loads the option names; nothing is inflated here, so the button
     * fields stay null until the panel is first shown.
     */
    @Override
    public void bindView(View contentView) {
        keyStub = (ViewStub) contentView.findViewById(R.id.stub_rc_item);
        keyNames = contentView.getContext().getResources()
                .getStringArray(R.array.x8s21_five_key_define_option);
    }

    /**
     * Installs the tab listener only once the view is inflated, which is why onDestroy calls it
     * right after inflation.
     */
    @Override
    public void initViews() {
        // 设置模式切换监听
        if (rcItemView != null) {
            modeTab.setOnSelectListener(new X8TabItem.OnSelectListener() {
                @Override
                public void onSelect(int index, String title) {
                    // selectedMode holds a tab index, so the raw index is compared before the
                    // swap; tapping the current tab opens no dialog.
                    if (selectedMode == index) {
                        return;
                    }
                    // Tab 索引与模式值 0/1 互换
                    if (index == 0) {
                        index = 1;
                    } else if (index == 1) {
                        index = 0;
                    }
                    showModeSwitchDialog(index);
                }
            });
        }
    }

    /**
     * Shows the panel. The first call inflates the stub, which needs keyStub and keyNames from
     * bindView, then binds and wires all nine buttons and fills the five-key labels; later calls
     * only make the view visible again.
     */
    @Override
    public void onDestroy() {
        if (rcItemView == null) {
            // 首次显示时 inflate ViewStub
            rcItemView = keyStub.inflate().findViewById(R.id.x8_rl_main_rc_item);
            modeTab = rcItemView.findViewById(R.id.th_ap_module);
            rcCalibrationButton = rcItemView.findViewById(R.id.btn_rc_calibration);
            rockerModeButton = rcItemView.findViewById(R.id.btn_rocker_mode);
            rcCodeButton = rcItemView.findViewById(R.id.btn_rc_code);
            fiveKeyUpButton = rcItemView.findViewById(R.id.btn_five_key_up);
            fiveKeyDownButton = rcItemView.findViewById(R.id.btn_five_key_down);
            fiveKeyLeftButton = rcItemView.findViewById(R.id.btn_five_key_left);
            fiveKeyRightButton = rcItemView.findViewById(R.id.btn_five_key_right);
            fiveKeyCentreButton = rcItemView.findViewById(R.id.btn_five_key_center);
            resetParamsButton = rcItemView.findViewById(R.id.x8_rc_btn_rest_params);

            // 添加点击监听
            rcCalibrationButton.setOnClickListener(this);
            rockerModeButton.setOnClickListener(this);
            rcCodeButton.setOnClickListener(this);
            fiveKeyUpButton.setOnClickListener(this);
            fiveKeyDownButton.setOnClickListener(this);
            fiveKeyLeftButton.setOnClickListener(this);
            fiveKeyRightButton.setOnClickListener(this);
            fiveKeyCentreButton.setOnClickListener(this);
            resetParamsButton.setOnClickListener(this);

            // 恢复五键名字
            refreshKeyLabels();

            // Runs after rcItemView is assigned, so the null check inside initViews passes and the
            // tab listener is actually installed.
            initViews();
        }

        rcItemView.setVisibility(View.VISIBLE);

        // 加载当前摇杆模式
        loadRockerModeState();

        // Set last, so onVisibilityChanged starts acting only once the views exist.
        visibleFlag = true;
    }

    /**
     * 【功能】加载当前摇杆模式状态
     */
    private void loadRockerModeState() {
        // With no controller injected this does nothing, so setRcController must run before the
        // panel is shown for the label to be filled.
        if (rcController != null) {
            rcController.addListener(new ResultCallback2<AckGetRcMode>() {
                @Override
                public void onResult(CmdResult result, AckGetRcMode value) {
                    // The result code is not checked: any non-null acknowledgement updates the
                    // label, and a null value leaves the label as it is.
                    if (value == null) return;
                    setRockerModeLabel(value.getMode());
                }
            });
        }
    }


    /**
     * 【功能】刷新五键标签显示
     * 从 SPStoreManager 读取五键映射索引，设置对应名称
     */
    private void refreshKeyLabels() {
        // Each stored index is applied only when it is below keyNames.length; otherwise the button
        // keeps its current text. The down, left, right and centre keys fall back to 1 to 4 when
        // nothing is stored.
        int upKey = SPStoreManager.getInstance().getInt("five_key_up_key");
        if (upKey < keyNames.length) {
            fiveKeyUpButton.setText(keyNames[upKey]);
        }

        int downKey = SPStoreManager.getInstance().getInt("five_key_down_key", 1);
        if (downKey < keyNames.length) {
            fiveKeyDownButton.setText(keyNames[downKey]);
        }

        int leftKey = SPStoreManager.getInstance().getInt("five_key_left_key", 2);
        if (leftKey < keyNames.length) {
            fiveKeyLeftButton.setText(keyNames[leftKey]);
        }

        int rightKey = SPStoreManager.getInstance().getInt("five_key_right_key", 3);
        if (rightKey < keyNames.length) {
            fiveKeyRightButton.setText(keyNames[rightKey]);
        }

        int centreKey = SPStoreManager.getInstance().getInt("five_key_centre_key", 4);
        if (centreKey < keyNames.length) {
            fiveKeyCentreButton.setText(keyNames[centreKey]);
        }
    }

    /**
     * 【功能】重置五键为默认值
     * 索引：0=上, 1=下, 2=左, 3=右, 4=中心
     */
    private void resetKeyDefaults() {
        // Writes the same defaults that refreshKeyLabels and onClick fall back to, then refreshes
        // so the buttons match the store.
        SPStoreManager.getInstance().saveInt("five_key_up_key", 0);
        SPStoreManager.getInstance().saveInt("five_key_down_key", 1);
        SPStoreManager.getInstance().saveInt("five_key_left_key", 2);
        SPStoreManager.getInstance().saveInt("five_key_right_key", 3);
        SPStoreManager.getInstance().saveInt("five_key_centre_key", 4);
        refreshKeyLabels();
    }

    @Override
    public void closeUi() {
        // There is nothing to hide before the first show.
        if (rcItemView == null) return;
        rcItemView.setVisibility(View.GONE);
        // Clearing the flag makes onVisibilityChanged return early until the panel is shown again.
        visibleFlag = false;
    }

    /**
     * 【功能】根据连接与飞行状态刷新各控件的可用状态
     *
     * @param visible 是否可用
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        // visibleFlag is set only after inflation, so the unchecked modeTab and resetParamsButton
        // calls below run only once those views exist.
        if (!visibleFlag) {
            return;
        }
        if (modeTab != null) {
            // The AP mode tab is usable only when the flag is true and the remote controller is
            // connected.
            boolean enabled = visible && DroneManager.getInstance().getConnectState().isRcConnected();
            modeTab.setAlpha(enabled ? 1.0f : 0.4f);
            modeTab.setEnabled(enabled);
        }
        // The rocker mode button is locked only while the flag is true and the aircraft is flying;
        // with the flag false it stays enabled.
        boolean disabled = visible && DroneManager.getInstance().getConnectState().isFlying();
        if (rockerModeButton != null) {
            rockerModeButton.setAlpha(disabled ? 0.4f : 1.0f);
            rockerModeButton.setEnabled(!disabled);
        }

        // 恢复模式
        selectedMode = DroneManager.getInstance().getRcInfo().getApMode() == 0 ? 1 : 0;
        // selectedMode comes from the AP mode on the line above: mode 0 gives tab 1 and any other
        // value gives tab 0, the same swap initViews applies to taps.
        modeTab.setSelect(selectedMode);
        // Reset needs a connected remote controller as well as the flag.
        boolean enable = DroneManager.getInstance().getConnectState().isRcConnected();
        resetParamsButton.setEnabled(enable && visible);
        resetParamsButton.setAlpha(enable && visible? 1.0f:0.4f);

    }

    /**
     * 【功能】更新指定五键的名称
     *
     * @param keyIndex    0=上, 1=下, 2=左, 3=右, 4=中心
     * @param optionIndex keyNames 中的索引
     */
    public void updateKeyLabel(int keyIndex, int optionIndex) {
        // keyIndex values outside 0 to 4 change nothing; optionIndex is used as given, so callers
        // must keep it within keyNames.
        switch (keyIndex) {
            case 0:
                fiveKeyUpButton.setText(keyNames[optionIndex]);
                break;
            case 1:
                fiveKeyDownButton.setText(keyNames[optionIndex]);
                break;
            case 2:
                fiveKeyLeftButton.setText(keyNames[optionIndex]);
                break;
            case 3:
                fiveKeyRightButton.setText(keyNames[optionIndex]);
                break;
            case 4:
                fiveKeyCentreButton.setText(keyNames[optionIndex]);
                break;
        }
    }

    /**
     * 【功能】显示模式切换确认对话框
     */
    public void showModeSwitchDialog(int targetMode) {
        // A new dialog is built on each call; confirming sends targetMode through
        // RockerModeDialogListener, and cancelling reselects the tab held in selectedMode.
        DoubleButtonDialog dialog = new DoubleButtonDialog(rootView.getContext(),
                getStringById(R.string.x8_rc_setting_ap_dialog_title),
                getStringById(R.string.x8_rc_setting_ap_dialog_content),
                new RockerModeDialogListener(this, targetMode));
        dialog.show();
    }

    /**
     * 【功能】按钮点击处理
     */
    @Override
    public void onClick(View view) {
        // The rocker mode button hands rockerModeCallback to rcListener, so a chosen index comes
        // back here as a label update.
        if (view.getId() == R.id.btn_rocker_mode) {
            if (rcListener != null) {
                rcListener.setListener(rockerModeCallback);
            }
        } else if (view.getId() == R.id.btn_five_key_up) {
            if (rcListener != null) {
                // Each five-key button passes its key index, 0 to 4, and the option currently
                // stored for it, using the same defaults as refreshKeyLabels.
                rcListener.onRangeChanged(0, SPStoreManager.getInstance()
                        .getInt("five_key_up_key"));
            }
        } else if (view.getId() == R.id.btn_five_key_down) {
            if (rcListener != null) {
                rcListener.onRangeChanged(1, SPStoreManager.getInstance()
                        .getInt("five_key_down_key", 1));
            }
        } else if (view.getId() == R.id.btn_five_key_left) {
            if (rcListener != null) {
                rcListener.onRangeChanged(2, SPStoreManager.getInstance()
                        .getInt("five_key_left_key", 2));
            }
        } else if (view.getId() == R.id.btn_five_key_right) {
            if (rcListener != null) {
                rcListener.onRangeChanged(3, SPStoreManager.getInstance()
                        .getInt("five_key_right_key", 3));
            }
        } else if (view.getId() == R.id.btn_five_key_center) {
            if (rcListener != null) {
                rcListener.onRangeChanged(4, SPStoreManager.getInstance()
                        .getInt("five_key_centre_key", 4));
            }
        } else if (view.getId() == R.id.btn_rc_code) {
            if (rcListener != null) {
                // Pairing and calibration both hide this panel after notifying rcListener, but
                // only when a listener is set.
                rcListener.onStart();
                hideView();
            }
        } else if (view.getId() == R.id.btn_rc_calibration) {
            if (rcListener != null) {
                rcListener.onStop();
                hideView();
            }
        } else if (view.getId() == R.id.x8_rc_btn_rest_params) {
            // Reset does not depend on rcListener and opens its confirmation dialog directly.
            showResetDialog();
        }
    }

    // ================ Listener 接口 ================

    // 摇杆模式切换回调
    IndexCallback rockerModeCallback = new IndexCallback() {
        @Override
        public void onIndexSelected(int index) {
            // The index is passed through unchanged, so setRockerModeLabel treats it as a mode
            // value, and only 1, 2 and 3 change the text.
            setRockerModeLabel(index);
        }
    };

    /**
     * 【功能】重置参数确认对话框
     */
    public void showResetDialog() {
        if (resetDialog == null) {
            resetDialog = new DoubleButtonDialog(rootView.getContext(),
                    rootView.getContext().getString(R.string.x8_rc_reset_params),
                    rootView.getContext().getString(R.string.x8_rc_reset_params_hint),
                    rootView.getContext().getString(R.string.x8_general_rest),
                    new DoubleButtonDialog.ButtonListener() {
                        @Override
                        public void onRightClick() {
                            resetParams();  // 确认后执行重置
                        }

                        @Override
                        public void onLeftClick() {
                            // 取消无操作
                        }
                    });
        }
        resetDialog.show();
    }

    /**
     * 【功能】执行遥控器参数重置
     */
    private void resetParams() {
        // rcController is used here without a check, so it must already be set. The call is
        // setLightMode with argument 1, the same call ResetParamsHandler sends in its reset
        // sequence.
        rcController.setLightMode(
                new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object value) {
                        // On success the five keys go back to 0 to 4 in the store and on screen,
                        // and the rocker label is queried again; either outcome ends with a long
                        // toast.
                        if (result.getSuccess()) {
                            resetKeyDefaults();  // 重置五键到默认名字
                            loadRockerModeState();  // 重新加载摇杆模式

                            X8ToastUtil.showToast(context,
                                    context.getString(R.string.x8_rc_reset_params_successd), Toast.LENGTH_LONG);
                        } else {
                            X8ToastUtil.showToast(context,
                                    context.getString(R.string.x8_rc_reset_params_hint_failed), Toast.LENGTH_LONG);
                        }
                    }
                }, (byte) 1);
    }

    /**
     * 【功能】更新摇杆模式标签
     */
    public void setRockerModeLabel(int mode) {
        // Values other than 1, 2 and 3 leave the text unchanged; rockerModeButton exists only
        // after the first show, so this must not run before inflation.
        switch (mode) {
            case 1:
                // 美洲（America）模式
                rockerModeButton.setText(R.string.x8_rc_setting_america_rocker);
                break;

            case 2:
                // 日本（Japanese）模式
                rockerModeButton.setText(R.string.x8_rc_setting_japanese_rocker);
                break;

            case 3:
                // 中国（Chinese）模式
                rockerModeButton.setText(R.string.x8_rc_setting_chinese_rocker);
                break;
        }
    }

    public void updateEnabledState(boolean enabled) {
    }

    /**
     * 【功能】允许父容器获得 rcController 引用，用于 listener 注册
     */
    public void setRcController(ControlCommands controller) {
        // Must be set before the panel is first shown: loadRockerModeState skips without it, while
        // resetParams and the mode dialog use it without a check.
        this.rcController = controller;
    }

    /**
     * 【功能】允许父容器设置按钮事件监听器
     */
    public void setRcListener(SeekCallback listener) {
        // May stay null; onClick then ignores every button except reset.
        this.rcListener = listener;
    }
}
