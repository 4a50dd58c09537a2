/*
 * Drives the gimbal settings panel, which is inflated lazily from a ViewStub on the first onReset
 * and only shown or hidden after that. Once inflated, it reads the pitch speed limit from the
 * device and lets the seek bar write it back. Calibration, horizontal trim and advanced setting
 * clicks are forwarded to a LoadListener, and parameter reset goes through a confirm dialog.
 * contentReady and the focus flags gate when focus changes may touch the views.
 */
package app.camera.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8ValueSeakBarView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.DeviceControlFacade;
import app.aircraft.DroneManager;
import app.base2.BaseView;
import app.base2.LoadListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckGetPitchSpeed;
import app.message.MessageBase;

public class GimbalItem extends BaseView implements View.OnClickListener {

    Button resetParamsButton;
    ProgressBar loadingBar;
    LinearLayout advancedSettingLayout;
    /**
     * Built on the first showResetDialog call and reused after that.
     */
    ConfirmDialog resetDialog;
    private Button calibrationButton;
    private Button horizontalTrimButton;
    private X8ValueSeakBarView pitchSpeedSeekBar;
    private LoadListener listener;
    private ViewStub stub;
    private View itemView;
    private ControlCommands gimbalData;
    private Context context;
    private DeviceControlFacade manager;
    /**
     * Set after the first focus-driven load and never cleared here.
     */
    private boolean dataRequested = false;
    private boolean visible = false;

    /**
     * The controls are enabled or dimmed for the current link state before the query. The query
     * runs only when connected and a manager is set. On success the seek bar shows the device
     * speed, and its confirm button is disabled because nothing is pending.
     */
    private void loadGimbalData() {
        boolean isConnected = DroneManager.getInstance().getState().isConnected();
        updateViewState(isConnected);
        if (isConnected && manager != null) {
            manager.queryPitchSpeed(new ResultCallback2<AckGetPitchSpeed>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetPitchSpeed o) {
                    if (cmdResult.getSuccess()) {
                        AckGetPitchSpeed ackGetPitchSpeed = o;
                        pitchSpeedSeekBar.setProgress(ackGetPitchSpeed.getSpeed());
                        pitchSpeedSeekBar.setImbConfirmEnable(false);
                    }
                }
            });
        }
    }

    public GimbalItem(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    @Override
    public void initViews() {
        // Called from onReset right after the views are looked up. The listener is attached only
        // if the manager was set before that first onReset.
        if (manager != null && pitchSpeedSeekBar != null) {
            pitchSpeedSeekBar.setConfirmListener(new X8ValueSeakBarView.ConfirmListener() {
                @Override
                public void onConfirm(float value) {
                    // The manager is checked again when the confirm fires, since it can be
                    // reassigned through setManager.
                    if (manager == null) return;
                    if (DroneManager.getInstance().getState().isConnected()) {
                        manager.setPitchSpeedLimit((int) pitchSpeedSeekBar.getCurrentValue(), new ResultCallback2() {
                            @Override
                            public void onResult(CmdResult cmdResult, Object o) {
                                // A null reply is ignored. Otherwise the reply is read as a
                                // MessageBase, and the confirm button is disabled for any message
                                // id other than 16.
                                if (o == null) {
                                    return;
                                }
                                MessageBase messageBase = (MessageBase) o;
                                if (messageBase.getMsgId() != 16) {
                                    pitchSpeedSeekBar.setImbConfirmEnable(false);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onHide() {
        // Before the first onReset nothing has been inflated, so there is nothing to hide.
        if (itemView == null) return;
        itemView.setVisibility(View.GONE);
        contentReady = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.visible == hasFocus) return;
        this.visible = hasFocus;
        // The focus value is recorded first. The views are touched only once content is ready and
        // inflated.
        if (!this.contentReady) return;
        if (this.itemView == null) return;


        updateViewState(hasFocus);

        if (hasFocus && !this.dataRequested) {
            this.loadGimbalData();
            this.dataRequested = true;
        }
    }

    @Override
    public void onReset() {
        // A ViewStub can be inflated only once, so itemView doubles as the "already inflated"
        // flag. Every later call only makes the panel visible again.
        if (itemView == null) {
            View view = stub.inflate();
            itemView = view.findViewById(R.id.x8_rl_main_gimbal_item);
            calibrationButton = view.findViewById(R.id.btn_gimbal_calibration);
            horizontalTrimButton = view.findViewById(R.id.btn_horizontal_trim);
            pitchSpeedSeekBar = view.findViewById(R.id.vsb_pitching_speed_limit);
            resetParamsButton = view.findViewById(R.id.btn_rest_params);
            loadingBar = view.findViewById(R.id.pb_restsystem_loading);
            advancedSettingLayout = view.findViewById(R.id.x8_ll_advanced_setting);
            resetParamsButton.setOnClickListener(this);
            calibrationButton.setOnClickListener(this);
            horizontalTrimButton.setOnClickListener(this);
            advancedSettingLayout.setOnClickListener(this);
            // The data is loaded before initViews. loadGimbalData calls updateViewState, which
            // needs the fields above assigned.
            loadGimbalData();
            initViews();
        }
        itemView.setVisibility(View.VISIBLE);
        contentReady = true;
    }

    public void updateViewState(boolean isConnected) {
        // This is a no-op until the stub has been inflated, because the buttons are still null.
        if (itemView == null) return;
        horizontalTrimButton.setEnabled(isConnected);
        pitchSpeedSeekBar.setViewEnable(isConnected);

        boolean advancedSupport = DroneManager.getInstance().getState().isAdvancedSupported();
        // Reset needs both a connection and advanced support. Horizontal trim needs only the
        // connection, and the calibration button is not changed here.
        resetParamsButton.setEnabled(advancedSupport && isConnected);
        resetParamsButton.setAlpha(advancedSupport && isConnected ? 1.0f : 0.4f);

        if (isConnected) {
            horizontalTrimButton.setAlpha(1.0f);
        } else {
            horizontalTrimButton.setAlpha(0.4f);
        }
    }

    public void showResetDialog() {
        if (resetDialog == null) {
            // The dialog captures context from the constructor. Only confirm has an effect, and
            // cancel just closes.
            resetDialog = new ConfirmDialog(context, context.getString(R.string.x8_gimbal_setting_gimbal_reset_params), context.getString(R.string.x8_gimbale_settting_rest_params_content), context.getString(R.string.x8_general_rest), new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    resetGimbalParams();
                    // After the reset command is sent, false is stored under the "sp_key_not_tips"
                    // key.
                    SPStoreManager.getInstance().saveObject("sp_key_not_tips", false);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        resetDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. Calibration calls onLoaded, horizontal trim calls onRetry and
        // advanced setting calls onLoading, each only if a listener is set. Reset opens the dialog
        // instead.
        int i = v.getId();
        if (i == R.id.btn_gimbal_calibration) {
            if (listener != null) {
                listener.onLoaded();
            }
        } else if (i == R.id.btn_horizontal_trim) {
            if (listener != null) {
                listener.onRetry();
            }
        } else if (i == R.id.btn_rest_params) {
            showResetDialog();
        } else if (i == R.id.x8_ll_advanced_setting) {
            if (listener != null) {
                listener.onLoading();
            }
        }
    }

    /**
     * The result is reported with a success or failure toast. The data is then reloaded in both
     * cases, so the seek bar reflects whatever the device now holds.
     */
    private void resetGimbalParams() {
        manager.resetParams(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {
                    X8ToastUtil.showToast(context, getResString(R.string.x8_gimbale_settting_rest_params_result_success), 0);
                } else {
                    X8ToastUtil.showToast(context, getResString(R.string.x8_gimbale_settting_rest_params_result_failed), 0);
                }
                loadGimbalData();
            }
        });
    }

    public void setGimbalData(ControlCommands gimbalData) {
        this.gimbalData = gimbalData;
    }

    public void setManager(DeviceControlFacade manager) {
        this.manager = manager;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindView(View rootView) {
        stub = rootView.findViewById(R.id.stub_gimbal_item);
    }

}
