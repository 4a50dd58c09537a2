/*
 * Drives the battery panel of a settings screen. It shows live cell voltages, charge, capacity,
 * cycle count, temperature and over-discharge count, and lets the user set the low and serious
 * low-power thresholds and the actions taken at each. onReset inflates the panel's stub once and
 * wires the listeners. onWindowFocusChanged then enables the controls and fetches the stored
 * settings through the presenter, or blanks the readings when focus is lost. updateBatteryInfo
 * redraws only while contentReady is set, which onReset sets and hideContent clears; every
 * threshold or action change sends all four values together through applyParams.
 */
package app.camera.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8BatteryLayout;
import com.briritor.app.x8s.widget.X8BatteryView;
import com.briritor.app.x8s.widget.X8TabHost;
import com.briritor.app.x8s.widget.X8ValueSeakBarView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.base2.BaseView;
import app.base2.VisibilityListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckGetLowPowerOpt;
import app.model3.AutoFcBattery;
import app.x8.widget.CheckMessageDialog;
import x8.control.base.DroneState;

public class BatterySettingsHolder extends BaseView implements View.OnClickListener{
    private ControlCommands presenter;
    private Context context;
    private View contentView3;
    /**
     * True once the settings have been fetched for the current focus period; cleared on focus loss
     * so the next focus gain fetches them again.
     */
    private boolean dataLoaded = false;
    /**
     * Text colors resolved from resources in the constructor and reused by the over-release and
     * temperature readouts.
     */
    private int lowTempColor = 0;
    private int normalColor = 0;
    private int abnormalColor = 0;
    private int seriousColor = 0;

    private X8BatteryLayout core1Layout;
    private X8BatteryLayout core2Layout;
    private X8BatteryLayout core3Layout;

    private TextView remainElectricText;
    private TextView remainCapacityText;
    private TextView recycleTimesText;
    private TextView temperatureText;
    private TextView overReleaseText;
    private ImageButton capacityNotUpdateButton;
    /**
     * Inflated lazily in onReset; once contentView3 is non-null the stub is never inflated again.
     */
    private ViewStub batteryItemStub;
    private X8ValueSeakBarView lowPowerSeekBar;
    private X8ValueSeakBarView seriousPowerSeekBar;
    private X8TabHost lowPowerTabHost;
    private X8TabHost seriousTabHost;
    private SwitchButton lowPowerReturnSwitch;
    private SwitchButton lowPowerLandingSwitch;
    private Button resetParamsButton;
    CheckMessageDialog capacityDialog;
    private ConfirmDialog resetParamsDialog;

    public BatterySettingsHolder(View v) {
        super(v);
        // Only the stub and the colors are resolved here; every other view is looked up after the
        // stub is inflated in onReset.
        batteryItemStub = v.findViewById(R.id.stub_battery_item);
        lowTempColor = v.getContext().getResources().getColor(R.color.x8_battery_state_low_temperature_blue);
        normalColor = v.getContext().getResources().getColor(R.color.x8_battery_state_normal);
        abnormalColor = v.getContext().getResources().getColor(R.color.x8_battery_state_abnormal);
        seriousColor = v.getContext().getResources().getColor(R.color.x8_battery_state_serious);
    }

    @Override
    public void initViews() {

    }

    /**
     * bindBatteryData skips its query when no presenter is set, but applyParams calls the
     * presenter directly, so it must be set before any setting is changed.
     */
    public void setPresenter(ControlCommands presenter) {
        this.presenter = presenter;
    }

    @Override
    public void bindView(View view) {

    }

    /**
     * Requests the stored thresholds and action choices through the presenter's queryVideo call
     * and copies them into the two seek bars and two tab hosts when the reply succeeds.
     */
    private void bindBatteryData(){
        if(presenter != null) {
            presenter.queryVideo(new ResultCallback2<AckGetLowPowerOpt>() {
                @Override
                public void onResult(CmdResult result, AckGetLowPowerOpt data) {
                    // On failure the widgets keep whatever values they already show.
                    if(result.getSuccess()) {
                        lowPowerSeekBar.setProgress(data.getLowPowerValue());
                        // The confirm button is turned off right after loading, because the value
                        // shown was just loaded, not edited.
                        lowPowerSeekBar.setImbConfirmEnable(false);
                        seriousPowerSeekBar.setProgress(data.getSeriousLowPowerValue());
                        seriousPowerSeekBar.setImbConfirmEnable(false);
                        lowPowerTabHost.setSelect(data.getLowPowerOpt());
                        seriousTabHost.setSelect(data.getSeriousLowPowerOpt());
                    }
                }
            });
        }
    }

    /**
     * Resets only the low threshold, to 30; applyParams(0, true) sends it with the current serious
     * value and both current tab choices and shows a success or failure toast.
     */
    private void resetParams(){
        lowPowerSeekBar.setProgress(30);
        applyParams(0, true);
        // Each switch is turned on and DroneState updated only if it was off, so a switch that is
        // already on is left as it is.
        if(!lowPowerReturnSwitch.getToggleOn()) {
            lowPowerReturnSwitch.setSwitchState(true);
            DroneState.getInstance().setLowPowerReturn(true);
        }
        if(!lowPowerLandingSwitch.getToggleOn()) {
            lowPowerLandingSwitch.setSwitchState(true);
            DroneState.getInstance().setLowPowerLanding(true);
        }
    }

    @Override
    public void onReset() {
        // Set before the lazy setup so that battery updates and focus changes are accepted from
        // this point on.
        contentReady = true;
        // Views and listeners are created only on the first call; later calls just show the panel
        // again and resync the switches.
        if(contentView3 == null) {
            contentView3 = batteryItemStub.inflate().findViewById(R.id.x8_rl_main_battery_item);
            context = rootView.getContext();
            // Lookups go through rootView rather than contentView3, so these ids are resolved
            // anywhere in the root view.
            core1Layout = rootView.findViewById(R.id.layout_battery_core1);
            core2Layout = rootView.findViewById(R.id.layout_battery_core2);
            core3Layout = rootView.findViewById(R.id.layout_battery_core3);
            remainElectricText = rootView.findViewById(R.id.tv_remain_electric);
            remainCapacityText = rootView.findViewById(R.id.tv_remain_capacity);
            capacityNotUpdateButton = rootView.findViewById(R.id.btn_capacity_not_update);
            recycleTimesText = rootView.findViewById(R.id.tv_recycle_times);
            temperatureText = rootView.findViewById(R.id.tv_temperature);
            overReleaseText = rootView.findViewById(R.id.tv_over_release_times);
            lowPowerSeekBar = rootView.findViewById(R.id.vsb_low_power_warning);
            seriousPowerSeekBar = rootView.findViewById(R.id.vsb_low_power_serious_warning);
            lowPowerTabHost = rootView.findViewById(R.id.th_low_power_operation);
            seriousTabHost = rootView.findViewById(R.id.th_low_power_operation_serious);
            lowPowerReturnSwitch = rootView.findViewById(R.id.swb_low_power_return);
            lowPowerLandingSwitch = rootView.findViewById(R.id.swb_low_power_landing);
            resetParamsButton = rootView.findViewById(R.id.x8_battery_btn_rest_params);
            resetParamsButton.setOnClickListener(this);

            lowPowerReturnSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
                @Override
                public void onSwitch(View v, boolean toggleOn) {
                    // Stores and displays the opposite of the reported toggleOn value, keeping
                    // DroneState and the switch's look in step in both branches.
                    if(toggleOn) {
                        DroneState.getInstance().setLowPowerReturn(false);
                        lowPowerReturnSwitch.onSwitch(false);
                    } else {
                        DroneState.getInstance().setLowPowerReturn(true);
                        lowPowerReturnSwitch.onSwitch(true);
                    }
                }
            });

            lowPowerLandingSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
                @Override
                public void onSwitch(View v, boolean toggleOn) {
                    if(toggleOn) {
                        DroneState.getInstance().setLowPowerLanding(false);
                        lowPowerLandingSwitch.onSwitch(false);
                    } else {
                        DroneState.getInstance().setLowPowerLanding(true);
                        lowPowerLandingSwitch.onSwitch(true);
                    }
                }
            });

            capacityNotUpdateButton.setOnClickListener(this);
            // Any visibility change of one seek bar collapses the other, whatever isShow says.
            lowPowerSeekBar.setListener(new VisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean isShow) {
                    seriousPowerSeekBar.collapse();
                }
            });
            lowPowerSeekBar.setConfirmListener(new X8ValueSeakBarView.ConfirmListener() {
                @Override
                public void onConfirm(float progress) {
                    // The low threshold must be strictly above the serious one. For example, with
                    // serious at 15, confirming low at 15 only shows a toast and sends nothing,
                    // while 20 calls applyParams(0, false).
                    if(progress <= seriousPowerSeekBar.getCurrentValue()) { // 提示必须小于严重低电量值
                        X8ToastUtil.showToast(context, context.getString(R.string.x8_battery_setting_must_less_than_serious), Toast.LENGTH_LONG);
                        return;
                    }
                    applyParams(0, false);
                }
            });
            seriousPowerSeekBar.setConfirmListener(new X8ValueSeakBarView.ConfirmListener() {
                @Override
                public void onConfirm(float progress) {
                    // Mirror rule: confirming serious at or above the current low value is
                    // rejected with a toast and nothing is sent.
                    if(progress >= lowPowerSeekBar.getCurrentValue()) { // 提示严重电量必须大于低电量值
                        X8ToastUtil.showToast(context, context.getString(R.string.x8_battery_setting_must_large_than_low), Toast.LENGTH_LONG);
                        return;
                    }
                    applyParams(1, false);
                }
            });
            seriousPowerSeekBar.setListener(new VisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean isShow) {
                    lowPowerSeekBar.collapse();
                }
            });
            // A tab change sends the full parameter set; targets 2 and 3 get no extra success
            // handling in applyParams.
            lowPowerTabHost.setOnSelectListener(new X8TabHost.OnSelectListener() {
                @Override
                public void onTabSelected(int position, String text, int resid) {
                    applyParams(2, false);
                }
            });
            seriousTabHost.setOnSelectListener(new X8TabHost.OnSelectListener() {
                @Override
                public void onTabSelected(int position, String text, int resid) {
                    applyParams(3, false);
                }
            });
        }
        // Runs on every onReset, so the switches reflect DroneState even if it changed while the
        // panel was hidden.
        contentView3.setVisibility(View.VISIBLE);
        lowPowerReturnSwitch.setSwitchState(DroneState.getInstance().isLowPowerReturn());
        lowPowerLandingSwitch.setSwitchState(DroneState.getInstance().isLowPowerLanding());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Ignored before onReset has run and after hideContent.
        if(!contentReady) {
            return;
        }
        if(contentView3 != null) {
            // On focus loss the readouts show the N/A string and the controls are disabled;
            // clearing dataLoaded makes the next focus gain refetch.
            if(!hasFocus) {
                remainElectricText.setText(rootView.getContext().getString(R.string.x8_default_na));
                remainCapacityText.setText(rootView.getContext().getString(R.string.x8_default_na));
                recycleTimesText.setText(rootView.getContext().getString(R.string.x8_default_na));
                temperatureText.setText(rootView.getContext().getString(R.string.x8_default_na));
                overReleaseText.setText(rootView.getContext().getString(R.string.x8_default_na));
                setControlsEnabled(false);
                dataLoaded = false;
            } else if(!dataLoaded) {
                setControlsEnabled(true);
                bindBatteryData();
                dataLoaded = true;
            }
            // The reset button is usable only while the aircraft is connected and the window has
            // focus; otherwise it is dimmed to 0.4 alpha.
            final boolean droneConnected = DroneManager.getInstance().getAircraftState().isConnected();
            resetParamsButton.setEnabled(droneConnected && hasFocus);
            resetParamsButton.setAlpha(droneConnected && hasFocus?1:0.4f);
        }
    }

    @Override
    public void hideContent() {
        // Cleared first, so updateBatteryInfo and onWindowFocusChanged stop touching the views
        // even if the panel was never inflated.
        contentReady = false;
        if(contentView3 == null) return;
        contentView3.setVisibility(View.GONE);
    }

    public void updateBatteryInfo(AutoFcBattery battery) {
        if(contentReady) {
            // Cells 1 to 3 are drawn, and the fourth cell only takes part in finding the highest
            // voltage.
            double cc1 = battery.getCell1Voltage();
            double cc2 = battery.getCell2Voltage();
            double cc3 = battery.getCell3Voltage();
            double cc4 = battery.getCell4Voltage();
            int uvc = battery.getUvc();
            // Running maximum of the four cells, starting from 0. For example, 4.10, 4.05, 4.12
            // and 4.15 give 4.15, and if every cell reads 0 or below the maximum stays 0.
            double whgh = 0;
            if (cc1 > whgh) {
                whgh = cc1;
            }
            if (cc2 > whgh) {
                whgh = cc2;
            }
            if (cc3 > whgh) {
                whgh = cc3;
            }
            if (cc4 > whgh) {
                whgh = cc4;
            }
            // Each layout receives its own cell voltage together with the highest cell voltage.
            core1Layout.updateBattery(cc1, whgh);
            core2Layout.updateBattery(cc2, whgh);
            core3Layout.updateBattery(cc3, whgh);
            int remainCapacity = battery.getCurrentCapacity();
            int fullCapacity = battery.getTotalCapacity();
            int remainElectric = battery.getRemainPercentage();

            updateRemainElectric(remainElectric);
            updateCapacityText(remainCapacity, fullCapacity, battery.getRcNotUpdateCnt());
            updateRecycleTimes(remainElectric, battery.getCc());
            updateTemperature(battery.getTemperature());
            updateOverReleaseTimes(uvc);
        }
    }

    /**
     * Five or more over-discharges are shown in the serious color. Zero shows the "never released"
     * string and 1 to 4 show the count, both in the normal color.
     */
    public void updateOverReleaseTimes(int times) {
        if(times >= 5) {
            overReleaseText.setText(String.valueOf(times));
            overReleaseText.setTextColor(seriousColor);
        } else {
            overReleaseText.setText((times == 0?context.getString(R.string.x8_battery_setting_never_release):String.valueOf(times)));
            overReleaseText.setTextColor(normalColor);
        }
    }

    /**
     * More than 20 cycles shows the capacity-not-updated button and may pop the capacity tip; 20
     * or fewer hides the button.
     */
    private void updateRecycleTimes(int percent, int times) {
        recycleTimesText.setText(String.valueOf(times));
        if(times > 20){
            if (shouldShowCapacityTip()) {
                showCapacityDialog();
            }
            capacityNotUpdateButton.setVisibility(View.VISIBLE);
        } else {
            capacityNotUpdateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Color depends on the charge and the low threshold. With low set to 30, 20% is the low-power
     * color, 10% the serious color and 35% normal; if low is 15 or less, every charge of 15% or
     * more is normal.
     */
    private void updateRemainElectric(int percent) {
        remainElectricText.setText(percent+"%");
        int lowPercent = (int) lowPowerSeekBar.getCurrentValue();
        seriousPowerSeekBar.getCurrentValue();
        if(15 <= percent && percent < lowPercent) { //电量大于等于15且小于设定的低电量值
            remainElectricText.setTextColor(X8BatteryView.LOW_POWER_COLOR);
        } else if(percent < 15) { //电量小于15
            remainElectricText.setTextColor(X8BatteryView.SERIOUS_COLOR);
        } else { //电量不小于设定的低电量值
            remainElectricText.setTextColor(X8BatteryView.NORMAL_COLOR);
        }
    }

    private void updateTemperature(float temp) {
        String tips = "";
        // Three bands: -10 < t < 10 is low, 10 to 75 is normal, and above 75 up to 90 is high. At
        // -10 or below, or above 90, the tip stays empty and the text keeps its previous color.
        if(-10f < temp && temp < 10f) {
            tips = context.getString(R.string.x8_battery_setting_low_temperature);
            temperatureText.setTextColor(lowTempColor);
        } else if(10f <= temp && temp <= 75f) {
            tips = context.getString(R.string.x8_battery_setting_normal_temperature);
            temperatureText.setTextColor(normalColor);
        } else if(75f < temp && temp <= 90f) {
            tips = context.getString(R.string.x8_battery_setting_high_temperature);
            temperatureText.setTextColor(seriousColor);
        }
        // The float is turned into text by string concatenation, so 25.5 appears as "25.5" ahead
        // of the tip.
        temperatureText.setText(String.format(context.getString(R.string.x8_battery_setting_temperature_format), ""+temp, tips));
    }

    /**
     * The dialog is built once and reused; its confirm handler does nothing.
     */
    private void showCapacityDialog() {
        if (null == capacityDialog) {
            capacityDialog = new CheckMessageDialog(context, getResString(R.string.x8_battery_setting_update_capacity_tittle), getResString(R.string.x8_battery_setting_update_capacity_content),
                    new CheckMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }
                    });
        }
        // The flag is saved before the dialog is shown, so shouldShowCapacityTip returns false
        // from then on and the automatic pop-up appears once. The button still opens the dialog on
        // every click.
        SPStoreManager.getInstance().saveBoolean("sp_update_cap_tip", true);
        capacityDialog.show();
    }

    /**
     * True until the capacity tip has been shown and the preference flag saved.
     */
    private boolean shouldShowCapacityTip() {
        return false == SPStoreManager.getInstance().getBoolean("sp_update_cap_tip");
    }

    private void updateCapacityText(int current, int full, int updateCount) {
        // Shows current over full followed by the mAh unit string, for example 3200/4000 and then
        // the unit.
        remainCapacityText.setText(current+"/"+full +context.getString(R.string.x8_unit_mah));
    }

    /**
     * Sends all four settings through presenter.setQuad. target tells which control triggered it:
     * 0 low threshold, 1 serious threshold, 2 and 3 the action tabs. showToast adds the reset
     * result toasts.
     */
    public void applyParams(final int target, final boolean showToast) {
        // Values are captured before sending, so the success branch stores what was actually sent
        // rather than what the widgets show when the reply arrives.
        final int lowPowerStandard = (int) lowPowerSeekBar.getCurrentValue();
        final int seriousPowerStandard = (int) seriousPowerSeekBar.getCurrentValue();
        final int lowPowerOperation = lowPowerTabHost.getSelectIndex();
        final int seriousPowerOperation = seriousTabHost.getSelectIndex();

        presenter.setQuad(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.getSuccess()) {
                    // On success, target 0 disables the low confirm button and records the new low
                    // value on the aircraft state, and target 1 disables the serious confirm
                    // button.
                    switch (target) {
                        case 0:
                            lowPowerSeekBar.setImbConfirmEnable(false);
                            DroneManager.getInstance().getAircraftState().setLowPowerValue(lowPowerStandard);
                            if(showToast) {
                                X8ToastUtil.showToast(context, context.getString(R.string.x8_rc_reset_params_successd), Toast.LENGTH_LONG);
                            }
                            break;
                        case 1:
                            seriousPowerSeekBar.setImbConfirmEnable(false);
                            break;
                    }
                } else {
                    // A failure toast appears only for the reset path, where target is 0 and
                    // showToast is true.
                    if(target == 0 && showToast) {
                        X8ToastUtil.showToast(context, context.getString(R.string.x8_battery_reset_params_hint_failed), Toast.LENGTH_LONG);
                    }
                }
            }
        }, lowPowerStandard, seriousPowerStandard, lowPowerOperation, seriousPowerOperation);
    }

    @Override
    public void onClick(View v) {
        // The reset button asks for confirmation first; the capacity button shows the tip dialog
        // regardless of the saved flag.
        switch (v.getId()) {
            case R.id.x8_battery_btn_rest_params:
                showResetParamsDialog();
                break;

            case R.id.btn_capacity_not_update:
                showCapacityDialog();
                break;
        }
    }

    /**
     * Disabled controls are dimmed to 0.4 alpha, and the seek bars are also switched off through
     * setViewEnable.
     */
    public void setControlsEnabled(boolean enabled) {
        lowPowerSeekBar.setEnabled(enabled);
        lowPowerSeekBar.setViewEnable(enabled);
        seriousPowerSeekBar.setEnabled(enabled);
        seriousPowerSeekBar.setViewEnable(enabled);
        lowPowerTabHost.setEnabled(enabled);
        seriousTabHost.setEnabled(enabled);
        lowPowerTabHost.setAlpha(enabled ? 1.0f : 0.4f);
        seriousTabHost.setAlpha(enabled ? 1.0f : 0.4f);
        lowPowerReturnSwitch.setEnabled(enabled);
        lowPowerLandingSwitch.setEnabled(enabled);
        lowPowerReturnSwitch.setAlpha(enabled ? 1.0f : 0.4f);
        lowPowerLandingSwitch.setAlpha(enabled ? 1.0f : 0.4f);
    }

    public void showResetParamsDialog() {
        // Built lazily on first use and reused; only confirming runs resetParams.
        if(resetParamsDialog == null) {
            resetParamsDialog = new ConfirmDialog(rootView.getContext(),
                    rootView.getContext().getString(R.string.x8_battery_reset_params),
                    rootView.getContext().getString(R.string.x8_battery_reset_params_hint),
                    rootView.getContext().getString(R.string.x8_general_rest),
                    new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            resetParams();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
        resetParamsDialog.show();
    }
}
