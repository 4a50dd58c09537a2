/*
 * Shows where the aircraft is so the user can walk to it. A map carries drone and home markers,
 * and is either Amap or Google depending on a stored flag and the app config. A chosen external
 * navigation app is then launched toward the drone coordinate. Connection and home-location
 * listeners are registered only after the map reports ready. While connected, the drone marker
 * follows the flight state and the beeper can be toggled. While disconnected, coordinates stored
 * in shared preferences are drawn instead. droneLatitude and droneLongitude are shared by the
 * connection callback, the stored-coordinate path and the navigation launchers.
 */
package com.briritor.app.x8s.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import x8.control.base.DroneState;

import app.util.LogUtils;

import com.briritor.app.x8s.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.ChooseMapDialog;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.ConectState;
import com.briritor.x8sdk.entity.FLatLng;

import app.model3.AckAutoHomeInfo;
import app.model3.AutoFcSportState;
import app.model3.AckChirpState;

import listener.ConnectStateListener;
import listener.HomeLocationListener;

import app.aircraft.DroneManager;

import app.callback2.CmdResult;

import app.flight.map.MapPresenterBase;

import app.locale.AppConfig;

import app.googlemap.AmapMapFragment;
import app.googlemap.GoogleMapView;

import v6.CoordinateConverter;

import app.midaro.mission.ControlCommands;

/**
 * 找回飞机
 */
public class FindDroneActivity extends BaseActivity implements ConnectStateListener,
        HomeLocationListener {

    /**
     * This stays false until a connection callback reports a linked drone. refreshLocationState
     * reruns only when it flips.
     */
    private boolean droneConnected = false;
    /**
     * It is set back to true on every disconnect, so the camera recenters only on the first
     * position after each connection.
     */
    private boolean firstDroneFix = true;
    private TextView lostCoordinateText;
    private Button chirpButton;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.x8s_activity_find_drone;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    private void showMapChooser() {
        ChooseMapDialog dialog = new ChooseMapDialog(this);
        // The dialog reports a numeric choice, and onMapChosen turns that choice into a navigation
        // app.
        dialog.setOnMapChoosedListener(this::onMapChosen);
        dialog.show();
    }

    private void toggleChirp() {
        // Beeping is refused while disconnected or in flight. The command asks for the opposite of
        // the current state, and the flag itself flips only in onChirpResult after a successful
        // reply.
        if (!droneConnected) {
            X8ToastUtil.showToast(this, R.string.x8_disconnect_cannot_chirp, 0);
            return;
        }
        if (DroneManager.getInstance().getFlightState().isFlying()) {
            X8ToastUtil.showToast(this, R.string.x8_flying_cannot_chirp, 0);
            return;
        }
        ControlCommands.getInstance().setFindDroneBeep(!chirping, this::onChirpResult);
    }

    private void navigateWithBaidu(double lat, double lng) {
        // Builds a Baidu walking-route URI with the raw coordinates and this package as its
        // source. Any exception from startActivity, not only a missing app, shows the
        // not-installed toast.
        StringBuffer locationUrlStrBfr = new StringBuffer("baidumap://map/direction").append
                ("?destination=").append(lat).append(",").append(lng).append("&coord_type=gcj02").
                append("&mode=walking").append("&src=").append(getPackageName());
        Intent intent = new Intent();
        intent.setData(Uri.parse(locationUrlStrBfr.toString()));
        try {
            startActivity(intent);
        } catch (Exception e) {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, 0);
        }
    }

    private void navigateWithAmap(double lat, double lng) {
        // The converted pair, not the raw coordinates, is what goes into dlat and dlon.
        FLatLng result = CoordinateConverter.wgsToGcj(lat, lng);
        double dlat = result.latitude;
        double dlon = result.longitude;
        String url = "androidamap://route/plan?sourceApplication=" + getPackageName() + "&dlat=" + dlat + "&dlon=" + dlon + "&dev=0&t=2";
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // With the package pinned, a device without that app throws ActivityNotFoundException,
        // which is the only exception caught here.
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, 0);
        }
    }

    private void navigateWithGoogle(double lat, double lng) {
        // This is the public Google Maps directions URL with raw coordinates. The intent is pinned
        // to the Maps app, so without it startActivity throws and the toast is shown.
        String uri =
                "https://www.google.com/maps/dir/?api=1&destination=" + lat + "," + lng + "&travelmode=" +
                        "walking";
        Uri gmmIntentUri = Uri.parse(uri);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            startActivity(mapIntent);
        } catch (Exception e) {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, 0);
        }
    }

    /**
     * This is the navigation destination. It is set from the flight state while connected, or from
     * the stored lost coordinate otherwise, and stays 0.0 until either runs.
     */
    private double droneLatitude;
    private double droneLongitude;

    private void onMapChosen(int index) {
        // 1 opens Google, 2 opens Amap and 3 opens Baidu; any other index does nothing.
        switch (index) {
            case 1:
                navigateWithGoogle(droneLatitude, droneLongitude);
                break;
            case 2:
                navigateWithAmap(droneLatitude, droneLongitude);
                break;
            case 3:
                navigateWithBaidu(droneLatitude, droneLongitude);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the last known beeper state, changed only by a successful command or query result.
     */
    private boolean chirping;

    private void onChirpResult(CmdResult result, Object param) {
        // A failed result leaves both the flag and the button label unchanged.
        if (result.success) {
            chirping = !chirping;
            chirpButton.setText(chirping ? R.string.x8_stop_chirp : R.string
                    .x8_start_chirp);
        }
    }

    private MapPresenterBase mapController;
    /**
     * Holds the last home coordinate written to preferences. It is null at start, so the first
     * report is always saved.
     */
    private String lastHomeCoordinate;

    @Override
    public void initData() {
        boolean useHJMap = SPStoreManager.getInstance().
                getBoolean("fimi.gaode.map", false);
        if (useHJMap || AppConfig.prefersAmap()) {
            mapController = new AmapMapFragment(this);
        } else {
            mapController = new GoogleMapView(this);
        }
        mapController.setLocationEnabled(false);
        mapController.setOnMapReadyListener(this::onMapReady);
        // The controller is created with the saved state before its view is attached and initMap
        // runs. Readiness comes back through onMapReady.
        mapController.onCreate(savedInstanceState);
        ((FrameLayout) findViewById(R.id.frame_layout_map)).addView(mapController.getView());
        mapController.initMap();
    }

    private void onMapReady() {
        // On first load droneConnected is still false, so the stored lost coordinates are drawn
        // before any live data. The listeners are added only afterwards, which means their updates
        // reach a ready map.
        refreshLocationState();
        DroneManager.getInstance().addConnectStateListener(this);
        DroneManager.getInstance().addHomeLocationListener(this);
    }

    @Override
    public void initView() {
        lostCoordinateText = findViewById(R.id.tv_lost_coordinate);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        Button navigatorBtn = findViewById(R.id.btn_map_navigator);
        navigatorBtn.setActivated(true);
        navigatorBtn.setOnClickListener(this::onNavigatorClick);
        chirpButton = findViewById(R.id.btn_chirp);
        chirpButton.setOnClickListener(this::onChirpClick);
        findViewById(R.id.location_button).setOnClickListener(this::onLocationButtonClick);
        findViewById(R.id.map_layer_button).setOnClickListener(this::onMapLayerButtonClick);
        findViewById(R.id.compass_button).setOnClickListener(this::onCompassClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from DroneManager before tearing down the map controller that these
        // callbacks draw on.
        DroneManager.getInstance().removeConnectStateListener(this);
        DroneManager.getInstance().removeHomeLocationListener(this);
        mapController.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapController.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapController.onSaveInstanceState(outState);
    }

    private void onChirpStateSync(CmdResult result, Object param) {
        if (result.success) {
            AckChirpState state = (AckChirpState) param;
            // A state of 1 means beeping; any other value is treated as silent, and the label
            // follows.
            chirping = state.getChirpState() == 1;
            chirpButton.setText(chirping ? R.string.x8_stop_chirp : R.string
                    .x8_start_chirp);
        }
    }

    @Override
    public void onHomeLocationChanged(AckAutoHomeInfo drone) {
        // Reports that arrive before the map is ready are dropped, not queued.
        if (mapController.isMapReady()) {
            double latitude = drone.getHomeLocation().latitude;
            double longitude = drone.getHomeLocation().longitude;
            mapController.addHomeMarker(latitude, longitude);
            String homeCoordinate = latitude + ","
                    + longitude;
            // Comparing the formatted string, such as "22.5,113.9", skips rewriting preferences
            // when the same home point repeats. The marker above is still refreshed every time.
            if (!homeCoordinate.equals(lastHomeCoordinate)) {
                lastHomeCoordinate = homeCoordinate;
                SPStoreManager.getInstance().saveString("x8s20_home_lost_coordinate",
                        lastHomeCoordinate);
            }
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onNavigatorClick(View view) {
        showMapChooser();
    }

    private void onChirpClick(View view) {
        toggleChirp();
    }

    private void onLocationButtonClick(View view) {
        // Selection is toggled here and cleared by the popup's dismiss listener, so the button
        // stays highlighted only while its popup is open.
        view.setSelected(!view.isSelected());
        showLocationPopup(view);
    }

    private void onMapLayerButtonClick(View view) {
        view.setSelected(!view.isSelected());
        showMapLayerPopup(view);
    }

    private void onCompassClick(View view) {
        mapController.resetBearing();
    }

    /**
     * When connected, enables the chirp button and queries the beeper so the label matches the
     * aircraft. When disconnected, disables it and redraws markers from stored coordinates.
     */
    private void refreshLocationState() {
        if (droneConnected) {
            chirpButton.setActivated(true);
            ControlCommands.getInstance().queryFindDroneBeep(this::onChirpStateSync);
        } else {
            chirpButton.setActivated(false);
            // Without a connection, show the last positions saved before the link was lost
            String lostCoordinate = SPStoreManager.getInstance().getString("x8s20_drone_lost_coordinate", "");
            if (!TextUtils.isEmpty(lostCoordinate)) {
                String[] parts = lostCoordinate.split(",");
                // Only an exact two-part value is parsed: "22.5,113.9" sets 22.5 and 113.9.
                // Anything else leaves the previous droneLatitude and droneLongitude to be drawn.
                if (parts.length == 2) {
                    droneLatitude = Double.parseDouble(parts[0]);
                    droneLongitude = Double.parseDouble(parts[1]);
                }
                mapController.addDroneMarker(droneLatitude, droneLongitude, R.drawable.x8_ic_drone_lost);
                mapController.moveCamera(droneLatitude, droneLongitude);
            }
            // The label is set even when nothing is stored, in which case only the lost-location
            // prefix shows.
            updateLostCoordinateText(true, lostCoordinate);
            String homeLostCoordinate = SPStoreManager.getInstance().getString("x8s20_home_lost_coordinate", "");
            // An empty stored value splits into a single empty part, so no home marker is added.
            String[] parts = homeLostCoordinate.split(",");
            if (parts.length == 2) {
                double lat = Double.parseDouble(parts[0]);
                double lon = Double.parseDouble(parts[1]);
                mapController.addHomeMarker(lat, lon);
            }
        }
    }

    private void showLocationPopup(View anchor) {
        View v = View.inflate(this, R.layout.x8s_popup_window_location, null);
        // The final true makes the popup focusable, so it takes touches while shown.
        final PopupWindow popupWindow = new PopupWindow(v, WindowManager
                .LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        v.findViewById(R.id.drone_location).setOnClickListener(view -> {
            mapController.moveToDrone();
            popupWindow.dismiss();
        });
        v.findViewById(R.id.phone_location).setOnClickListener(view -> {
            mapController.moveToPhone();
            popupWindow.dismiss();
        });
        v.findViewById(R.id.return_location).setOnClickListener(view -> {
            mapController.moveToHome();
            popupWindow.dismiss();
        });
        Drawable pwBg = getDrawable(R.drawable.x8_transparent_bg);
        popupWindow.setBackgroundDrawable(pwBg);
        // Clears the anchor's selected state however the popup closes.
        popupWindow.setOnDismissListener(() -> onLocationPopupDismiss(anchor));
        popupWindow.showAsDropDown(anchor);
    }

    private static void onLocationPopupDismiss(View anchor) {
        LogUtils.logVerbose("FindDroneActivity", "popupWindow onDismiss");
        anchor.setSelected(false);
    }

    private void showMapLayerPopup(View anchor) {
        View v = View.inflate(this, R.layout.x8s_popup_window_maplayer, null);
        final PopupWindow popupWindow = new PopupWindow(v, WindowManager
                .LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        Drawable pwBg = getDrawable(R.drawable.x8_transparent_bg);
        popupWindow.setBackgroundDrawable(pwBg);
        v.findViewById(R.id.ordinary_map).setOnClickListener(view -> {
            mapController.setMapType(1);
            // The same map type code goes both to the map and into DroneState's index.
            DroneState.getInstance().setIndex(1);
            popupWindow.dismiss();
        });
        v.findViewById(R.id.satellite_map).setOnClickListener(view -> {
            mapController.setMapType(2);
            DroneState.getInstance().setIndex(2);
            popupWindow.dismiss();
        });
        v.findViewById(R.id.complex_map).setOnClickListener(view -> {
            mapController.setMapType(4);
            DroneState.getInstance().setIndex(4);
            popupWindow.dismiss();
        });
        popupWindow.setOnDismissListener(() -> onMapLayerPopupDismiss(anchor));
        popupWindow.showAsDropDown(anchor);
    }

    private static void onMapLayerPopupDismiss(View anchor) {
        LogUtils.logVerbose("FindDroneActivity", "popupWindow onDismiss");
        anchor.setSelected(false);
    }

    private void updateLostCoordinateText(boolean drone, String coordinate) {
        // true picks the lost-location label and false picks the drone-location label; the
        // coordinate string is appended unchanged.
        String result = drone ? getString(R.string.x8_lost_location) + coordinate :
                getString(R.string.x8_drone_location) + coordinate;
        lostCoordinateText.setText(result);
    }

    @Override
    public void onConnectStateChanged(ConectState conectState) {
        boolean connected = conectState.isConnectDrone();
        if (connected) {
            // The drone marker and the navigation target take the home latitude and longitude from
            // the sport state. While that state is null, nothing is drawn.
            AutoFcSportState mSportState = DroneManager.getInstance().getFlightState().getSportState();
            if (mSportState != null) {
                droneLatitude = mSportState.getHomeLatitude();
                droneLongitude = mSportState.getHomeLongitude();
                updateLostCoordinateText(false, droneLatitude + "," + droneLongitude);
                mapController.addDroneMarker(droneLatitude, droneLongitude, R.drawable.x8_ic_drone_lost);
                mapController.setDroneHeading(mSportState.getHeading());
                // Only the first fix since the flag was last reset moves the camera; later updates
                // move only the marker.
                if (firstDroneFix) {
                    mapController.moveCamera(droneLatitude, droneLongitude);
                }
                firstDroneFix = false;
            }
        } else {
            firstDroneFix = true;
        }
        // Only a change in connection redraws the location state, so repeated callbacks with the
        // same state don't re-query the beeper.
        if (connected != droneConnected) {
            droneConnected = connected;
            refreshLocationState();
        }
    }
}
