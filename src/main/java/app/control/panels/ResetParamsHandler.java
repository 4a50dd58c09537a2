/*
 * Runs a parameter reset: once the user confirms a dialog, it restores local defaults, sends three
 * commands and, two seconds later, shows a success or failure toast. stepTracker is the shared
 * state. runRestoreSequence clears it, the local step and each command callback set one flag, and
 * handleMessage reads the flags when the delayed message arrives. ResetParamsListener is told when
 * the sequence starts and again after the verdict is shown. The object must be created on a thread
 * with a Looper, since its Handler posts the delayed check there.
 */
package app.control.panels;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.midaro.mission.CallbackRegistrar;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.DeviceControlFacade;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flight.FlagSet;
import x8.control.base.DroneState;
import x8.control.base.OptionKeys;

/**
 * 【功能】重置参数功能处理器
 *
 * 流程：
 * 1. 用户点击"重置参数" → 弹出确认对话框
 * 2. 确认后 → 恢复本地默认设置，并依次发送 3 条命令
 * 3. 2 秒后根据各步骤标记判定成功/失败，并提示
 */
public class ResetParamsHandler implements Handler.Callback {

    // ================ 依赖注入 ================
    ControlCommands session;

    /**
     * Sends queryDevice; its reply sets only the fourth flag.
     */
    DeviceControlFacade commandSender;
    /**
     * Flag use: first for the local defaults, second for queryAll, third for setLightMode, fourth
     * for queryDevice.
     */
    FlagSet stepTracker;                // 各步骤完成状态

    // ================ UI 与监听 ================
    Context context;
    ResetParamsListener listener;
    Handler handler;
    DoubleButtonDialog resetDialog;

    /**
     * 【功能】构造函数
     *
     * @param context       Android 上下文（用于 Toast）
     * @param commandSender 设备控制接口
     * @param session       控制命令接口
     * @param listener      重置开始/完成回调
     */
    public ResetParamsHandler(Context context,
                             DeviceControlFacade commandSender,
                             ControlCommands session,
                             ResetParamsListener listener) {
        // Handler(Callback) binds to the current thread's Looper, so handleMessage runs on the
        // thread that built this object.
        this.handler = new Handler(this);
        this.session = session;
        this.stepTracker = new FlagSet();
        this.listener = listener;
        this.context = context;
        this.commandSender = commandSender;
    }

    /**
     * 【功能】执行重置流程
     */
    public void runRestoreSequence() {
        // Clearing comes first so that flags left from an earlier run cannot count toward this
        // run's verdict.
        stepTracker.reset();  // 重置状态标记

        listener.onStart();

        // 恢复本地默认设置
        applyRestoreSettings();

        // 依次发送 3 条命令
        requestParamsFlag();
        // The commands are only sent here; their callbacks set flags whenever replies arrive, in
        // any order.
        checkStateFlag();
        // The check is posted for 2000 ms later no matter how many replies have come in; a reply
        // after that still sets its flag but no longer affects the toast.
        checkDeviceFlag();

        // 2 秒后检验是否全部成功
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * 【功能】恢复本地默认设置
     */
    private void applyRestoreSettings() {
        // The defaults go to the in-memory DroneState and, for the map style and unity options, to
        // SPStoreManager as well, so both agree.
        DroneState.getInstance().setLowPowerReturn(true);
        DroneState.getInstance().setLowPowerLanding(true);

        // 恢复遥控器默认五键
        saveDefaultKeys();

        SPStoreManager.getInstance().saveInt(
            OptionKeys.mapStyleOptionKey,
            OptionKeys.mapMode);
        DroneState.getInstance().setIndex(OptionKeys.mapMode);

        SPStoreManager.getInstance().saveBoolean(
            OptionKeys.unityOptionKey,
            true);
        DroneState.getInstance().setVisible(true);

        // 标记本地设置步骤完成
        stepTracker.setFirstFlag(true);
    }

    /**
     * 【功能】保存默认的五个按键配置
     */
    private void saveDefaultKeys() {
        // Same keys and values as RcSettingsHolder.resetKeyDefaults, but no button labels are
        // refreshed here.
        SPStoreManager.getInstance().saveInt("five_key_up_key", 0);
        SPStoreManager.getInstance().saveInt("five_key_down_key", 1);
        SPStoreManager.getInstance().saveInt("five_key_left_key", 2);
        SPStoreManager.getInstance().saveInt("five_key_right_key", 3);
        SPStoreManager.getInstance().saveInt("five_key_centre_key", 4);
    }

    /**
     * 【功能】展示重置确认对话框（用户触发）
     */
    public void showRestoreDialog() {
        // Built on the first call and reused afterwards.
        if (resetDialog == null) {
            resetDialog = new DoubleButtonDialog(context,
                    context.getString( R.string.x8_general_version_rest_paramters),
                    context.getString( R.string.x8_general_rest_paramters_content),
                    context.getString( R.string.x8_general_rest),
                    new DoubleButtonDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                        }  // 取消：无操作

                        @Override
                        public void onRightClick() {
                            runRestoreSequence();  // 确认：执行重置
                        }
                    });
        }
        resetDialog.show();
    }

    /**
     * 【功能】处理校验结果（2秒后的延迟消息）
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Success needs the first three flags: local defaults, queryAll and setLightMode; the
        // fourth flag from queryDevice is not read here.
        if (this.stepTracker.getFirstFlag() && this.stepTracker.getSecondFlag() && this.stepTracker.getThirdFlag()) {
            X8ToastUtil.showToast(this.context, this.context.getString(R.string.x8_general_rest_paramters_success), Toast.LENGTH_SHORT);
        } else {
            X8ToastUtil.showToast(this.context, this.context.getString(R.string.x8_general_rest_paramters_fail), Toast.LENGTH_SHORT);
        }

        // 重新注册所有监听
        CallbackRegistrar.getInstance().registerAll();

        // Callbacks are re-registered and the listener is told to finish whatever the verdict.
        listener.onFinish();
        // Returning false lets Handler also run its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }

    // ========== 3 条独立命令 ==========

    /**
     * 【命令 3】queryDevice 命令
     */
    private void checkDeviceFlag() {
        // Only a successful reply sets the fourth flag; a failure or no reply leaves it false.
        commandSender.queryDevice(
                new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object value) {
                        if (result.getSuccess()) {
                            stepTracker.setFourthFlag(true);
                        }
                    }
                }
        );
    }

    /**
     * 【命令 2】queryAll 命令
     */
    private void checkStateFlag() {
        // Only a successful reply sets the second flag.
        session.queryAll(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object msg) {
                if (result.getSuccess()) {
                    stepTracker.setSecondFlag(true);
                }
            }
        });
    }

    /**
     * 【命令 1】setLightMode(1) 命令
     */
    private void requestParamsFlag() {
        // Only a successful reply sets the third flag.
        session.setLightMode(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object msg) {
                if (result.getSuccess()) {
                    stepTracker.setThirdFlag(true);
                }
            }
        },(byte) 1);
    }

    /**
     * 【功能】重置参数监听器
     */
    public interface ResetParamsListener {
        /**
         * 【功能】重置流程开始
         */
        void onStart();

        /**
         * 【功能】重置流程完成
         */
        void onFinish();
    }
}
