/*
 * Drives the map option buttons and the take-off/landing and return-home buttons of the flight
 * screen. Every button is routed to onClick. Depending on the button, onClick changes the map
 * through the main controller's map view, asks for confirmation in a ConfirmDialog, or hands off
 * to MidaRoDialogs. updateTakeOffLandState sets the take-off/land button's image and enabled state
 * from the flight state and land mode. The visibility methods show or hide the two button
 * containers. The panel registers on the event bus in its constructor and is released by
 * onDestroy.
 */
package app.model2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.map.view.google.FimiGMapScaleView;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.widget.TipsToast;

import h4.EventMessage;
import app.model3.AutoCameraStateADV;
import app.model3.AutoFcHeart;
import app.model3.AutoFcSportState;

import org.greenrobot.eventbus.ThreadMode;

import x8.control.base.DroneState;
import app.aircraft.DroneManager;
import app.aircraft.FlightState;
import app.model4.StateMachine;
import r8.EventBus;
import r8.Subscribe;
import app.base2.MidaRoController;
import app.base2.BaseView;
import app.device.ReturnHomeManager;
import app.flight.map.BaseMapView;

/**
 * Map option buttons and the AI-fly take-off / landing / return controls.
 */
public class MidaRoPanel2 extends BaseView implements View.OnClickListener {

    private X8sMainActivity activity;
    private ImageButton midaRoButton;
    private View rootView3;

    private View mapOptionContainer;
    private LinearLayout mapLayerContainer;
    private LinearLayout returnContainer;
    private LinearLayout locationContainer;
    private ImageButton compassButton;
    private ImageButton mapLayerButton;
    private ImageButton locationButton;
    private ImageButton returnButton;

    private ImageView returnPoint;
    private ImageView mapLayerPoint;
    private ImageView locationPoint;

    private ImageButton complexMapButton;
    private ImageButton ordinaryMapButton;
    private ImageButton satelliteMapButton;

    private ImageButton droneLocationButton;
    private ImageButton phoneLocationButton;
    private ImageButton returnLocationButton;

    private ImageButton droneReturnPointButton;
    private ImageButton phoneReturnPointButton;

    private LinearLayout takeOffLandingContainer;
    private FimiGMapScaleView googleScaleView;

    /**
     * Shows the take-off, landing and return-home confirmations; it receives the activity in the
     * constructor, before any listener is bound.
     */
    private MidaRoDialogs midaRoDialogs;
    /**
     * Kept so the left button can dismiss it; replaced each time the panorama switch dialog opens.
     */
    private ConfirmDialog panoramaDialog;
    /**
     * When set, updateTakeOffLandState hides the take-off/landing container while the drone is in
     * the air.
     */
    private boolean panelLocked;
    /**
     * True only when the last heartbeat had control type 3; passed on to the take-off dialog.
     */
    private boolean landingState;

    private ImageView takeOffLandButton;
    private ImageView aiReturnButton;

    /**
     * isReady makes setScaleViewVisible do nothing, and isIdle lets refreshPanelVisibility show
     * the take-off/landing container.
     */
    private StateMachine panelGate;

    private MidaRoController midaRoController;

    public MidaRoPanel2(View rootView3, X8sMainActivity activity, MidaRoController midaRoController, StateMachine panelGate) {
        super(rootView3);
        this.rootView3 = rootView3;
        this.activity = activity;
        this.midaRoController = midaRoController;
        this.panelGate = panelGate;

        midaRoDialogs = new MidaRoDialogs();
        midaRoDialogs.setActivity(activity);

        midaRoButton = (ImageButton) rootView3.findViewById(R.id.imb_ai_fly);
        mapOptionContainer = rootView3.findViewById(R.id.map_option_container);
        compassButton = (ImageButton) rootView3.findViewById(R.id.compass_button);
        mapLayerButton = (ImageButton) rootView3.findViewById(R.id.maplayer_button);
        locationButton = (ImageButton) rootView3.findViewById(R.id.location_button);
        returnButton = (ImageButton) rootView3.findViewById(R.id.return_button);

        complexMapButton = (ImageButton) rootView3.findViewById(R.id.comlpex_map);
        ordinaryMapButton = (ImageButton) rootView3.findViewById(R.id.ordinary_map);
        satelliteMapButton = (ImageButton) rootView3.findViewById(R.id.satellite_map);
        droneLocationButton = (ImageButton) rootView3.findViewById(R.id.drone_location);
        phoneLocationButton = (ImageButton) rootView3.findViewById(R.id.phone_location);
        returnLocationButton = (ImageButton) rootView3.findViewById(R.id.return_location);
        droneReturnPointButton = (ImageButton) rootView3.findViewById(R.id.drone_return_point);
        phoneReturnPointButton = (ImageButton) rootView3.findViewById(R.id.phone_return_point);

        mapLayerContainer = (LinearLayout) rootView3.findViewById(R.id.maplayer_container);
        locationContainer = (LinearLayout) rootView3.findViewById(R.id.location_container);
        returnContainer = (LinearLayout) rootView3.findViewById(R.id.return_container);

        mapLayerPoint = (ImageView) rootView3.findViewById(R.id.maplayer_point);
        locationPoint = (ImageView) rootView3.findViewById(R.id.location_point);
        returnPoint = (ImageView) rootView3.findViewById(R.id.return_point);

        takeOffLandingContainer = (LinearLayout) rootView3.findViewById(R.id.ll_takeoff_landing_midaro);
        googleScaleView = (FimiGMapScaleView) rootView3.findViewById(R.id.googlemap_scale_view);

        // The scale view is linked only when the main controller already has a map view.
        BaseMapView mapView = activity.getMainController().mapView;
        if (mapView != null) mapView.setScaleView(googleScaleView);

        takeOffLandButton = (ImageView) rootView3.findViewById(R.id.imb_x8_take_off_land);
        aiReturnButton = (ImageView) rootView3.findViewById(R.id.imb_x8_ai_reture);

        // isRemoteEnabled and isDeviceConnected come from BaseView and are read after
        // refreshState. With remote control off, both buttons start disabled. Otherwise a null
        // heartbeat is passed, which sets landingState to false.
        refreshState();
        if (isRemoteEnabled) updateTakeOffLandState(null, isDeviceConnected);
        else setTakeOffLandEnabled(false);

        refreshReturnPointState();
        setMapOptionsVisible(true);
        bindClickListeners();
        // Registration comes last, so no panorama event reaches the panel before its views are
        // found and bound.
        EventBus.getDefault().register(this);
    }

    /**
     * Drops the bus registration made in the constructor, so the panel does not outlive its screen.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empty because all view lookup and listener setup happens in the constructor.
     */
    @Override
    public void bindView(View v) {}

    @Override
    public void initViews() {}

    public void hidePanel() { setPanelVisible(false); }

    public void setPanelLocked(boolean locked) { this.panelLocked = locked; }

    /**
     * In the air this offers landing; otherwise it offers take-off, passing landingState along.
     */
    private void toggleTakeOffLanding() {
        FlightState flight = DroneManager.getInstance().getFlightState();
        if (flight.isInSky()) {
            midaRoDialogs.showLandingDialog();
        } else {
            midaRoDialogs.showTakeOffDialog(landingState);
        }
    }

    private void showPanoramaSwitchDialog() {
        // Not cancelable, so the back key cannot close it. The left button dismisses it and clears
        // the field, and the right button sends bytes 103 and 0 through the activity's command
        // sender.
        panoramaDialog = new ConfirmDialog(activity,
                getResString(R.string.x8_main_pano_switch_dialog_title),
                getResString(R.string.x8_main_pano_switch_dialog_hint),
                getResString(R.string.x8_main_pano_switch_dialog_left),
                getResString(R.string.x8_main_pano_switch_dialog_right),
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override public void onLeftClick() { if (panoramaDialog != null) panoramaDialog.dismiss(); panoramaDialog = null; }
                    @Override public void onRightClick() { activity.getCommandSender().sendCommand((byte)103,(byte)0,null); }
                });
        panoramaDialog.setCancelable(false);
        panoramaDialog.show();
    }

    public void onMidaRoEvent(AutoFcSportState sportState) {
        midaRoDialogs.onFlightStateChanged(sportState);
    }

    /**
     * Shows the container and indicator dot of the tab whose id matches, and hides the others. -1
     * matches none of the three buttons, which were all found by id, so it closes every tab.
     */
    private void updateMapTabSelection(int selectedId) {
        mapLayerContainer.setVisibility(mapLayerButton.getId() == selectedId ? View.VISIBLE : View.GONE);
        locationContainer.setVisibility(locationButton.getId() == selectedId ? View.VISIBLE : View.GONE);
        returnContainer.setVisibility(returnButton.getId() == selectedId ? View.VISIBLE : View.GONE);

        mapLayerPoint.setVisibility(mapLayerButton.getId() == selectedId ? View.VISIBLE : View.GONE);
        locationPoint.setVisibility(locationButton.getId() == selectedId ? View.VISIBLE : View.GONE);
        returnPoint.setVisibility(returnButton.getId() == selectedId ? View.VISIBLE : View.GONE);

        mapLayerButton.setSelected(mapLayerButton.getId() == selectedId);
        locationButton.setSelected(locationButton.getId() == selectedId);
        returnButton.setSelected(returnButton.getId() == selectedId);
    }

    /**
     * Map options follow only the map's hidden state, the same as in hideMidaRoPanel.
     */
    public void showMidaRoPanel() {
        takeOffLandingContainer.setVisibility(View.VISIBLE);
        boolean showMap = !activity.getMainController().isMapHidden();
        mapOptionContainer.setVisibility(showMap ? View.VISIBLE : View.GONE);
    }

    public void showLandingPanel() { takeOffLandingContainer.setVisibility(View.VISIBLE); }

    public void hideMidaRoPanel() {
        takeOffLandingContainer.setVisibility(View.GONE);
        boolean showMap = !activity.getMainController().isMapHidden();
        mapOptionContainer.setVisibility(showMap ? View.VISIBLE : View.GONE);
    }

    public void setTakeOffLandEnabled(boolean enabled) {
        takeOffLandButton.setEnabled(enabled);
        aiReturnButton.setEnabled(enabled);
    }

    public void setReturnPointsEnabled(boolean enabled) {
        droneReturnPointButton.setEnabled(enabled);
        phoneReturnPointButton.setEnabled(enabled);
    }

    public void setPanelVisible(boolean visible) {
        mapOptionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        takeOffLandingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setScaleViewVisible(boolean visible) {
        // The flag works in reverse: true hides both the map options and the scale view, and false
        // shows both. Nothing changes while panelGate is ready.
        if (panelGate.isReady()) return;
        mapOptionContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        googleScaleView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void updateTakeOffLandState(AutoFcHeart autoFcHeart, boolean isDeviceConnected) {
        if (autoFcHeart != null && autoFcHeart.getCtrlType() == 3) landingState = true;
        else landingState = false;

        FlightState flight = DroneManager.getInstance().getFlightState();

        // The in-sky and on-ground branches are tested separately; when neither holds, only
        // landingState changes.
        if (flight.isInSky()) {
            takeOffLandButton.setBackgroundResource(R.drawable.x8_btn_ai_small_landing);
            aiReturnButton.setEnabled(true);
            boolean enabled;
            // A ready landing enables the button outright. Otherwise only land mode 2 or 3 enables
            // it: mode 1 or 0 gives false, and mode 3 gives true.
            if (!DroneManager.getInstance().getFlightState().isLandingReady()) {
                int type = DroneManager.getInstance().getFlightState().getLandMode();
                if (type == 1 || (type != 3 && type != 2))
                    enabled = false;
                else enabled = true;
            } else {
                enabled = true;
            }
            // panelLocked only hides the container here; nothing in this method shows it again.
            if (panelLocked) takeOffLandingContainer.setVisibility(View.GONE);
            takeOffLandButton.setEnabled(enabled);
        }
        if (flight.isOnGround()) {
            // The take-off image and a possible enable need take-off to be allowed, and land mode
            // must still be 2 or 3. Return-home is disabled on the ground in every case.
            if (flight.canTakeOff()) {
                takeOffLandButton.setBackgroundResource(R.drawable.x8_btn_ai_small_takeoff);
                int type = DroneManager.getInstance().getFlightState().getLandMode();
                boolean enabled;
                if (type == 1 || (type != 3 && type != 2))
                    enabled = false;
                else enabled = true;
                takeOffLandButton.setEnabled(enabled);
            } else {
                takeOffLandButton.setEnabled(false);
            }
            aiReturnButton.setEnabled(false);
            DroneManager.getInstance().getFlightState().getLandMode();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // This button, like the take-off/land and return buttons, does nothing while a panorama is
        // being taken. Camera mode 22 asks for confirmation first; any other mode resets the
        // panels directly.
        if (id == midaRoButton.getId()) {
            if (isPanoramaInProgress()) return;
            AutoCameraStateADV state = DroneManager.getInstance().getCameraManager().getAutoCameraState();
            if (state != null && state.getMode() == 22) showPanoramaSwitchDialog();
            else activity.resetPanels();
        } else if (id == R.id.imb_x8_take_off_land) {
            if (isPanoramaInProgress()) return;
            toggleTakeOffLanding();
        } else if (id == R.id.imb_x8_ai_reture) {
            if (isPanoramaInProgress()) return;
            midaRoDialogs.showReturnHomeDialog();
        } else if (id == R.id.drone_return_point) {
            ConfirmDialog d = new ConfirmDialog(rootView3.getContext(),
                    rootView3.getContext().getString(R.string.x8_switch_home2_title),
                    rootView3.getContext().getString(R.string.x8_switch_home2_drone_msg),
                    new ConfirmDialog.ConfirmDialogListener() {
                        @Override public void onLeftClick() {}
                        @Override public void onRightClick() { ReturnHomeManager.setHomePoint(activity, 0); }
                    });
            d.setCanceledOnTouchOutside(false);
            d.show();
        } else if (id == R.id.phone_return_point) {
            ConfirmDialog d = new ConfirmDialog(rootView3.getContext(),
                    rootView3.getContext().getString(R.string.x8_switch_home2_title),
                    rootView3.getContext().getString(R.string.x8_switch_home2_phone_title),
                    new ConfirmDialog.ConfirmDialogListener() {
                        @Override public void onLeftClick() {}
                        @Override public void onRightClick() { ReturnHomeManager.setHomePoint(activity, 1); }
                    });
            d.setCanceledOnTouchOutside(false);
            d.show();
        } else if (id == R.id.compass_button) {
            updateMapTabSelection(-1);
            activity.getMainController().mapView.resetRotation();
        } else if (id == R.id.maplayer_button) {
            if (mapLayerContainer.getVisibility() == View.VISIBLE) { updateMapTabSelection(-1); mapLayerButton.setSelected(false); }
            else updateMapTabSelection(v.getId());
        } else if (id == R.id.maplayer_button) {
            if (mapLayerContainer.getVisibility() == View.VISIBLE) { updateMapTabSelection(-1); mapLayerButton.setSelected(false); }
            else updateMapTabSelection(v.getId());
        } else if (id == R.id.location_button) {
            // Without remote control the location and return tabs do not open; the location button
            // also stops tracking on the map view.
            if (!isRemoteEnabled) { updateMapTabSelection(-1); activity.getMainController().mapView.stopTracking(); return; }
            if (locationContainer.getVisibility() == View.VISIBLE) { updateMapTabSelection(-1); locationButton.setSelected(false); }
            else updateMapTabSelection(v.getId());
        } else if (id == R.id.return_button) {
            if (!isRemoteEnabled) { updateMapTabSelection(-1); return; }
            if (returnContainer.getVisibility() == View.VISIBLE) { updateMapTabSelection(-1); returnButton.setSelected(false); }
            else updateMapTabSelection(v.getId());
        } else if (id == R.id.comlpex_map) {
            // Each map-type button closes the tabs and stores in DroneState the same number it
            // sets on the map: 4, 2 or 1.
            updateMapTabSelection(-1);
            activity.getMainController().mapView.setMapType(4);
            DroneState.getInstance().setIndex(4);
        } else if (id == R.id.satellite_map) {
            updateMapTabSelection(-1);
            activity.getMainController().mapView.setMapType(2);
            DroneState.getInstance().setIndex(2);
        } else if (id == R.id.ordinary_map) {
            updateMapTabSelection(-1);
            activity.getMainController().mapView.setMapType(1);
            DroneState.getInstance().setIndex(1);
        } else if (id == R.id.drone_location) {
            updateMapTabSelection(-1);
            activity.getMainController().mapView.clearMarkers();
        } else if (id == R.id.phone_location) {
            updateMapTabSelection(-1);
            activity.getMainController().mapView.stopTracking();
        } else if (id == R.id.return_location) {
            // Without remote control this button does nothing at all, not even closing the tabs.
            if (!isRemoteEnabled) return;
            updateMapTabSelection(-1);
            activity.getMainController().mapView.enableLocation();
        }
    }

    /**
     * The panorama hint toast is a side effect, so callers just return when this is true.
     */
    private boolean isPanoramaInProgress() {
        if (DroneManager.getInstance().getCameraManager().isPanoramaTaking()) {
            TipsToast.popup(activity, ContextHolder.getContext().getString(R.string.x8_main_panorama_take_hint1), 1);
            return true;
        }
        return false;
    }

    /**
     * Every focus change refreshes the inherited state and the home-point buttons. On focus loss
     * the take-off/land button gets the take-off image, both buttons are disabled and the dialogs
     * are told to dismiss with false.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        refreshState();
        refreshReturnPointState();
        if (!hasFocus) {
            takeOffLandButton.setBackgroundResource(R.drawable.x8_btn_ai_small_takeoff);
            setTakeOffLandEnabled(false);
            midaRoDialogs.dismissDialogs(hasFocus);
        }
    }

    public void refreshReturnPointState() {
        // Both the remote and local flags from BaseView must be set for the home-point buttons to
        // be enabled.
        if (isRemoteEnabled && isLocalEnabled) setReturnPointsEnabled(true);
        else setReturnPointsEnabled(false);
    }

    /**
     * Delivered on the main thread, so the dialog is built there; messages with any other key are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusPanoramaSwitch(EventMessage message) {
        if (message != null && message.getKey().equals("x8_switch_photograph_event_key")) showPanoramaSwitchDialog();
    }

    public void setMapOptionsVisible(boolean visible) {
        mapOptionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refreshPanelVisibility() {
        // The take-off/landing container is only shown here, never hidden, and the map options
        // follow the map's hidden state as in showMidaRoPanel.
        if (panelGate.isIdle()) takeOffLandingContainer.setVisibility(View.VISIBLE);
        boolean showMap = !activity.getMainController().isMapHidden();
        mapOptionContainer.setVisibility(showMap ? View.VISIBLE : View.GONE);
    }

    /**
     * All fifteen buttons share this panel as their listener, so onClick tells them apart by id.
     */
    public void bindClickListeners() {
        compassButton.setOnClickListener(this);
        mapLayerButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        complexMapButton.setOnClickListener(this);
        ordinaryMapButton.setOnClickListener(this);
        satelliteMapButton.setOnClickListener(this);
        droneLocationButton.setOnClickListener(this);
        phoneLocationButton.setOnClickListener(this);
        returnLocationButton.setOnClickListener(this);
        droneReturnPointButton.setOnClickListener(this);
        phoneReturnPointButton.setOnClickListener(this);
        midaRoButton.setOnClickListener(this);
        takeOffLandButton.setOnClickListener(this);
        aiReturnButton.setOnClickListener(this);
    }
}
