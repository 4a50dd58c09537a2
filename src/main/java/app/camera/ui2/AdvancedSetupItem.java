/*
 * Shows the gimbal gain seek bar and a three-axis tuning button inside a panel that bindView
 * inflates straight into the parent view. onReset marks the content ready and reads the gain from
 * the device. Focus changes then enable or dim the controls, and the first focus gain triggers one
 * more read. Confirming on the seek bar writes the gain back. The return button hides the panel
 * and cancels through the dialog listener.
 */
package app.camera.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.X8ValueSeakBarWithTip;

import app.midaro.mission.DeviceControlFacade;
import app.aircraft.DroneManager;
import app.base2.ChildrenToggleView;
import app.base2.DialogListener;
import app.base2.LoadListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckGetGimbalGain;

public class AdvancedSetupItem extends ChildrenToggleView {

    X8ValueSeakBarWithTip gainSeekBar;
    private ImageView returnView;
    private Button threeAxisTuningButton;
    private DeviceControlFacade manager;
    private DialogListener listener;
    private LoadListener callback;
    /**
     * Last focus state seen, so a repeated focus event carrying the same value is ignored.
     */
    private boolean visible = false;
    /**
     * Set after the first focus-driven read and never cleared in this class, so later focus gains
     * only update enable state. onReset still reads every time.
     */
    private boolean dataRequested = false;


    /**
     * Enables or dims the controls for the current link state first. It queries only when
     * connected and a manager has been set. A successful reply moves the seek bar to the device
     * gain and disables its confirm button, because the shown value now matches the device.
     */
    private void refreshGainData() {
        boolean isConnected = DroneManager.getInstance().getState().isConnected();
        updateViewState(isConnected);
        if (isConnected && manager != null) {
            manager.queryGimbalGain(new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    if (cmdResult.getSuccess()) {
                        AckGetGimbalGain gimbalGain = (AckGetGimbalGain) o;
                        gainSeekBar.setProgress(gimbalGain.getData());
                        gainSeekBar.setImbConfirmEnable(false);
                    }
                }
            });
        }
    }

    public AdvancedSetupItem(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {

        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // contentView is the parent view (see bindView), so this hides the whole
                // container.
                contentView.setVisibility(View.GONE);
                listener.onCancel();
            }
        });

        threeAxisTuningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reply's success flag decides everything. On failure nothing changes. On
                // success the panel is hidden and the load callback's onFailed is invoked.
                manager.resetGimbal(0, 0.0f, 0.0f, 0.0f, new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult cmdResult, Object o) {
                        if (!cmdResult.success) return;
                        contentView.setVisibility(View.GONE);
                        callback.onFailed();
                    }
                });
            }
        });

        gainSeekBar.setConfirmListener(new X8ValueSeakBarWithTip.ConfirmListener() {
            @Override
            public void onConfirm(float value) {
                if (DroneManager.getInstance().getState().isConnected()) {
                    // The float is cast to int, which truncates: 3.7 is sent as 3. Nothing is sent
                    // while disconnected.
                    manager.setGimbalGain((int) gainSeekBar.getCurrentValue(), new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult cmdResult, Object o) {
                            if (cmdResult.getSuccess()) {
                                gainSeekBar.setImbConfirmEnable(false);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onHide() {
        super.onHide();
        // Cleared so that focus events arriving while hidden only record the focus state and leave
        // the views alone.
        contentReady = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.visible == hasFocus) return;
        this.visible = hasFocus;

        // visible is updated above even when not ready, so a later event carrying the same focus
        // value will return early.
        if (!contentReady) return;

        updateViewState(hasFocus);

        if (hasFocus && !this.dataRequested) {
            this.refreshGainData();
            this.dataRequested = true;
        }
    }

    @Override
    public void onReset() {
        super.onReset();

        // Must be set before refreshing so that subsequent focus events are allowed to update the
        // views.
        contentReady = true;

        refreshGainData();
    }

    /**
     * The seek bar follows the connection alone. The tuning button also needs advanced support,
     * and it is dimmed to 0.4 alpha and disabled otherwise.
     */
    public void updateViewState(boolean isConnected) {
        gainSeekBar.setViewEnable(isConnected);

        boolean advancedSupport = DroneManager.getInstance().getState().isAdvancedSupported();
        if (isConnected && advancedSupport) {
            threeAxisTuningButton.setAlpha(1.0f);
            threeAxisTuningButton.setEnabled(true);
        } else {
            threeAxisTuningButton.setAlpha(0.4f);
            threeAxisTuningButton.setEnabled(false);
        }
    }

    @Override
    public void bindView(View parentView) {
        // With attachToRoot true, inflate returns the root itself, so contentView is parentView
        // and the lookups below search the whole parent.
        contentView = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.x8_main_general_item_advanced_setup_layout,
                        (ViewGroup) parentView, true);
        returnView = contentView.findViewById(R.id.btn_return);
        gainSeekBar = contentView.findViewById(R.id.vsb_gimbal_gain);
        threeAxisTuningButton = contentView.findViewById(R.id.x8_btn_three_axis_tuning);
    }

    public void setManager(DeviceControlFacade manager) {
        this.manager = manager;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setCallback(LoadListener callback) {
        this.callback = callback;
    }
}
