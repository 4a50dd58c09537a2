/*
 * Shows general settings for the map source, map offset correction, distance units, the inspection
 * toggle and parameter reset, plus entries that hand off to the listener for the update, modify,
 * live, flight log, frequency and debug screens. bindView only stores the ViewStub and context.
 * The first onDestroy call inflates the stub, loads current values from DroneState and stored
 * preferences into the controls, and calls initViews to attach listeners; every call then shows
 * the panel. Switch changes are written to SPStoreManager, some also into DroneState. Parameter
 * reset goes to ResetParamsHandler, which reports back through progressListener.
 */
package app.control.panels;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.FindDroneActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.DeviceControlFacade;
import app.aircraft.DroneManager;
import app.flow.BaseControlView;
import app.flow.PanelListener;
import app.util.DistanceFormatter;
import map.MapType;
import app.route.Router;
import x8.control.base.DroneState;
import x8.control.base.OptionKeys;

public class GeneralSettingsPanel extends BaseControlView {

    private View panelRoot;
    private ViewStub generalItemStub;
    private Context context;
    private X8TabHost switchMapTabs;
    private SwitchButton rectifySwitch;
    private SwitchButton googleMapSwitch;
    private X8TabHost unityTabs;
    private SwitchButton logSwitch;
    private PercentRelativeLayout updateLayout;
    private LinearLayout modifyLayout;
    private LinearLayout flightLogLayout;
    private LinearLayout liveLayout;
    private LinearLayout frequencyLayout;
    private LinearLayout debugParamsLayout;
    private DeviceControlFacade mapController;
    private ResetParamsHandler calibrationHelper;
    private PanelListener panelListener;
    private DoubleButtonDialog mapHintDialog;
    private Button resetButton;
    private ProgressBar resetProgressBar;
    private ControlCommands panelState;
    private ViewGroup findDroneLayout;
    private SwitchButton inspectSwitch;

    /**
     * Swaps the reset button for a spinner while ResetParamsHandler works. On finish it restores
     * the button and, when a listener is set, resets the map mode option and the unit tabs to
     * their first entries and refreshes distance formatting.
     */
    private ResetParamsHandler.ResetParamsListener progressListener = new ResetParamsHandler.ResetParamsListener() {
        @Override
        public void onFinish() {
            resetButton.setVisibility(View.VISIBLE);
            resetProgressBar.setVisibility(View.GONE);
            if (panelListener != null) {
                panelListener.resetOption(OptionKeys.mapMode);
                switchMapTabs.setSelect(0);
            }
            if (panelListener != null) {
                panelListener.onUnityChanged(true);
                unityTabs.setSelect(0);
                DistanceFormatter.refresh();
            }
        }

        @Override
        public void onStart() {
            resetButton.setVisibility(View.GONE);
            resetProgressBar.setVisibility(View.VISIBLE);
        }
    };

    GeneralSettingsPanel(View view) {
        super(view);
    }

    private void onFlightLogClicked(View view) {
        if (panelListener != null) panelListener.openFlightLog();
    }

    private void onFrequencyClicked(View view) {
        if (panelListener != null) panelListener.openFrequencyPoint();
    }

    private void onDebugParamsClicked(View view) {
        if (panelListener != null) panelListener.openDebugParams();
    }

    /**
     * Stores and displays the negation of isChecked: a callback reporting true stores false and
     * sets the switch to false.
     */
    private void onInspectSwitched(View view, boolean isChecked) {
        SPStoreManager.getInstance().saveBoolean("fly_inspect_auto_on", !isChecked);
        inspectSwitch.setSwitchState(!isChecked);
    }

    /**
     * isChecked true turns correction off: DroneState is disabled and false is stored under the
     * rectify key, and false does the reverse. The switch is then set to the opposite of
     * isChecked, matching the stored value.
     */
    private void onRectifySwitched(View view, boolean isChecked) {
        if (isChecked) {
            DroneState.getInstance().setEnabled(false);
            SPStoreManager.getInstance().saveBoolean(OptionKeys.mapRectifyinOptionKey, false);
        } else {
            SPStoreManager.getInstance().saveBoolean(OptionKeys.mapRectifyinOptionKey, true);
            DroneState.getInstance().setEnabled(true);
        }
        rectifySwitch.setSwitchState(!isChecked);
    }

    /**
     * Stores isOpen under the map option key and sets the switch to the opposite value.
     */
    private void onGoogleMapSwitched(View view, boolean isOpen) {
        if (isOpen) {
            SPStoreManager.getInstance().saveBoolean(OptionKeys.mapOptionKey, true);
            googleMapSwitch.setSwitchState(false);
        } else {
            SPStoreManager.getInstance().saveBoolean(OptionKeys.mapOptionKey, false);
            googleMapSwitch.setSwitchState(true);
        }
    }

    /**
     * Runs on every show and restores the full enabled state and opacity of the map tabs, unit
     * tabs and log switch.
     */
    private void enableMapTabs() {
        switchMapTabs.setEnabled(true);
        unityTabs.setEnabled(true);
        logSwitch.setEnabled(true);
        switchMapTabs.setAlpha(1.0F);
        unityTabs.setAlpha(1.0F);
        logSwitch.setAlpha(1.0F);
    }

    /**
     * Asks before switching the map source. The left button closes the dialog and reselects the
     * tab at index, which the caller takes from the tab's tag. The right button stores the flag,
     * tells the listener and starts the main activity resolved through Router. The dialog is not
     * cancelable, so one of the buttons must be used.
     */
    private void showMapHintDialog(final boolean isGaodeMap, final int index) {
        mapHintDialog = new DoubleButtonDialog(context, context.getString(R.string.x8_switch_map_hint_title), context.getString(R.string.x8_switch_map_hint_content), new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
                mapHintDialog.dismiss();
                switchMapTabs.setSelect(index);
            }

            @Override
            public void onRightClick() {
                SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", isGaodeMap);
                panelListener.onMapSwitched(true);
                Intent mainIntent = (Intent) Router.resolve(context, "activity://app.main");
                context.startActivity(mainIntent);
            }
        });
        mapHintDialog.setCancelable(false);
        mapHintDialog.show();
    }

    /**
     * Index 0 means true, which matches onDestroy selecting tab 0 when isVisible is true.
     * Reselecting the value DroneState already holds stores nothing. Otherwise the value is stored
     * and set in DroneState, distance formatting is refreshed, and the listener is told.
     */
    private void onUnitySelected(int index, String text, int tag) {
        boolean unity = (index == 0);
        if (unity != DroneState.getInstance().isVisible()) {
            SPStoreManager.getInstance().saveBoolean(OptionKeys.unityOptionKey, unity);
            DroneState.getInstance().setVisible(unity);
            DistanceFormatter.refresh();
            if (panelListener != null) panelListener.onUnityChanged(unity);
        }
    }

    private void onUpdateClicked(View view) {
        if (panelListener != null) panelListener.openUpdate();
    }

    private void onModifyClicked(View view) {
        if (panelListener != null) panelListener.openModify();
    }

    private void onLiveClicked(View view) {
        if (panelListener != null) panelListener.openLive();
    }

    @Override
    public void initViews() {
        if (panelRoot == null)
            return;
        calibrationHelper = new ResetParamsHandler(context, mapController, panelState, progressListener);
        switchMapTabs.setOnSelectListener(this::onMapSelected);
        unityTabs.setOnSelectListener(this::onUnitySelected);
        updateLayout.setOnClickListener(this::onUpdateClicked);
        modifyLayout.setOnClickListener(this::onModifyClicked);
        liveLayout.setOnClickListener(this::onLiveClicked);
        flightLogLayout.setOnClickListener(this::onFlightLogClicked);
        resetButton.setOnClickListener(this::onResetClicked);
        frequencyLayout.setOnClickListener(this::onFrequencyClicked);
        debugParamsLayout.setOnClickListener(this::onDebugParamsClicked);
        inspectSwitch.setOnSwitchListener(this::onInspectSwitched);
        findDroneLayout.setOnClickListener(this::onFindDroneClicked);
    }

    @Override
    public void closeUi() {
        if (panelRoot == null)
            return;
        visibleFlag = false;
        panelRoot.setVisibility(View.GONE);
    }

    @Override
    public void onVisibilityChanged(boolean shown) {
        if (!visibleFlag)
            return;
        if (shown && DroneManager.getInstance().getFcState().canChangeSettings()) {
            resetButton.setEnabled(true);
            resetButton.setAlpha(1.0F);
        } else {
            resetButton.setEnabled(false);
            resetButton.setAlpha(0.4F);
        }
    }

    @Override
    public void onDestroy() {
        if (panelRoot == null) {
            View view = generalItemStub.inflate();
            panelRoot = view.findViewById(R.id.x8_rl_main_general_item);
            switchMapTabs = (X8TabHost) view.findViewById(R.id.switch_map);
            rectifySwitch = (SwitchButton) view.findViewById(R.id.swb_map_rectify_deviation);
            rectifySwitch.setOnSwitchListener(this::onRectifySwitched);
            rectifySwitch.setSwitchState(DroneState.getInstance().isEnabled());
            googleMapSwitch = (SwitchButton) view.findViewById(R.id.swb_google_map);
            unityTabs = (X8TabHost) view.findViewById(R.id.th_unity);
            logSwitch = (SwitchButton) view.findViewById(R.id.swb_show_log);
            updateLayout = (PercentRelativeLayout) view.findViewById(R.id.rl_update);
            modifyLayout = (LinearLayout) view.findViewById(R.id.ll_modify);
            liveLayout = (LinearLayout) view.findViewById(R.id.ll_live);
            flightLogLayout = (LinearLayout) view.findViewById(R.id.x8_ll_flightlog);
            frequencyLayout = (LinearLayout) view.findViewById(R.id.ll_frequency_point);
            debugParamsLayout = (LinearLayout) view.findViewById(R.id.ll_debug_params);
            // The stored flag defaults to true and then selects tab 1, matching onMapSelected,
            // where any index other than 0 passes true.
            boolean isGd = SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true);
            switchMapTabs.setSelect(isGd ? 1 : 0);
            resetButton = (Button) view.findViewById(R.id.btn_rest_params);
            resetProgressBar = (ProgressBar) view.findViewById(R.id.pb_restsystem_loading);
            // This switch shows the map type held in DroneState, not the stored option, and its
            // listener is attached only after the initial state is set.
            boolean googleMap = (DroneState.getInstance().getMapInfo() == MapType.GoogleMap);
            googleMapSwitch.onSwitch(googleMap);
            googleMapSwitch.setEnabled(true);
            googleMapSwitch.setOnSwitchListener(this::onGoogleMapSwitched);
            unityTabs.setSelect(DroneState.getInstance().isVisible() ? 0 : 1);
            logSwitch.setSwitchState(DroneState.getInstance().isLocked());
            inspectSwitch = (SwitchButton) view.findViewById(R.id.inspect_switch_button);
            inspectSwitch.setSwitchState(SPStoreManager.getInstance().getBoolean("fly_inspect_auto_on", true));
            findDroneLayout = (ViewGroup) view.findViewById(R.id.rl_find_drone);
            // Listeners are attached only after every view above has been found.
            initViews();
        }
        visibleFlag = true;
        enableMapTabs();
        panelRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindView(View view) {
        generalItemStub = (ViewStub) view.findViewById(R.id.stub_general_item);
        context = view.getContext();
    }

    private void onResetClicked(View view) {
        // The handler exists only after initViews, and this button is wired there too.
        calibrationHelper.showRestoreDialog();
    }

    private void onMapSelected(int index, String text, int tag) {
        // Passes true for any tab but 0 and passes the tag as the tab to restore if the user
        // declines.
        showMapHintDialog(index != 0, tag);
    }

    private void onFindDroneClicked(View view) {
        FindDroneActivity.start(context);
    }

    public void setPanelState(ControlCommands state) {
        this.panelState = state;
    }

    /**
     * Handed to ResetParamsHandler when initViews runs.
     */
    void setMapController(DeviceControlFacade controller) {
        this.mapController = controller;
    }

    /**
     * Receives the navigation, map-switch, unit and reset callbacks from this panel.
     */
    void setPanelListener(PanelListener settingsListener) {
        this.panelListener = settingsListener;
    }
}
