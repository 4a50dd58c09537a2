/*
 * Shows battery telemetry and edits low-power settings in a panel that is inflated lazily from a
 * ViewStub. onDestroy inflates and wires the views on its first call, then shows the panel.
 * onVisibilityChanged either loads the thresholds through observeBatteryData or blanks the
 * readings, and onPause hides the panel. updateBatteryInfo renders cell voltages, charge,
 * capacity, cycles, temperature and over-discharge count. Every threshold or action change goes
 * through sendLowPowerParams, which sends all four settings together. The two auto switches are
 * written only to DroneState.
 */
package app.control.panels;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.dialog.CustomMessageDialog;
import app.flow.BaseControlView;
import app.flow.BooleanCallback;
import app.model3.AckGetLowPowerOpt;
import app.model3.AckVersion;
import app.model3.AutoFcBattery;
import x8.control.base.DroneState;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8BatteryLayout;
import com.briritor.app.x8s21.widget.X8BatteryView;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.app.x8s21.widget.X8ValueSeakBarView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;

/**
 * 电池面板
 */
public class BatteryPanel extends BaseControlView implements View.OnClickListener {

    /**
     * Captured on first inflation in onDestroy; the toasts and string lookups in the listeners and
     * update helpers depend on it being set.
     */
    private Context context;
    private ViewStub batteryStub;
    /**
     * Stays null until onDestroy inflates the stub; onPause and onVisibilityChanged treat null as
     * "views not created yet" and return early.
     */
    private View root;
    /**
     * Four cell indicators; updateCapacityButtonVisibility shows or hides batteryCore4 depending
     * on the flight controller model.
     */
    private X8BatteryLayout batteryCore1, batteryCore2, batteryCore3, batteryCore4;
    private TextView remainElectricText, remainCapacityText, recycleTimesText, temperatureText, overReleaseText;
    private ImageButton updateCapacityButton;
    private Button restParamsButton;
    private X8ValueSeakBarView lowPowerWarningBar, lowPowerSeriousBar;
    private X8TabHost lowPowerOperationTab, seriousOperationTab;
    private SwitchButton returnSwitch, landingSwitch;
    /**
     * Null until setController is called. observeBatteryData does nothing while it is null, but
     * sendLowPowerParams uses it directly, so setController must be called before any setting is
     * confirmed.
     */
    private ControlCommands controller;
    CustomMessageDialog updateCapacityDialog;
    /**
     * Set once the thresholds have been requested after becoming visible, and cleared when hidden,
     * so each return to visibility triggers exactly one fresh query.
     */
    private boolean dataLoaded = false;
    /**
     * Resolved once in the constructor and reused for the temperature and over-discharge text
     * colors.
     */
    private int lowTempColor = 0, normalTempColor = 0, abnormalColor = 0, seriousColor = 0;
    /**
     * Created on first use by showResetParamsDialog and reused afterwards.
     */
    private DoubleButtonDialog resetParamsDialog;

    public BatteryPanel(View root) {
        super(root);
        // Only the stub and colors are resolved here; every other view field stays null until
        // onDestroy inflates the stub.
        batteryStub = root.findViewById(R.id.stub_battery_item);
        lowTempColor = root.getContext().getResources().getColor(R.color.x8_battery_state_low_temperature_blue);
        normalTempColor = root.getContext().getResources().getColor(R.color.x8_battery_state_normal);
        abnormalColor = root.getContext().getResources().getColor(R.color.x8_battery_state_abnormal);
        seriousColor = root.getContext().getResources().getColor(R.color.x8_battery_state_serious);
    }

    /**
     * Requests the current low-power settings and copies them into the two bars and the two tabs.
     * On failure the controls keep what they already showed.
     */
    private void observeBatteryData() {
        if(controller == null){
            return;
        }
        controller.queryVideo(new ResultCallback2<AckGetLowPowerOpt>() {
            @Override
            public void onResult(CmdResult result, AckGetLowPowerOpt payload) {
                if(result.getSuccess()) {
                    lowPowerWarningBar.setProgress(payload.getLowPowerValue());
                    // Disabling the confirm button after setProgress marks the loaded value as
                    // already applied rather than as a pending edit.
                    lowPowerWarningBar.setImbConfirmEnable(false);

                    lowPowerSeriousBar.setProgress(payload.getSeriousLowPowerValue());
                    lowPowerSeriousBar.setImbConfirmEnable(false);

                    lowPowerOperationTab.setSelect(payload.getLowPowerOpt());
                    seriousOperationTab.setSelect(payload.getSeriousLowPowerOpt());
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Cleared first so that updateBatteryInfo and onVisibilityChanged ignore calls while
        // paused, even if the views were never inflated.
        visibleFlag = false;
        if(root == null){
            return;
        }
        root.setVisibility(android.view.View.GONE);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if(!visibleFlag){
            return;
        }
        if(root == null){
            return;
        }
        // When hidden, every reading is replaced with the placeholder string and the settings are
        // locked. Clearing dataLoaded forces a new query on the next visible call.
        if(!visible){
            remainElectricText.setText(rootView.getContext().getString(R.string.x8_default_na));
            remainCapacityText.setText(rootView.getContext().getString(R.string.x8_default_na));
            recycleTimesText.setText(rootView.getContext().getString(R.string.x8_default_na));
            temperatureText.setText(rootView.getContext().getString(R.string.x8_default_na));
            overReleaseText.setText(rootView.getContext().getString(R.string.x8_default_na));

            setControlsEnabled(false);
            dataLoaded = false;
        }else{
            // Controls are re-enabled and thresholds re-read only on the first visible call after
            // a hide; later visible calls just refresh the fourth-cell visibility.
            if(!dataLoaded){
                setControlsEnabled(true);
                observeBatteryData();
                dataLoaded = true;
            }
            updateCapacityButtonVisibility();
        }
        // The reset button needs both conditions; for example, visible but canChangeSettings false
        // leaves it disabled at 0.4 alpha.
        boolean visible1 = DroneManager.getInstance().getFlightInfo().canChangeSettings();
        restParamsButton.setEnabled(visible1 && visible);
        restParamsButton.setAlpha(visible1 && visible ? (float)1.0 : (float)0.4);
    }

    @Override
    public void onDestroy() {
        // Marks the panel active, so updateBatteryInfo starts rendering once the views below
        // exist.
        visibleFlag = true;
        // Inflation and listener wiring happen only once; later calls go straight to showing the
        // panel and syncing the switches.
        if (root == null) {
            root = batteryStub.inflate().findViewById(R.id.x8_rl_main_battery_item);
            overlayView = root;
            context = rootView.getContext();
            batteryCore1 = (X8BatteryLayout) rootView.findViewById(R.id.layout_battery_core1);
            batteryCore2 = (X8BatteryLayout) rootView.findViewById(R.id.layout_battery_core2);
            batteryCore3 = (X8BatteryLayout) rootView.findViewById(R.id.layout_battery_core3);
            batteryCore4 = (X8BatteryLayout) rootView.findViewById(R.id.layout_battery_core4);

            remainElectricText = (android.widget.TextView) rootView.findViewById(R.id.tv_remain_electric);
            remainCapacityText = (android.widget.TextView) rootView.findViewById(R.id.tv_remain_capacity);
            updateCapacityButton = (android.widget.ImageButton) rootView.findViewById(R.id.btn_capacity_not_update);
            recycleTimesText = (android.widget.TextView) rootView.findViewById(R.id.tv_recycle_times);
            temperatureText = (android.widget.TextView) rootView.findViewById(R.id.tv_temperature);
            overReleaseText = (android.widget.TextView) rootView.findViewById(R.id.tv_over_release_times);

            lowPowerWarningBar = (X8ValueSeakBarView) rootView.findViewById(R.id.vsb_low_power_warning);
            lowPowerSeriousBar = (X8ValueSeakBarView) rootView.findViewById(R.id.vsb_low_power_serious_warning);

            lowPowerOperationTab = (X8TabHost) rootView.findViewById(R.id.th_low_power_operation);//低电量处理方式
            seriousOperationTab = (X8TabHost) rootView.findViewById(R.id.th_low_power_operation_serious);//严重低电量处理方式

            returnSwitch = (SwitchButton) rootView.findViewById(R.id.swb_low_power_return);//低电量自动返航开关
            landingSwitch = (SwitchButton) rootView.findViewById(R.id.swb_low_power_landing);//低电量自动降落开关

            //重置低电量参数
            restParamsButton = (android.widget.Button) rootView.findViewById(R.id.x8_battery_btn_rest_params);
            restParamsButton.setOnClickListener(this);


            // The state stored in DroneState and pushed back to the switch is the inverse of
            // isChecked; nothing is sent to the aircraft here.
            returnSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {//自动返航处理方式
                @Override
                public void onSwitch(View v, boolean isChecked) {
                    if (isChecked) {//关闭
                        DroneState.getInstance().setLowPowerReturn(false);
                        returnSwitch.onSwitch(false);
                    } else {//打开
                        DroneState.getInstance().setLowPowerReturn(true);
                        returnSwitch.onSwitch(true);
                    }
                }
            });

            landingSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {//自动降落处理方式
                @Override
                public void onSwitch(View v, boolean isChecked) {
                    if (isChecked) {//关闭
                        DroneState.getInstance().setLowPowerLanding(false);
                        landingSwitch.onSwitch(false);
                    } else {//打开
                        DroneState.getInstance().setLowPowerLanding(true);
                        landingSwitch.onSwitch(true);
                    }
                }
            });

            updateCapacityButton.setOnClickListener(this);

            // Moving one threshold bar clears the other bar's confirm state.
            lowPowerWarningBar.setListener(new BooleanCallback() {
                @Override
                public void onResult(boolean success) {
                    lowPowerSeriousBar.resetConfirmState();
                }
            });
            lowPowerWarningBar.setConfirmListener(new X8ValueSeakBarView.ConfirmListener() {
                @Override
                public void onConfirm(float percent) {
                    // The warning level must stay strictly above the serious level. With serious
                    // at 20, confirming a warning of 20 shows a toast and sends nothing, while 21
                    // is sent with target 0.
                    if(percent <= lowPowerSeriousBar.getCurrentValue()){
                        X8ToastUtil.showToast(context, context.getString(R.string.x8_battery_setting_must_less_than_serious), Toast.LENGTH_LONG);
                        return;
                    }
                    sendLowPowerParams(0, false);
                }
            });
            lowPowerSeriousBar.setConfirmListener(new X8ValueSeakBarView.ConfirmListener() {
                @Override
                public void onConfirm(float percent) {
                    // Mirror rule: serious must stay strictly below warning. With warning at 30, a
                    // serious value of 30 is rejected, while 29 is sent with target 1.
                    if(percent >= lowPowerWarningBar.getCurrentValue()){
                        X8ToastUtil.showToast(context, context.getString(R.string.x8_battery_setting_must_large_than_low), Toast.LENGTH_LONG);
                        return;
                    }
                    sendLowPowerParams(1, false);
                }
            });
            lowPowerSeriousBar.setListener(new BooleanCallback() {
                @Override
                public void onResult(boolean success) {
                    lowPowerWarningBar.resetConfirmState();
                }
            });
            // Tab changes are sent immediately with targets 2 and 3; sendLowPowerParams does
            // nothing extra on success for those targets.
            lowPowerOperationTab.setOnSelectListener(new X8TabHost.OnTabSelectListener() {//低电量处理方式
                @Override
                public void onTabSelected(int index, String content, int selectImg) {
                    sendLowPowerParams(2, false);
                }
            });
            seriousOperationTab.setOnSelectListener(new X8TabHost.OnTabSelectListener() {//严重低电量处理方式
                @Override
                public void onTabSelected(int index, String content, int selectImg) {
                    sendLowPowerParams(3, false);
                }
            });
        }
        // Runs on every call: the panel is shown and both switches are re-synced from DroneState,
        // which holds their only copy of the state.
        root.setVisibility(android.view.View.VISIBLE);
        boolean lowPowerReturn = DroneState.getInstance().isLowPowerReturn();
        returnSwitch.setSwitchState(lowPowerReturn);
        landingSwitch.setSwitchState(DroneState.getInstance().isLowPowerLanding());
    }

    @Override
    public void initViews() {
    }

    public void setController(ControlCommands controller) {
        this.controller = controller;
    }

    @Override
    public void bindView(View rootView) {
    }

    public void updateBatteryInfo(AutoFcBattery fcBattery) {
        // Telemetry is dropped while paused; visibleFlag is set in onDestroy in the same call that
        // inflates the views used below.
        if(!visibleFlag){
            return;
        }
        double v1 = fcBattery.getCell1Voltage();
        double v2 = fcBattery.getCell2Voltage();
        double v3 = fcBattery.getCell3Voltage();
        double v4 = fcBattery.getCell4Voltage();
        int uvc = fcBattery.getUvc();

        // maxV is the highest positive cell voltage and serves as the common scale for the four
        // indicators. For example, cells of 3.8, 3.9, 3.7 and 0 give 3.9; if every cell is 0 or
        // below, maxV stays 0.
        double maxV = 0;
        if(v1 > 0){
            maxV = v1;
        }
        if(v2 > maxV){
            maxV = v2;
        }
        if(v3 > maxV){
            maxV = v3;
        }
        if(v4 > maxV){
            maxV = v4;
        }

        batteryCore1.updateBattery(v1, maxV);
        batteryCore2.updateBattery(v2, maxV);
        batteryCore3.updateBattery(v3, maxV);
        batteryCore4.updateBattery(v4, maxV);

        // Capacity, cycle count, temperature and over-discharge values go straight from the
        // telemetry object to their helpers.
        int currentCapacity = fcBattery.getCurrentCapacity();
        int totalCapacity = fcBattery.getTotalCapacity();

        int remainPercentage = fcBattery.getRemainPercentage();
        updateRemainPercent(remainPercentage);
        updateRemainCapacity(currentCapacity, totalCapacity, fcBattery.getRcNotUpdateCnt());

        updateRecycleTimes(remainPercentage, fcBattery.getCc());//更新循环次数
        updateTemperature(fcBattery.getTemperature());

        updateOverReleaseTimes(uvc);
    }

    /**
     * 更新过放次数
     */
    public void updateOverReleaseTimes(int overReleaseTimes){
        // Five or more over-discharges are shown in the serious color. Zero shows the "never"
        // string, and 1 to 4 show the number; both use the normal color.
        if(overReleaseTimes >= 5){
            overReleaseText.setText(String.valueOf(overReleaseTimes));
            overReleaseText.setTextColor(seriousColor);
        }else{
            overReleaseText.setText(overReleaseTimes == 0 ? context.getString(R.string.x8_battery_setting_never_release) : String.valueOf(overReleaseTimes));
            overReleaseText.setTextColor(normalTempColor);
        }
    }

    /** 更新电池循环次数 */
    private void updateRecycleTimes(int percent, int recycleTimes) {
        recycleTimesText.setText(String.valueOf(recycleTimes));
        // Above 20 cycles the update-capacity button appears. The dialog opens by itself only
        // while the stored tip flag is unset, and showing the dialog sets that flag, so it opens
        // automatically once.
        if(recycleTimes > 20){//电池循环次数大于20，需要显示更新容量
            if(shouldShowUpdateCapTip()){
                showUpdateCapacityDialog();
            }
            updateCapacityButton.setVisibility(android.view.View.VISIBLE);
        }else{
            updateCapacityButton.setVisibility(android.view.View.GONE);
        }
    }

    /** 更新电池电量 */
    private void updateRemainPercent(int remainingCapacityPercent) {
        remainElectricText.setText(remainingCapacityPercent + "%");

        // Color bands: below 15 is serious, from 15 up to the warning bar's value is warning, and
        // the rest is normal. With a warning of 30, 10% is serious, 20% is warning and 40% is
        // normal. If the warning value is 15 or lower, the warning band is empty.
        int lowValue = (int) lowPowerWarningBar.getCurrentValue();
        int seriousValue = (int) lowPowerSeriousBar.getCurrentValue();
        if(remainingCapacityPercent >= 15 && remainingCapacityPercent < lowValue){
            remainElectricText.setTextColor(X8BatteryView.warningColor);
        }else if(remainingCapacityPercent < 15){
            remainElectricText.setTextColor(X8BatteryView.seriousColor);
        }else{
            remainElectricText.setTextColor(X8BatteryView.normalColor);
        }
    }

    /** 更新电池剩余容量 */
    private void updateRemainCapacity(int currentCapacity, int totalCapacity, int remainingTime) {
        // Rendered as current/total followed by the unit string, for example 3000/4500 and then
        // the mAh unit.
        remainCapacityText.setText(currentCapacity + "/" + totalCapacity + context.getString(R.string.x8_unit_mah));
    }

    private void updateTemperature(float temperaturePercent) {
        // Bands on the received value: above -10 and below 10 is low, 10 to 75 inclusive is
        // normal, and above 75 up to 90 is high. Any other value, such as 95 or -10, leaves desc
        // empty and keeps the previous text color.
        int normalTempStartPercent = 10, normalTempEndPercent = 75, highTemperatureEndPercent = 90;
        String desc = "";
        if (-10 < temperaturePercent && temperaturePercent < normalTempStartPercent) {//低温
            desc = context.getString(R.string.x8_battery_setting_low_temperature);
            temperatureText.setTextColor(lowTempColor);
        } else if (normalTempStartPercent <= temperaturePercent && temperaturePercent <= normalTempEndPercent) {//正常温度
            desc = context.getString(R.string.x8_battery_setting_normal_temperature);
            temperatureText.setTextColor(normalTempColor);
        } else if (normalTempEndPercent < temperaturePercent && temperaturePercent <= highTemperatureEndPercent) {//高温
            desc = context.getString(R.string.x8_battery_setting_high_temperature);
            temperatureText.setTextColor(seriousColor);
        }
        temperatureText.setText(String.format(context.getString(R.string.x8_battery_setting_temperature_format),
                "" + temperaturePercent,
                desc));
    }

    private void showUpdateCapacityDialog() {
        // Built once and reused; both confirm callbacks are empty, so the dialog only informs.
        if (updateCapacityDialog == null) {
            updateCapacityDialog = new CustomMessageDialog(
                    context,
                    getStringById(R.string.x8_battery_setting_update_capacity_tittle),//标题
                    getStringById(R.string.x8_battery_setting_update_capacity_content),//内容
                    new CustomMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onConfirmWithCheck(boolean isChecked) {
                        }
                    });
        }
        // The flag is set on every display, including ones opened from the button, which stops
        // updateRecycleTimes from opening the dialog again.
        SPStoreManager.getInstance().saveBoolean("sp_update_cap_tip", true);//保存显示更新容量提示
        updateCapacityDialog.show();
    }

    private boolean shouldShowUpdateCapTip() {
        boolean showed = SPStoreManager.getInstance().getBoolean("sp_update_cap_tip");
        return !showed;
    }

    private void updateCapacityButtonVisibility(){
        // Returns unchanged while no flight controller version is known. Model 3 hides the fourth
        // cell, model 10 shows it, and any other model leaves its visibility as it was.
        AckVersion ver = DroneManager.getInstance().getVersionInfo().getFcVersion();
        if(ver == null){
            return;
        }
        int model = ver.getModel();
        switch (model){
            case 3:
                batteryCore4.setVisibility(android.view.View.GONE);
                break;
            case 10:
                batteryCore4.setVisibility(android.view.View.VISIBLE);
                break;
        }
    }

    /**
     * Sends both thresholds and both tab indexes together, read from the controls at call time, so
     * every target rewrites all four settings. target only selects the success handling: 0
     * disables the warning bar's confirm button and records lowValue in the flight info; 1
     * disables the serious bar's button; 2 and 3 do nothing more. showToast only affects target 0,
     * on success or failure.
     */
    public void sendLowPowerParams(int target, boolean showToast){
        // Values are captured before sending, so the callback records what was actually sent even
        // if a bar moves in the meantime.
        int lowValue = (int) lowPowerWarningBar.getCurrentValue();
        int seriousValue = (int) lowPowerSeriousBar.getCurrentValue();
        int lowOpt = lowPowerOperationTab.getSelectIndex();
        int seriousOpt = seriousOperationTab.getSelectIndex();
        controller.setQuad(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object payload) {
                if(result.getSuccess()){
                    switch (target){
                        case 0:
                        {
                            lowPowerWarningBar.setImbConfirmEnable(false);
                            DroneManager.getInstance().getFlightInfo().setLowPower(lowValue);
                            if(showToast) {
                                X8ToastUtil.showToast(context, context.getString(R.string.x8_rc_reset_params_successd), Toast.LENGTH_LONG);
                            }
                            break;
                        }
                        case 1:
                        {
                            lowPowerSeriousBar.setImbConfirmEnable(false);
                            break;
                        }
                    }
                    return;
                }
                if(target == 0 && showToast) {
                    X8ToastUtil.showToast(context, context.getString(R.string.x8_battery_reset_params_hint_failed), Toast.LENGTH_LONG);
                }
            }
        }, lowValue, seriousValue, lowOpt, seriousOpt);
    }

    @Override
    public void onClick(View v) {
        // onDestroy registers this panel as the listener for both buttons; any other id is
        // ignored.
        switch (v.getId()){
            case R.id.btn_capacity_not_update:
            {
                showUpdateCapacityDialog();
                break;
            }
            case R.id.x8_battery_btn_rest_params:
            {
                showResetParamsDialog();
                break;
            }
        }
    }

    /**
     * Locks or unlocks the two threshold bars, the two tabs and both switches; the tabs and
     * switches also drop to 0.4 alpha when disabled. onVisibilityChanged handles the reset button
     * separately.
     */
    public void setControlsEnabled(boolean enabled){
        lowPowerWarningBar.setEnabled(enabled);
        lowPowerWarningBar.setViewEnable(enabled);

        lowPowerSeriousBar.setEnabled(enabled);
        lowPowerSeriousBar.setViewEnable(enabled);

        lowPowerOperationTab.setEnabled(enabled);
        seriousOperationTab.setEnabled(enabled);
        lowPowerOperationTab.setAlpha(enabled ? (float)1.0 : (float)0.4);
        seriousOperationTab.setAlpha(enabled ? (float)1.0 : (float)0.4);

        returnSwitch.setEnabled(enabled);
        landingSwitch.setEnabled(enabled);

        returnSwitch.setAlpha(enabled ? (float)1 : (float)0.4);
        landingSwitch.setAlpha(enabled ? (float)1 : (float)0.4);
    }

    public void showResetParamsDialog(){
        // Built once; the left button only closes the dialog, and the right one runs
        // restoreDefaults.
        if(resetParamsDialog == null){
            resetParamsDialog = new DoubleButtonDialog(rootView.getContext(), rootView.getContext().getString(R.string.x8_battery_reset_params), rootView.getContext().getString(R.string.x8_battery_reset_params_hint),
                    rootView.getContext().getString(R.string.x8_general_rest), new DoubleButtonDialog.ButtonListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    restoreDefaults();
                }
            });
        }
        resetParamsDialog.show();
    }

    // 恢复默认设置
    private void restoreDefaults() {
        // Only the warning threshold is reset, to 30, then sent with target 0 and a toast. The
        // serious threshold and both tabs are sent with whatever values they currently hold.
        lowPowerWarningBar.setProgress(30);
        sendLowPowerParams(0, true);

        // A switch that is already on is left alone; one that is off is turned on both on screen
        // and in DroneState.
        boolean lowPowerReturn = returnSwitch.getToggleOn();
        if(!lowPowerReturn){
            returnSwitch.setSwitchState(true);
            DroneState.getInstance().setLowPowerReturn(true);
        }

        boolean lowPowerLanding = landingSwitch.getToggleOn();
        if(!lowPowerLanding){
            landingSwitch.setSwitchState(true);
            DroneState.getInstance().setLowPowerLanding(true);
        }
    }
}
