/*
 * Drives a set of map overlay controls: a column of map option buttons with three pop-out submenus
 * (map layer, location, return point), plus a takeoff/landing button and a return button. A single
 * onClick dispatches every button by view id. Map actions go to the activity's map view, and
 * flight actions go to a FlyActionPresenter created and attached in the constructor. Enabled
 * states come from the inherited pagesFlag and recordFlag and from DroneManager's flight state,
 * refreshed by updateTakeoffLandingState and on visibility changes. The constructor registers with
 * EventBus for the panorama switch event, so onDestroy must be called to unregister it.
 */
package app.midaro.panel;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.map.view.google.FimiGMapScaleView;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.widget.TipsToast;

import app.aircraft.DroneManager;
import app.aircraft.FlightState;
import app.callback.ParamsPage;
import app.event.EventMessage;
import app.flight.TrackerStateHolder;
import app.flow.BaseControlView;
import app.flow.PanelListener;
import app.mapbase.BaseMapView;
import app.model3.AutoCameraStateADV;
import app.model3.AutoFcHeart;
import app.model3.AutoFcSportState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import x8.control.base.DroneState;

public class MapButtonsPanel extends BaseControlView implements View.OnClickListener {

    private View mapOptionContainer;
    private ImageButton compassButton;
    private ImageButton mapLayerButton;
    private ImageButton locationButton;
    private ImageButton returnButton;
    private ImageButton complexMapButton;
    private ImageButton ordinaryMapButton;
    private ImageButton satelliteMapButton;
    private ImageButton droneLocationButton;
    private ImageButton phoneLocationButton;
    private ImageButton returnLocationButton;
    private ImageButton droneReturnPointButton;
    private ImageButton phoneReturnPointButton;
    private LinearLayout mapLayerContainer;
    private LinearLayout locationContainer;
    private LinearLayout returnContainer;
    private ImageView mapLayerPoint;
    private ImageView locationPoint;
    private ImageView returnPoint;
    private LinearLayout takeoffLandingLayout;
    private FimiGMapScaleView scaleView;
    private ImageView takeoffLandButton;
    private ImageView aiReturnButton;
    private X8sMainActivity activity;
    private PanelListener listener;
    /**
     * Set only by updateTakeoffLandingState (true when the last heartbeat had ctrl type 3) and
     * read when takeoff is requested, so takeoff uses whatever the most recent heartbeat reported.
     */
    private boolean isMidaRoActive;
    /**
     * While true, updateTakeoffLandingState hides the takeoff/landing layout whenever a trip has
     * started; it does not hide the layout at the moment it is set.
     */
    private boolean keepAiLayoutHidden;
    /**
     * Kept as a field so showPanoSwitchDialog can refuse to stack a second dialog while one is
     * showing.
     */
    private DoubleButtonDialog panoSwitchDialog;
    private View parentView;
    private FlyActionPresenter flyActionPresenter;
    private TrackerStateHolder trackerState;
    private ImageButton midaRoButton;

    public MapButtonsPanel(View rootView, X8sMainActivity activity, PanelListener listener, TrackerStateHolder trackerState) {
        super(rootView);
        this.parentView = rootView;
        this.activity = activity;
        this.listener = listener;
        this.trackerState = trackerState;
        flyActionPresenter = new FlyActionPresenter();
        flyActionPresenter.attach(activity);
        midaRoButton=rootView.findViewById(R.id.imb_ai_fly);
        mapOptionContainer = rootView.findViewById(R.id.map_option_container);
        compassButton = rootView.findViewById(R.id.compass_button);
        mapLayerButton = rootView.findViewById(R.id.maplayer_button);
        locationButton = rootView.findViewById(R.id.location_button);
        returnButton = rootView.findViewById(R.id.return_button);
        complexMapButton = rootView.findViewById(R.id.comlpex_map);
        ordinaryMapButton = rootView.findViewById(R.id.ordinary_map);
        satelliteMapButton = rootView.findViewById(R.id.satellite_map);
        droneLocationButton = rootView.findViewById(R.id.drone_location);
        phoneLocationButton = rootView.findViewById(R.id.phone_location);
        returnLocationButton = rootView.findViewById(R.id.return_location);
        droneReturnPointButton = rootView.findViewById(R.id.drone_return_point);
        phoneReturnPointButton = rootView.findViewById(R.id.phone_return_point);
        mapLayerContainer = rootView.findViewById(R.id.maplayer_container);
        locationContainer = rootView.findViewById(R.id.location_container);
        returnContainer = rootView.findViewById(R.id.return_container);
        mapLayerPoint = rootView.findViewById(R.id.maplayer_point);
        locationPoint = rootView.findViewById(R.id.location_point);
        returnPoint = rootView.findViewById(R.id.return_point);
        takeoffLandingLayout = rootView.findViewById(R.id.ll_takeoff_landing_midaro);
        scaleView = rootView.findViewById(R.id.googlemap_scale_view);
        // The map view may not exist yet, so the scale view is handed over only when it does.
        BaseMapView mapView = activity.getMapVideoController().mapView;
        if (mapView != null) {
            mapView.setScaleView(scaleView);
        }
        takeoffLandButton = rootView.findViewById(R.id.imb_x8_take_off_land);
        aiReturnButton = rootView.findViewById(R.id.imb_x8_ai_reture);
        // pagesFlag and gpsFlag are inherited fields read right after this call, so it must run
        // before the enable logic below.
        loadSettings();
        if (pagesFlag) {
            updateTakeoffLandingState(null, gpsFlag);
        } else {
            setTakeoffButtonsEnabled(false);
        }
        // Only the drone and phone return-point buttons are affected; see refreshAiButtonsEnabled.
        refreshAiButtonsEnabled();
        // Passing true hides the map option container, so the panel starts with its options
        // collapsed until a later visibility call shows them.
        updateOptionContainer(true);
        bindClickListeners();
        // Registration comes last so no event can reach the panel before all its views are bound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in the constructor; without it the bus keeps a reference to
        // this panel and keeps delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    private void toggleTakeoffLanding() {
        // The same button serves both actions: once a trip has started it toggles landing,
        // otherwise it requests takeoff with the isMidaRoActive value from the last heartbeat
        // update.
        if (DroneManager.getInstance().getFlightState().isTripStarted()) {
            flyActionPresenter.toggleLanding();
        } else {
            flyActionPresenter.takeoff(isMidaRoActive);
        }
    }


    private void showPanoSwitchDialog() {
        // Returns early so repeated events or taps do not open a second dialog on top of a visible
        // one.
        if (panoSwitchDialog != null && panoSwitchDialog.isShowing()) {
            return;
        }
        panoSwitchDialog = new DoubleButtonDialog(activity, getStringById(R.string.x8_main_pano_switch_dialog_title), getStringById(R.string.x8_main_pano_switch_dialog_hint), getStringById(R.string.x8_main_pano_switch_dialog_left), getStringById(R.string.x8_main_pano_switch_dialog_right), new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
                if (panoSwitchDialog != null) {
                    panoSwitchDialog.dismiss();
                }
                panoSwitchDialog = null;
            }

            @Override
            public void onRightClick() {
                // Only the left button dismisses the dialog and clears the field; this one sends
                // the command pair.
                activity.getCommandSender().setPair((byte) 103, (byte) 0, null);
            }
        });
        // Not cancelable, so the user must pick one of the two buttons to leave the dialog.
        panoSwitchDialog.setCancelable(false);
        panoSwitchDialog.show();
    }

    /**
     * Shows the submenu, its pointer and the selected state only for the button whose id matches.
     * For example, passing mapLayerButton's id opens the layer submenu and closes the location and
     * return submenus. Passing -1 matches no id, so all three submenus collapse and all three
     * buttons are deselected.
     */
    private void highlightMapOption(int viewId) {
        mapLayerContainer.setVisibility(mapLayerButton.getId() == viewId ? View.VISIBLE : View.GONE);
        locationContainer.setVisibility(locationButton.getId() == viewId ? View.VISIBLE : View.GONE);
        returnContainer.setVisibility(returnButton.getId() == viewId ? View.VISIBLE : View.GONE);
        mapLayerPoint.setVisibility(mapLayerButton.getId() == viewId ? View.VISIBLE : View.GONE);
        locationPoint.setVisibility(locationButton.getId() == viewId ? View.VISIBLE : View.GONE);
        returnPoint.setVisibility(returnButton.getId() == viewId ? View.VISIBLE : View.GONE);
        mapLayerButton.setSelected(mapLayerButton.getId() == viewId);
        locationButton.setSelected(locationButton.getId() == viewId);
        returnButton.setSelected(returnButton.getId() == viewId);
    }

    /**
     * Shared guard for the three flight buttons: while a panorama is being taken it shows a toast
     * and returns true, and each caller then abandons its click.
     */
    private boolean checkPanoramaBlocked() {
        if (DroneManager.getInstance().getCameraManager().isPanoramaTaking()) {
            TipsToast.popup(activity, rootView.getContext().getString(R.string.x8_main_panorama_take_hint1), 1);
            return true;
        }
        return false;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // Settings are reloaded on every change, so the flags used by refreshAiButtonsEnabled are
        // current whether the panel is shown or hidden.
        loadSettings();
        refreshAiButtonsEnabled();
        // On hide, the button is reset to the takeoff icon and both flight buttons are disabled,
        // so a later show starts from a disabled state until updateTakeoffLandingState re-enables
        // them.
        if (!isVisible) {
            takeoffLandButton.setBackgroundResource(R.drawable.x8_btn_ai_small_takeoff);
            setTakeoffButtonsEnabled(false);
            flyActionPresenter.onPanelVisibilityChanged(isVisible);
        }
    }

    public void refreshAiButtonsEnabled() {
        // The two return-point buttons are enabled only when both pagesFlag and recordFlag are
        // true; if either is false, both buttons are disabled.
        if (pagesFlag && recordFlag) {
            setReturnPointsEnabled(true);
        } else {
            setReturnPointsEnabled(false);
        }
    }

    /**
     * Delivered on the main thread because the handler creates and shows a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusPanoramaSwitch(EventMessage msg) {
        if (null == msg) {
            return;
        }
        // Other keys on the same bus are ignored; only the photograph switch key opens the
        // panorama switch dialog.
        if (msg.getKey().equals("x8_switch_photograph_event_key")) {
            showPanoSwitchDialog();
        }
    }


    public void updateOptionVisibility() {
        // Unlike showTakeoffLayout, this always hides the takeoff/landing layout, while the map
        // options still follow fullscreen state.
        takeoffLandingLayout.setVisibility(View.GONE);
        boolean isVisible = activity.getMapVideoController().isFullscreen();
        mapOptionContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);

    }

    @Override
    public void initViews() {

    }

    @Override
    public void bindView(View rootView) {
    }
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
        takeoffLandButton.setOnClickListener(this);
        aiReturnButton.setOnClickListener(this);
    }
    /**
     * isMidaRoActive is reset on every call, so a null heartbeat (as the constructor passes) or any
     * ctrl type other than 3 clears it.
     */
    public void updateTakeoffLandingState(AutoFcHeart sd, boolean isGPS) {
        isMidaRoActive = false;
        if (sd != null && sd.getCtrlType() == 3) {
            isMidaRoActive = true;
        }
        // The trip-started block runs first, and the tracking-ready block runs after it and can
        // override its button state. When both hold, the return button ends up disabled.
        FlightState state = DroneManager.getInstance().getFlightState();
        if (state.isTripStarted()) {
            takeoffLandButton.setBackgroundResource(R.drawable.x8_btn_ai_small_landing);
            aiReturnButton.setEnabled(true);
            boolean enabled = true;
            // In pilot mode the landing button is always enabled; otherwise only vehicle types 3
            // and 2 enable it. For example, vehicle type 1 outside pilot mode gives enabled =
            // false.
            if (!DroneManager.getInstance().getFlightState().isPilotMode()) {
                int vi = DroneManager.getInstance().getFlightState().getVehicleType();
                enabled = vi == 3 || vi == 2;
            }
            if (keepAiLayoutHidden) {
                takeoffLandingLayout.setVisibility(View.GONE);
            }
            takeoffLandButton.setEnabled(enabled);
        }
        if (state.isTrackingReady()) {
            // When tracking is ready, a sensor error selects the takeoff icon and enables the
            // button only for vehicle types 3 or 2; with no sensor error, the button is disabled
            // outright.
            boolean startDisabled = state.hasSensorError();
            if (startDisabled) {
                takeoffLandButton.setBackgroundResource(R.drawable.x8_btn_ai_small_takeoff);
                int airGType = DroneManager.getInstance().getFlightState().getVehicleType();
                boolean startEnabled = airGType == 3 || airGType == 2;
                takeoffLandButton.setEnabled(startEnabled);
            } else {
                takeoffLandButton.setEnabled(false);
            }
            aiReturnButton.setEnabled(false);
            DroneManager.getInstance().getFlightState().getVehicleType();
        }
    }
    public void showTakeoffLayout() {
        takeoffLandingLayout.setVisibility(View.VISIBLE);
        boolean isVisible = activity.getMapVideoController().isFullscreen();
        mapOptionContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    public void restoreLayout() {
        // The takeoff/landing layout is restored only while the tracker is idle; in any other
        // tracker state its visibility is left unchanged.
        if (trackerState.isIdle()) {
            takeoffLandingLayout.setVisibility(View.VISIBLE);
        }
        boolean isVisible = activity.getMapVideoController().isFullscreen();
        mapOptionContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    public void setTakeoffButtonsEnabled(boolean enabled) {
        takeoffLandButton.setEnabled(enabled);
        aiReturnButton.setEnabled(enabled);
    }


    public void setReturnPointsEnabled(boolean enabled) {
        droneReturnPointButton.setEnabled(enabled);
        phoneReturnPointButton.setEnabled(enabled);
    }

    /**
     * Sets the option container and the takeoff/landing layout together; setTakeoffLayoutVisible
     * does the same thing.
     */
    public void setPanelVisible(boolean visible) {
        mapOptionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        takeoffLandingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideTakeoffLayout() {
        setTakeoffLayoutVisible(false);
    }

    public void setKeepLayoutHidden(boolean keepHidden) {
        this.keepAiLayoutHidden = keepHidden;
        // Clearing the flag re-shows the layout at once; setting it waits for the next
        // updateTakeoffLandingState with a trip started to take effect.
        if (!keepHidden) {
            showTakeoffLayout();
        }
    }


    public void setMidaRoInfo(AutoFcSportState autoFcSportState) {
        flyActionPresenter.updateInfo(autoFcSportState);

    }

    public void makeTakeoffLayoutVisible() {
        takeoffLandingLayout.setVisibility(View.VISIBLE);
    }
    /**
     * The parameter is inverted: true hides the container and false shows it.
     */
    public void updateOptionContainer(boolean hidden) {
        mapOptionContainer.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
    public void setTakeoffLayoutVisible(boolean visible) {
        mapOptionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        takeoffLandingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The AI button is matched by its bound view's id, and the other buttons are matched by
        // resource id constants.
        if (viewId == midaRoButton.getId()) {
            if (checkPanoramaBlocked()) return;
            AutoCameraStateADV autoCameraState = DroneManager.getInstance().getCameraManager().getController();
            // In camera mode 22 the AI page is not opened directly; the panorama switch dialog is
            // shown instead.
            if (autoCameraState != null && autoCameraState.getMode() == 22) {
                showPanoSwitchDialog();
            } else {
                activity.openMidaRoPage();
            }
        } else if (viewId == R.id.imb_x8_take_off_land) {
            if (checkPanoramaBlocked()) return;
            toggleTakeoffLanding();
        } else if (viewId == R.id.imb_x8_ai_reture) {
            if (checkPanoramaBlocked()) return;
            flyActionPresenter.returnHome();
        } else if (viewId == R.id.drone_return_point) {
            // Confirming calls ParamsPage.goHome with 0 for this drone return point and with 1 for
            // the phone return point below; cancelling does nothing.
            String title = parentView.getContext().getString(R.string.x8_switch_home2_title);
            String msg = parentView.getContext().getString(R.string.x8_switch_home2_drone_msg);
            DoubleButtonDialog dialog = new DoubleButtonDialog(parentView.getContext(), title, msg, new DoubleButtonDialog.ButtonListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    ParamsPage.goHome(activity, 0);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (viewId == R.id.phone_return_point) {
            String title = parentView.getContext().getString(R.string.x8_switch_home2_title);
            String msg = parentView.getContext().getString(R.string.x8_switch_home2_phone_title);
            DoubleButtonDialog dialog = new DoubleButtonDialog(parentView.getContext(), title, msg, new DoubleButtonDialog.ButtonListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    ParamsPage.goHome(activity, 1);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (viewId == R.id.compass_button) {
            // Every direct map action first collapses all submenus by passing -1, so no submenu
            // stays open after an action.
            highlightMapOption(-1);
            activity.getMapVideoController().mapView.resetBearing();
        } else if (viewId == R.id.maplayer_button) {
            // Tapping a submenu button again while its submenu is open collapses it, so each
            // button works as a toggle.
            if (mapLayerContainer.getVisibility() == View.VISIBLE) {
                highlightMapOption(-1);
                mapLayerButton.setSelected(false);
            } else {
                highlightMapOption(viewId);
            }
        } else if (viewId == R.id.location_button) {
            // Without pagesFlag the location submenu is never opened; the tap collapses all menus
            // and jumps straight to the phone location.
            if (!pagesFlag) {
                highlightMapOption(-1);
                activity.getMapVideoController().mapView.showLocation();
                return;
            }
            if (locationContainer.getVisibility() == View.VISIBLE) {
                highlightMapOption(-1);
                locationButton.setSelected(false);
            } else {
                highlightMapOption(viewId);
            }
        } else if (viewId == R.id.return_button) {
            // Without pagesFlag the return submenu cannot be opened; the tap only collapses any
            // open submenu.
            if (!pagesFlag) {
                highlightMapOption(-1);
                return;
            }
            if (returnContainer.getVisibility() == View.VISIBLE) {
                highlightMapOption(-1);
                returnButton.setSelected(false);
            } else {
                highlightMapOption(viewId);
            }
        } else if (viewId == R.id.comlpex_map) {
            highlightMapOption(-1);
            // Each map type choice passes the same number both to the map view and to
            // DroneState.setIndex, so the two stay matched: 4 here, 2 for satellite, 1 for
            // ordinary.
            activity.getMapVideoController().mapView.setMapType(4);
            DroneState.getInstance().setIndex(4);
        } else if (viewId == R.id.satellite_map) {
            highlightMapOption(-1);
            activity.getMapVideoController().mapView.setMapType(2);
            DroneState.getInstance().setIndex(2);
        } else if (viewId == R.id.ordinary_map) {
            highlightMapOption(-1);
            activity.getMapVideoController().mapView.setMapType(1);
            DroneState.getInstance().setIndex(1);
        } else if (viewId == R.id.drone_location) {
            highlightMapOption(-1);
            activity.getMapVideoController().mapView.moveToDrone();
        } else if (viewId == R.id.phone_location) {
            highlightMapOption(-1);
            activity.getMapVideoController().mapView.showLocation();
        } else if (viewId == R.id.return_location) {
            // Without pagesFlag this tap is ignored entirely, and unlike the other items it leaves
            // the submenus as they are.
            if (!pagesFlag) {
                return;
            }
            highlightMapOption(-1);
            activity.getMapVideoController().mapView.moveToHome();
        }
    }


    public void updateMapViewState(boolean isMapVisible) {
        // While the tracker is ready, map-visibility changes do not touch the option container or
        // the scale view.
        if (trackerState.isReady()) {
            return;
        }
        // The mapping is inverted: when isMapVisible is true, both the option container and the
        // scale view are hidden, and when it is false, both are shown.
        mapOptionContainer.setVisibility(isMapVisible ? View.GONE : View.VISIBLE);

        scaleView.setVisibility(isMapVisible ? View.GONE : View.VISIBLE);
    }

}
