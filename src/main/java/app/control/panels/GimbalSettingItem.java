/*
 * Builds the gimbal settings panel lazily from a ViewStub the first time onDestroy runs, then
 * shows and hides it through onDestroy and closeUi. The panel reads the pitch speed from the drone
 * into a seek bar and writes it back on confirm. It resets gimbal parameters after a confirmation
 * dialog and forwards the calibration, trim and advanced buttons to a QuadCallback. Enabling
 * follows onVisibilityChanged, which drops repeated values and acts only while the panel is shown.
 * The presenter must be injected before the first onDestroy, because initViews runs only then.
 */
package app.control.panels;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8ValueSeakBarView;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.flow.BaseControlView;
import app.flow.QuadCallback;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.DeviceControlFacade;

import app.aircraft.DroneManager;

import app.model3.AckGetPitchSpeed;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.model3.X8BaseMessage;

public class GimbalSettingItem extends BaseControlView implements View.OnClickListener {

    private ControlCommands gimbalManager;
    private QuadCallback navigationListener;
    private Button calibrationButton;
    private DeviceControlFacade presenter;
    private Button trimButton;
    DoubleButtonDialog resetDialog;
    Button restButton;
    ProgressBar restProgress;
    private X8ValueSeakBarView pitchLimitBar;
    LinearLayout advancedLayout;
    private View itemView;
    /**
     * Set once onVisibilityChanged has fetched the pitch speed.
     */
    private boolean initialized = false;
    /**
     * Last value passed to onVisibilityChanged, used to skip repeated values.
     */
    private boolean loaded = false;
    private Context context;

    public GimbalSettingItem(View view) {
        super(view);
        // The context is kept for the reset dialog and the toasts.
        context = view.getContext();
    }

    @Override
    public void initViews() {
        // Called from onDestroy right after inflation. If no presenter is set at that moment, the
        // confirm listener is never attached.
        if (presenter == null || pitchLimitBar == null) {
            return;
        }
        //配置俯仰速度
        pitchLimitBar.setConfirmListener(new X8ValueSeakBarView.ConfirmListener() {
            @Override
            public void onConfirm(float currentValue) {
                // Sends the bar's current value truncated to int (37.9 becomes 37), and sends
                // nothing while disconnected.
                if (presenter != null && DroneManager.getInstance().getDroneState().isConnected()) {
                    presenter.setPitchSpeed((int) pitchLimitBar.getCurrentValue(), new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object content) {
                            // A reply without content leaves the confirm button as it is.
                            if (content == null) {
                                return;
                            }
                            X8BaseMessage base = (X8BaseMessage) content;
                            if (base.getMsgId() != 16) {//如果返回的messageid为0x10 则不设置确认按钮不可点击
                                pitchLimitBar.setImbConfirmEnable(false);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void closeUi() {
        // Before the stub is inflated there is nothing to hide, and visibleFlag keeps its value.
        if (itemView == null) {
            return;
        }
        itemView.setVisibility(View.GONE);
        visibleFlag = false;
    }


    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (loaded == isVisible) {
            return;
        }
        this.loaded = isVisible;
        // Until onDestroy has inflated and shown the panel, only loaded is tracked.
        if (visibleFlag && itemView != null) {
            updateControls(isVisible);
            if (isVisible && !initialized) {
                loadPitchLimit();
                initialized = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        // A ViewStub can be inflated only once, so widgets are looked up and listeners attached
        // only on the first call. Later calls just show the panel again.
        if (itemView == null) {
            View inflateView = stub.inflate();
            itemView = inflateView.findViewById(R.id.x8_rl_main_gimbal_item);
            calibrationButton = inflateView.findViewById(R.id.btn_gimbal_calibration);
            trimButton = inflateView.findViewById(R.id.btn_horizontal_trim);
            pitchLimitBar = inflateView.findViewById(R.id.vsb_pitching_speed_limit);

            restButton = inflateView.findViewById(R.id.btn_rest_params);
            restProgress = inflateView.findViewById(R.id.pb_restsystem_loading);
            advancedLayout = inflateView.findViewById(R.id.x8_ll_advanced_setting);

            restButton.setOnClickListener(this);
            calibrationButton.setOnClickListener(this);
            trimButton.setOnClickListener(this);
            advancedLayout.setOnClickListener(this);

            // This fetch is separate from the one in onVisibilityChanged, which still runs once on
            // the first true update.
            loadPitchLimit();
            initViews();
        }
        itemView.setVisibility(View.VISIBLE);
        visibleFlag = true;
    }

    public void updateControls(boolean enable) {
        if (itemView == null) {
            return;
        }
        trimButton.setEnabled(enable);
        pitchLimitBar.setViewEnable(enable);
        // The reset button also needs canChangeSettings, while the trim button and seek bar follow
        // enable alone. The calibration button and the advanced row are never disabled here.
        boolean sportEnable = DroneManager.getInstance().getDroneState().canChangeSettings();
        restButton.setEnabled(sportEnable && enable);
        restButton.setAlpha(sportEnable && enable ? 1.0f : 0.4f);
        if (enable) {
            trimButton.setAlpha(1.0f);
        } else {
            trimButton.setAlpha(0.4f);
        }
    }

    private void loadPitchLimit() {
        boolean connected = DroneManager.getInstance().getDroneState().isConnected();
        updateControls(connected);
        if (!connected || presenter == null) {
            return;
        }
        presenter.getPitchSpeed(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object content) {
                AckGetPitchSpeed pitchSpeed = (AckGetPitchSpeed) content;
                if (result.isSuccess()) {
                    // On success the drone's speed becomes the bar progress, and confirm is turned
                    // off because nothing has been changed yet.
                    pitchLimitBar.setProgress(pitchSpeed.getSpeed());
                    pitchLimitBar.setImbConfirmEnable(false);
                }
            }
        });
    }

    public void showResetDialog() {
        // Built once and reused.
        if (resetDialog == null) {
            resetDialog = new DoubleButtonDialog(
                    context,
                    context.getString(R.string.x8_gimbal_setting_gimbal_reset_params),
                    context.getString(R.string.x8_gimbale_settting_rest_params_content),
                    context.getString(R.string.x8_general_rest),
                    new DoubleButtonDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                        }

                        @Override
                        public void onRightClick() {
                            resetGimbalParams();
                            // After the reset is sent, FALSE is stored under sp_key_not_tips in
                            // the shared store.
                            SPStoreManager.getInstance().saveObject("sp_key_not_tips", Boolean.FALSE);
                        }
                    });
        }
        resetDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Calibration goes to onTwo, trim to onFour and the advanced row to onOne; each is skipped
        // when no listener is set. Reset opens the confirmation dialog.
        if (id == R.id.btn_gimbal_calibration) {
            //云台校准
            if (navigationListener != null) {
                navigationListener.onTwo();
            }
        } else if (id == R.id.btn_horizontal_trim) {
            //水平微调
            if (navigationListener != null) {
                navigationListener.onFour();
            }
        } else if (id == R.id.btn_rest_params) {
            //重置参数
            showResetDialog();
        } else if (id == R.id.x8_ll_advanced_setting) {
            if (navigationListener != null) {
                navigationListener.onOne();
            }
        }
    }

    private void resetGimbalParams() {
        //重置系统
        presenter.resetGimbal(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object content) {
                if (result.isSuccess()) {
                    //重置成功
                    X8ToastUtil.showToast(context, getStringById(R.string.x8_gimbale_settting_rest_params_result_success), Toast.LENGTH_SHORT);
                } else {
                    //重置失败
                    X8ToastUtil.showToast(context, getStringById(R.string.x8_gimbale_settting_rest_params_result_failed), Toast.LENGTH_SHORT);
                }
                // The pitch speed is reloaded after either outcome, so the bar shows the drone's
                // current value.
                loadPitchLimit();
            }
        });
    }

    public void setGimbalManager(ControlCommands gimbalManager) {
        this.gimbalManager = gimbalManager;
    }

    public void setPresenter(DeviceControlFacade presenter) {
        this.presenter = presenter;
    }

    public void setNavigationListener(QuadCallback listener) {
        this.navigationListener = listener;
    }

    @Override
    public void bindView(View view) {
        // Only the stub is stored here; the real views exist after onDestroy inflates it.
        this.stub = view.findViewById(R.id.stub_gimbal_item);
    }

    private ViewStub stub;
}
