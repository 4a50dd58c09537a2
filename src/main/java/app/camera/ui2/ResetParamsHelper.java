/*
 * Runs a full parameter reset after confirmation: saves local defaults, sends three asynchronous
 * commands, then judges the outcome two seconds later from the flags those steps set. In Flags,
 * saveDefaults sets the first flag synchronously, queryAll sets the second, setLightMode the third
 * and restoreDefaults the fourth. The outcome toast reads only the first three. listener.onStart
 * runs before any step, and onFinish runs from handleMessage on the handler's thread.
 */
package app.camera.ui2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.midaro.mission.CallbackRegistrar;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.DeviceControlFacade;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model4.Flags;
import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import x8.control.base.DroneState;
import x8.control.base.OptionKeys;

public class ResetParamsHelper implements Handler.Callback {

    public interface ResetParamsListener {
        void onStart();

        void onFinish();
    }

    Context context;
    ConfirmDialog resetDialog;


    ControlCommands controller;
    Handler handler;
    Flags progress;
    ResetParamsListener listener;
    DeviceControlFacade paramStore;

    public ResetParamsHelper(Context context, DeviceControlFacade paramStore, ControlCommands controller, ResetParamsListener listener) {
        // The handler uses the constructing thread's looper, so the helper is built on a looper
        // thread such as the main one.
        this.handler = new Handler(this);
        this.controller = controller;
        this.progress = new Flags();
        this.listener = listener;
        this.context = context;
        this.paramStore = paramStore;
    }


    public void showResetConfirm() {
        if (resetDialog == null) {
            // Built once on first use and reused.
            resetDialog = new ConfirmDialog(context, context.getString(R.string.x8_general_version_rest_paramters), context.getString(R.string.x8_general_rest_paramters_content), context.getString(R.string.x8_general_rest), new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {

                    runReset();
                }
            });
        }
        resetDialog.show();
    }

    private void runReset() {
        progress.reset();
        listener.onStart();

        saveDefaults();
        // The commands are sent back to back without waiting; a reply that arrives after the
        // two-second check does not change the reported outcome.
        resetRemoteParams();
        resetControllerParams();
        resetStoreParams();
        // results are evaluated after a fixed delay
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    private void saveDefaults() {
        // Writes drone state and preferences synchronously, then sets the first flag without
        // checking anything.
        DroneState.getInstance().setLowPowerReturn(true);
        DroneState.getInstance().setLowPowerLanding(true);
        saveFiveKeyDefaults();
        SPStoreManager.getInstance().saveInt(OptionKeys.mapStyleOptionKey, OptionKeys.mapMode);
        DroneState.getInstance().setIndex(OptionKeys.mapMode);
        SPStoreManager.getInstance().saveBoolean(OptionKeys.unityOptionKey, true);
        DroneState.getInstance().setVisible(true);
        progress.setFirst(true);
    }

    /**
     * The same indices 0 to 4 that RcSettingsPage uses as defaults.
     */
    private void saveFiveKeyDefaults() {
        SPStoreManager.getInstance().saveInt("five_key_up_key", 0);
        SPStoreManager.getInstance().saveInt("five_key_down_key", 1);
        SPStoreManager.getInstance().saveInt("five_key_left_key", 2);
        SPStoreManager.getInstance().saveInt("five_key_right_key", 3);
        SPStoreManager.getInstance().saveInt("five_key_centre_key", 4);
    }

    @Override
    public boolean handleMessage(Message msg) {

        // For example, a failed queryAll leaves the second flag false, so the failure toast shows
        // even if the other steps succeeded.
        if (progress.getFirst() && progress.getSecond() && progress.getThird()) {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_general_rest_paramters_success), 0);
        } else {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_general_rest_paramters_fail), 0);
        }

        // Runs after every reset, whatever the outcome. Returning false lets the Handler's own
        // handleMessage run as well.
        CallbackRegistrar.getInstance().registerAll();
        listener.onFinish();
        return false;
    }

    private void resetStoreParams() {

        // A successful reply sets the fourth flag, which handleMessage does not check.
        paramStore.restoreDefaults(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {

                    progress.setFourth(true);
                }
            }
        });

    }

    private void resetControllerParams() {
        controller.queryAll(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {

                    progress.setSecond(true);
                }
            }
        });
    }

    private void resetRemoteParams() {
        controller.setLightMode(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {

                    progress.setThird(true);
                }
            }
        }, (byte) 1);
    }
}
