/*
 * Shows an advanced gimbal panel in an overlay. Its seek bar reads the gimbal gain from the drone
 * and writes it back, and its tuning button starts a three-axis tuning and then hands navigation
 * to the owner. The owner must inject the facade and both listeners, and bindView must run before
 * initViews, which uses the widgets it finds. onVisibilityChanged drops repeated values and acts
 * only while visibleFlag is set; onDestroy sets that flag and closeUi clears it. Every command
 * goes through DeviceControlFacade with a ResultCallback2 that updates widgets from the reply.
 */
package app.control.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8ValueSeakBarWithTip;

import app.flow.CloseableCallback;
import app.flow.GroupedControlView;
import app.flow.QuadCallback;

import app.midaro.mission.DeviceControlFacade;

import app.model3.AckGetGimbalGain;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.aircraft.DroneManager;

/**
 * Advanced setup panel with a gimbal gain seek bar and a three-axis tuning button.
 */
public class AdvancedSetupItem extends GroupedControlView {

    private CloseableCallback advancedListener;
    private QuadCallback navigationListener;
    private Button tuneButton;
    private ImageView returnButton;
    X8ValueSeakBarWithTip gainSeekBar;
    /**
     * Last value passed to onVisibilityChanged. Because it starts at false, an initial false call
     * changes nothing.
     */
    private boolean visible = false;
    private DeviceControlFacade gimbalPresenter;
    // Set once the gain has been requested after the panel became enabled.
    private boolean loaded = false;

    public AdvancedSetupItem(View view) {
        super(view);
    }

    @Override
    public void initViews() {
        // overlayView is the parent container returned by inflate, so this hides the whole
        // container; onSecondary then tells the advanced listener to go back.
        this.returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayView.setVisibility(View.GONE);
                advancedListener.onSecondary();
            }
        });
        this.tuneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a tuning request with every argument set to zero. The panel hides and
                // calls navigationListener.onThree only on a successful reply, so a failed send
                // leaves the user on this panel.
                gimbalPresenter.sendThreeAxisTuning(0, 0F, 0F, 0F, new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object content) {
                        if (result.success) {
                            overlayView.setVisibility(View.GONE);
                            navigationListener.onThree();
                        }
                    }
                });
            }
        });
        this.gainSeekBar.setConfirmListener(new X8ValueSeakBarWithTip.OnConfirmListener() {
            @Override
            public void onConfirm(float gain) {
                // A confirm made while disconnected is dropped silently. The value sent is the
                // bar's current value truncated to int, not the gain argument; for example, 42.7
                // is sent as 42.
                if (DroneManager.getInstance().getDroneState().isConnected()) {
                    gimbalPresenter.setGimbalGain((int) gainSeekBar.getCurrentValue(), new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object content) {
                            if (result.isSuccess()) {
                                // After a successful write the shown value matches the drone, so
                                // confirm is turned off.
                                gainSeekBar.setImbConfirmEnable(false);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void closeUi() {
        super.closeUi();
        // With visibleFlag cleared, onVisibilityChanged leaves the widgets alone until onDestroy
        // sets the flag again.
        this.visibleFlag = false;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Repeated calls with the same value return at once, so the controls refresh only on a
        // real change.
        if (this.visible != isVisible) {
            this.visible = isVisible;
            if (this.visibleFlag) {
                updateControls(isVisible);
                // The gain is requested only on the first true value seen while visibleFlag is
                // set. Later toggles only enable or disable the controls.
                if (isVisible && !loaded) {
                    loadGainProgress();
                    loaded = true;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // visibleFlag must be set here so that later onVisibilityChanged calls take effect. The
        // gain is then fetched at once, whatever the value of loaded.
        this.visibleFlag = true;
        this.loadGainProgress();
    }

    private void loadGainProgress() {
        // The connection state decides both whether the widgets are enabled and whether the drone
        // is queried. With no facade injected, the controls are still updated but nothing is
        // requested.
        boolean hasControl = DroneManager.getInstance().getDroneState().isConnected();
        updateControls(hasControl);
        if (hasControl && gimbalPresenter != null) {
            gimbalPresenter.getGimbalGain(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object content) {
                    if (result.isSuccess()) {
                        AckGetGimbalGain reply = (AckGetGimbalGain) content;
                        // The reply's data becomes the seek bar progress, and confirm is turned
                        // off because nothing has been changed yet.
                        gainSeekBar.setProgress(reply.getData());
                        gainSeekBar.setImbConfirmEnable(false);
                    }
                }
            });
        }
    }

    public void updateControls(boolean enabled) {
        this.gainSeekBar.setViewEnable(enabled);
        // The tuning button needs both the enabled argument and canChangeSettings; otherwise it is
        // disabled and dimmed to 40% opacity. The seek bar follows enabled alone.
        boolean tuneAvailable = DroneManager.getInstance().getDroneState().canChangeSettings();
        if (enabled && tuneAvailable) {
            this.tuneButton.setAlpha(1.0F);
            this.tuneButton.setEnabled(true);
        } else {
            this.tuneButton.setAlpha(0.4F);
            this.tuneButton.setEnabled(false);
        }
    }

    @Override
    public void bindView(View view) {
        // With attachToRoot set to true, inflate adds the layout to view and returns view itself.
        // So overlayView is the passed container, and the lookups below search inside it.
        this.overlayView = LayoutInflater.from(view.getContext()).inflate(R.layout.x8s21_main_general_item_advanced_setup_layout, (ViewGroup) view, true);
        this.returnButton = overlayView.findViewById(R.id.btn_return);
        this.gainSeekBar = overlayView.findViewById(R.id.vsb_gimbal_gain);
        this.tuneButton = overlayView.findViewById(R.id.x8_btn_three_axis_tuning);
    }

    public void setGimbalPresenter(DeviceControlFacade facade) {
        this.gimbalPresenter = facade;
    }

    public void setAdvancedListener(CloseableCallback callback) {
        this.advancedListener = callback;
    }

    public void setNavigationListener(QuadCallback callback) {
        this.navigationListener = callback;
    }
}
