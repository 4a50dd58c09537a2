/*
 * Runs the general settings panel, which is inflated from a ViewStub on the first onReset and
 * shown or hidden after that. Switch changes are written to SPStoreManager and mirrored into the
 * DroneState singleton. Navigation rows are forwarded to the GeneralStatus listener, and parameter
 * reset goes through a ResetParamsHelper whose start and finish callbacks toggle the progress bar
 * and restore the map and unit selections. bindView and the setters for controller and calibrator
 * must run before the first onReset, because initViews builds the helper from their values at that
 * moment.
 */
package app.camera.ui2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8TabHost;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.DeviceControlFacade;
import app.aircraft.DroneManager;
import app.base2.BaseView;
import app.base2.GeneralStatus;
import app.map.MapType;
import app.route.Router;
import app.unit.DistanceFormatter;
import x8.control.base.DroneState;
import x8.control.base.OptionKeys;

public class GeneralSettingsHolder extends BaseView {

    private Context context;
    private ViewStub generalStub;
    private View generalView;
    private X8TabHost mapSwitch, unitSwitch;
    private SwitchButton googleMapSwitch, rectifyDeviationSwitch, showLogSwitch;
    private PercentRelativeLayout updateLayout;
    private LinearLayout modifyLayout, liveLayout, flightLogLayout, frequencyLayout;
    private Button restParamsButton;
    private ProgressBar restProgress;
    private ControlCommands calibrator;
    private ConfirmDialog mapHintDialog;
    private GeneralStatus mainListener;
    private DeviceControlFacade controller;
    private ResetParamsHelper restController;

    GeneralSettingsHolder(View rootView) {
        super(rootView);
    }

    /**
     * Does nothing until onReset has inflated the stub. The helper keeps the controller and
     * calibrator set at this point, so later calls to the setters do not reach it.
     */
    @Override
    public void initViews() {
        if (generalView == null) {
            return;
        }
        restController = new ResetParamsHelper(context, controller, calibrator, restCallback);
        mapSwitch.setOnSelectListener((selectId, selectString, anInt) -> onMapTypeSelected(selectId, selectString, anInt));
        unitSwitch.setOnSelectListener((selectId, selectString, anInt) -> onUnitSelected(selectId, selectString, anInt));
        updateLayout.setOnClickListener(v -> onUpdateClicked(v));
        modifyLayout.setOnClickListener(v -> onModifyClicked(v));
        liveLayout.setOnClickListener(v -> onLiveClicked(v));
        flightLogLayout.setOnClickListener(v -> onFlightLogClicked(v));
        restParamsButton.setOnClickListener(v -> onRestParamsClicked(v));
        frequencyLayout.setOnClickListener(v -> onFrequencyClicked(v));
    }

    @Override
    public void closeView() {
        if (generalView == null) {
            return;
        }
        // Clearing contentReady makes focus changes ignored while the panel is closed.
        contentReady = false;
        generalView.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!contentReady) {
            return;
        }
        // Reset is available only while the window has focus and the aircraft reports reset
        // support. Otherwise the button is disabled and dimmed to 0.4 alpha.
        if (hasFocus && DroneManager.getInstance().getAircraft().isRestSupported()) {
            restParamsButton.setEnabled(true);
            restParamsButton.setAlpha(1f);
        } else {
            restParamsButton.setEnabled(false);
            restParamsButton.setAlpha(0.4f);
        }
    }

    @Override
    public void onReset() {
        // The stub is inflated and wired only once. Later calls just re-enable the map, unit and
        // log controls and show the panel again.
        if (generalView == null) {
            View view = generalStub.inflate();
            generalView = view.findViewById(R.id.x8_rl_main_general_item);
            mapSwitch = view.findViewById(R.id.switch_map);
            rectifyDeviationSwitch = view.findViewById(R.id.swb_map_rectify_deviation);
            rectifyDeviationSwitch.setOnSwitchListener((btn, open) -> onRectifyChanged(btn, open));
            rectifyDeviationSwitch.setSwitchState(DroneState.getInstance().isEnabled());
            googleMapSwitch = view.findViewById(R.id.swb_google_map);
            unitSwitch = view.findViewById(R.id.th_unity);
            showLogSwitch = view.findViewById(R.id.swb_show_log);
            updateLayout = view.findViewById(R.id.rl_update);
            modifyLayout = view.findViewById(R.id.ll_modify);
            liveLayout = view.findViewById(R.id.ll_live);
            flightLogLayout = view.findViewById(R.id.x8_ll_flightlog);
            frequencyLayout = view.findViewById(R.id.ll_frequency_point);
            // The stored flag defaults to true when absent, so a fresh install selects index 1.
            mapSwitch.setSelect(SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true) ? 1 : 0);
            restParamsButton = view.findViewById(R.id.btn_rest_params);
            restProgress = view.findViewById(R.id.pb_restsystem_loading);
            googleMapSwitch.onSwitch(DroneState.getInstance().getMapInfo() == MapType.GoogleMap);
            googleMapSwitch.setEnabled(true);
            googleMapSwitch.setOnSwitchListener((btn, open) -> onGoogleMapSwitched(btn, open));
            // A DroneState.isVisible value of true maps to unit tab 0, matching onUnitSelected,
            // where tab 0 stores true.
            unitSwitch.setSelect(DroneState.getInstance().isVisible() ? 0 : 1);
            showLogSwitch.setSwitchState(DroneState.getInstance().isLocked());
            initViews();
        }
        contentReady = true;
        enableMapControls();
        generalView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindView(View rootView) {
        generalStub = rootView.findViewById(R.id.stub_general_item);
        context = rootView.getContext();
    }

    /**
     * Persists the new checked value under mapOptionKey.
     */
    private void onGoogleMapSwitched(View view, boolean isChecked) {
        if (isChecked) {
            SPStoreManager.getInstance().saveBoolean(OptionKeys.mapOptionKey, true);
            googleMapSwitch.setSwitchState(false);
        } else {
            SPStoreManager.getInstance().saveBoolean(OptionKeys.mapOptionKey, false);
            googleMapSwitch.setSwitchState(true);
        }
    }

    public void setCalibrator(ControlCommands calibrator) {
        this.calibrator = calibrator;
    }

    void setController(DeviceControlFacade controller) {
        this.controller = controller;
    }

    void setMainListener(GeneralStatus mainListener) {
        this.mainListener = mainListener;
    }

    private void enableMapControls() {
        mapSwitch.setEnabled(true);
        unitSwitch.setEnabled(true);
        showLogSwitch.setEnabled(true);
        mapSwitch.setAlpha(1f);
        unitSwitch.setAlpha(1f);
        showLogSwitch.setAlpha(1f);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. Confirm stores the choice, tells the
     * listener and starts the main activity resolved by the router. Cancel restores the tab given
     * by index.
     */
    private void showMapSwitchDialog(boolean enable, int index) {
        mapHintDialog = new ConfirmDialog(context, context.getString(R.string.x8_switch_map_hint_title), context.getString(R.string.x8_switch_map_hint_content), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", enable);
                mainListener.setMapEnabled(true);
                Intent intent = (Intent) Router.resolve(context, "activity://app.main");
                context.startActivity(intent);
            }

            @Override
            public void onCancel() {
                mapHintDialog.dismiss();
                mapSwitch.setSelect(index);
            }
        });
        mapHintDialog.setCancelable(false);
        mapHintDialog.show();
    }

    private void onMapTypeSelected(int selectId, String selectString, int anInt) {
        // Any tab other than 0 stores true. For example, selecting tab 1 saves true, which onReset
        // later reads back as tab 1.
        showMapSwitchDialog(selectId != 0, anInt);
    }

    private void onUnitSelected(int selectId, String selectString, int index) {
        // Tab 0 stores true. Re-selecting the unit that DroneState already holds changes nothing.
        // A real change is persisted, applied to DroneState, reformats distances and notifies the
        // listener.
        boolean isAuto = selectId == 0;
        if (isAuto != DroneState.getInstance().isVisible()) {
            SPStoreManager.getInstance().saveBoolean(OptionKeys.unityOptionKey, isAuto);
            DroneState.getInstance().setVisible(isAuto);
            DistanceFormatter.refresh();
            if (mainListener != null) {
                mainListener.updateMapState(isAuto);
            }
        }
    }

    private void onUpdateClicked(View v) {
        if (mainListener != null) {
            mainListener.openUpdate();
        }
    }

    private void onModifyClicked(View view) {
        if (mainListener != null) {
            mainListener.openModify();
        }
    }

    private void onLiveClicked(View view) {
        if (mainListener != null) {
            mainListener.openLive();
        }
    }

    private void onFlightLogClicked(View view) {
        if (mainListener != null) {
            mainListener.openFlightLog();
        }
    }

    private void onFrequencyClicked(View view) {
        if (mainListener != null) {
            mainListener.openFrequency();
        }
    }

    /**
     * A value of true for mIsFirst disables rectification and stores false. The switch is then set
     * to the stored value, which is the inverse of mIsFirst.
     */
    private void onRectifyChanged(View view, boolean mIsFirst) {
        if (mIsFirst) {
            DroneState.getInstance().setEnabled(false);
            SPStoreManager.getInstance().saveBoolean(OptionKeys.mapRectifyinOptionKey, false);
        } else {
            SPStoreManager.getInstance().saveBoolean(OptionKeys.mapRectifyinOptionKey, true);
            DroneState.getInstance().setEnabled(true);
        }
        rectifyDeviationSwitch.setSwitchState(!mIsFirst);
    }

    /**
     * Hides the reset button behind a progress bar while the reset runs. On finish, and only when
     * a listener is set, the map goes back to OptionKeys.mapMode on tab 0 and the units to tab 0,
     * and distances are reformatted.
     */
    private ResetParamsHelper.ResetParamsListener restCallback = new ResetParamsHelper.ResetParamsListener() {
        @Override
        public void onFinish() {
            restParamsButton.setVisibility(View.VISIBLE);
            restProgress.setVisibility(View.GONE);
            if (mainListener != null) {
                mainListener.resetMapMode(OptionKeys.mapMode);
                mapSwitch.setSelect(0);
            }
            if (mainListener != null) {
                mainListener.updateMapState(true);
                unitSwitch.setSelect(0);
                DistanceFormatter.refresh();
            }
        }

        @Override
        public void onStart() {
            restParamsButton.setVisibility(View.GONE);
            restProgress.setVisibility(View.VISIBLE);
        }
    };

    private void onRestParamsClicked(View view) {
        restController.showResetConfirm();
    }
}
