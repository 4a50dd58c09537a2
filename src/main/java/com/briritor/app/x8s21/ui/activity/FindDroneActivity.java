/*
 * Helps a user find a drone: it shows the drone on a Google or AMap map, toggles the drone's beep,
 * and sends the drone's coordinates to an outside navigation app. initViews wires the buttons and
 * initMapView picks the map; once the map reports loaded, onMapReady refreshes the display and
 * registers for connect-state and home-location updates. While connected, position and heading
 * come from the sport state; while disconnected, the last coordinates saved in shared preferences
 * are shown. droneLatitude and droneLongitude feed the marker, the coordinate text and the
 * navigation links.
 */
package com.briritor.app.x8s21.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.locale.AppConfig;
import app.map.AmapView;
import app.map.GoogleMapView;
import app.util.LogUtils;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.ChooseMapDialog;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.ConectState;

import app.midaro.mission.ControlCommands;

import app.model3.AckAutoHomeInfo;
import app.model3.AckChirpState;
import app.model3.AutoFcSportState;

import app.mapbase.BaseMapView;

import listener.ConnectStateListener;
import listener.HomeLocationListener;

import x8.control.base.DroneState;

public class FindDroneActivity extends BaseActivity implements ConnectStateListener, HomeLocationListener {
    private BaseMapView mapController;
    /**
     * Last home point written to preferences as "lat,lng"; lets onMyLocationChanged skip writes
     * when it has not changed.
     */
    private String homeCoordinate;
    /**
     * Drone position for the marker and navigation; from the sport state's home latitude and
     * longitude while connected, or from the saved lost coordinate when not.
     */
    private double droneLatitude;
    private double droneLongitude;
    /**
     * Last connect state seen; refreshLocationDisplay runs only when a new state differs from it.
     */
    private boolean droneConnected = false;
    private TextView lostCoordinateText;
    private Button chirpButton;
    /**
     * Beep state as last confirmed by a command or query result; chirpDrone asks for its negation
     * to toggle.
     */
    private boolean chirping;
    /**
     * True until the first position after a connect, so the camera jumps to the drone once per
     * connection and later updates leave the user's view alone.
     */
    private boolean firstFix = true;
    /** The bundle onCreate got, for the map view that initMapView makes. */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept before calling super, so it is already set if initMapView runs during the base
        // class's onCreate.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_find_drone;
    }

    @Override
    protected boolean isFullscreenMode() {
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listeners stops the drone manager from calling into this activity after it
        // is destroyed.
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

    @Override
    public void onConnectStateChanged(ConectState conectState) {
        boolean state = conectState.isConnectDrone();
        if (state) {
            AutoFcSportState autoFcSportState = DroneManager.getInstance().getStateManager().getSportState();
            // No sport state yet means no marker update, and firstFix stays true for the next
            // call.
            if (autoFcSportState != null) {
                droneLatitude = autoFcSportState.getHomeLatitude();
                droneLongitude = autoFcSportState.getHomeLongitude();
                showCoordinateText(false, droneLatitude + "," + droneLongitude);
                mapController.addDroneMarker(droneLatitude, droneLongitude, R.drawable.x8_ic_drone_lost);
                mapController.onHeading(autoFcSportState.getHeading());
                // firstFix is set back to true on disconnect, so each reconnect recenters the
                // camera once.
                if (firstFix) {
                    mapController.moveTo(droneLatitude, droneLongitude);
                }
                firstFix = false;
            }
        } else {
            firstFix = true;
        }
        // Refreshes only on a real change, so repeated connected events do not re-query the beep
        // state each time.
        if (state != droneConnected) {
            droneConnected = state;
            refreshLocationDisplay();
        }
    }

    @Override
    public void initMapView() {
        // Google Maps only when the AMap preference is off and the locale is not Chinese:
        // preference false with a non-Chinese locale gives Google; preference true, or a Chinese
        // locale, gives AMap.
        if (!SPStoreManager.getInstance().getBoolean("fimi.gaode.map", false) && !AppConfig.isChineseLocale()) {
            mapController = new GoogleMapView(this);
        } else {
            mapController = new AmapView(this);
        }
        mapController.setDefaultUiEnabled(false);
        // Drone listeners are registered in onMapReady, so live updates start once the map has
        // loaded.
        mapController.setOnMapLoadedListener(this::onMapReady);
        mapController.onCreate(savedInstanceState);

        FrameLayout frameLayout = findViewById(R.id.frame_layout_map);
        frameLayout.addView(mapController.getMapView());
        mapController.resetView();
    }

    @Override
    public void initViews() {
        lostCoordinateText = findViewById(R.id.tv_lost_coordinate);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        Button btnNavigator = findViewById(R.id.btn_map_navigator);
        btnNavigator.setActivated(true);
        btnNavigator.setOnClickListener(this::onNavigatorClick);

        chirpButton = findViewById(R.id.btn_chirp);
        chirpButton.setOnClickListener(this::onChirpClick);

        findViewById(R.id.location_button).setOnClickListener(this::onLocationButtonClick);
        findViewById(R.id.map_layer_button).setOnClickListener(this::onMapLayerButtonClick);
        findViewById(R.id.compass_button).setOnClickListener(this::onCompassClick);
    }

    @Override
    public void onMyLocationChanged(AckAutoHomeInfo autoHomeInfo) {
        // Home updates that arrive before the map is ready are dropped, not queued.
        if (mapController.isMapReady()) {
            double lat = autoHomeInfo.getHomeLocation().latitude;
            double lng = autoHomeInfo.getHomeLocation().longitude;
            mapController.setHomeLocation(lat, lng);
            String homeCoordinate = lat + "," + lng;
            // Writes only when the string changes; refreshLocationDisplay reads this key back to
            // place the home point while disconnected.
            if (!homeCoordinate.equals(this.homeCoordinate)) {
                this.homeCoordinate = homeCoordinate; 
                SPStoreManager.getInstance().saveString("x8s21_home_lost_coordinate", homeCoordinate);
            }
        }
    }


    private void onBackClick(View v) {
        finish();
    }

    private void onNavigatorClick(View v) {
        showMapChooser();
    }

    private void onChirpClick(View v) {
        chirpDrone();
    }

    private void onCompassClick(View v) {
        mapController.resetBearing();
    }

    private void showMapChooser() {
        ChooseMapDialog chooseMapDialog = new ChooseMapDialog(this);
        chooseMapDialog.setOnMapChoosedListener(this::navigateTo);
        chooseMapDialog.show();
    }

    private void chirpDrone() {
        if (!droneConnected) {
            X8ToastUtil.showToast(this, R.string.x8_disconnect_cannot_chirp, Toast.LENGTH_SHORT);
            return;
        }

        // The beep is refused both when disconnected and while flying, each with its own toast.
        if (DroneManager.getInstance().getStateManager().isFlying()) {
            X8ToastUtil.showToast(this, R.string.x8_flying_cannot_chirp, Toast.LENGTH_SHORT);
            return;
        }

        // Asks for the opposite state; chirping flips only in onChirpResult, after the drone
        // reports success.
        ControlCommands.getInstance().setFindDroneBeep(!chirping, this::onChirpResult);
    }

    private void navigateBaidu(double lat, double lng) {
        // Baidu walking-directions deep link; coord_type=gcj02 names the coordinate system of the
        // values. No package is set, so any handler of the scheme may open it, and a failure to
        // start shows the not-installed toast.
        StringBuffer stringBuffer = new StringBuffer("baidumap://map/direction")
                .append("?destination=").append(lat).append(",").append(lng)
                .append("&coord_type=gcj02").append("&mode=walking")
                .append("&src=").append(getPackageName());
        Intent intent = new Intent();
        intent.setData(Uri.parse(stringBuffer.toString()));
        try {
            startActivity(intent);
        } catch (Exception e) {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, Toast.LENGTH_SHORT);
        }
    }

    private void navigateGaode(double lat, double lng) {
        // The intent targets the AMap app's package, so if that app is absent startActivity throws
        // ActivityNotFoundException, caught below.
        String url = "androidamap://route/plan?" + "sourceApplication=" + getPackageName()
                + "&dlat=" + lat + "&dlon=" + lng + "&dev=0&t=2";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.autonavi.minimap");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, Toast.LENGTH_SHORT);
        }
    }

    private void navigateGoogle(double lat, double lng) {
        // Walking directions limited to the Google Maps app package; if it cannot be started, a
        // toast is shown instead.
        String url = "https://www.google.com/maps/dir/?api=1&destination=" + lat + "," + lng + "&travelmode=walking";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.google.android.apps.maps");
        try {
            startActivity(intent);
        } catch (Exception e) {
            X8ToastUtil.showToast(this, R.string.x8_not_installed, Toast.LENGTH_SHORT);
        }
    }

    // 1: Google, 2: 高德, 3: 百度
    private void navigateTo(int selectedMap) {
        // Always routes to the drone's position, not the home point; values other than 1 to 3 do
        // nothing.
        switch (selectedMap) {
            case 1:
                navigateGoogle(droneLatitude, droneLongitude);
                break;
            case 2:
                navigateGaode(droneLatitude, droneLongitude);
                break;
            case 3:
                navigateBaidu(droneLatitude, droneLongitude);
                break;

        }
    }

    private void onChirpResult(CmdResult result, Object object) {
        // A failed command leaves chirping and the label as they were.
        if (result.success) {
            chirping = !chirping;
            chirpButton.setText(chirping ? R.string.x8_stop_chirp : R.string.x8_start_chirp);
        }
    }

    private void onMapReady() {
        // Refreshes first so the beep button and stored positions show before any live update
        // arrives.
        refreshLocationDisplay();

        DroneManager.getInstance().addConnectStateListener(this);

        DroneManager.getInstance().addHomeLocationListener(this);
    }

    private void onLocationButtonClick(View v) {
        v.setSelected(!v.isSelected());
        showLocationPopup(v);
    }

    private void onMapLayerButtonClick(View v) {
        v.setSelected(!v.isSelected());
        showMapLayerPopup(v);
    }

    private void onChirpStateChanged(CmdResult result, Object object) {
        if (result.success) {
            AckChirpState ackChirpState = (AckChirpState) object;
            // A chirp state of 1 means beeping, so the button offers to stop; any other value
            // offers to start.
            boolean stop = ackChirpState.getChirpState() == 1;
            chirping = stop;

            chirpButton.setText(stop ? R.string.x8_stop_chirp : R.string.x8_start_chirp);
        }
    }

    private static void onLocationPopupDismissed(View locationButton) {
        LogUtils.logVerbose("FindDroneActivity", "popupWindow onDismiss");
        locationButton.setSelected(false);
    }

    private void onDroneLocationSelected(PopupWindow popupWindow, View v) {
        mapController.moveToDrone();
        popupWindow.dismiss();
    }

    private void onPhoneLocationSelected(PopupWindow popupWindow, View v) {
        mapController.showLocation();
        popupWindow.dismiss();
    }

    private void onReturnLocationSelected(PopupWindow popupWindow, View v) {
        mapController.moveToHome();
        popupWindow.dismiss();
    }

    private void onOrdinaryMapSelected(PopupWindow popupWindow, View v) {
        // The same type number is stored in DroneState; ordinary, satellite and complex use 1, 2
        // and 4.
        mapController.setMapType(1);
        DroneState.getInstance().setIndex(1);
        popupWindow.dismiss();
    }

    private void onSatelliteMapSelected(PopupWindow popupWindow, View v) {
        mapController.setMapType(2);
        DroneState.getInstance().setIndex(2);
        popupWindow.dismiss();
    }

    private void onComplexMapSelected(PopupWindow popupWindow, View v) {
        mapController.setMapType(4);
        DroneState.getInstance().setIndex(4);
        popupWindow.dismiss();
    }

    private static void onMapLayerPopupDismissed(View mapLayerButton) {
        LogUtils.logVerbose("FindDroneActivity", "popupWindow onDismiss");
        mapLayerButton.setSelected(false);
    }

    private void refreshLocationDisplay() {
        // Connected: enable the beep button and query the drone so the label matches its real
        // state.
        if (droneConnected) {
            chirpButton.setActivated(true);
            ControlCommands.getInstance().queryFindDroneBeep(this::onChirpStateChanged);
        } else {
            chirpButton.setActivated(false);
            // Disconnected: "22.5,113.9" splits into two parts and sets the position; with another
            // part count the old position is kept but still drawn. An empty value skips the
            // marker.
            String lostCoordinate = SPStoreManager.getInstance().getString("x8s21_drone_lost_coordinate", "");
            if (!TextUtils.isEmpty(lostCoordinate)) {
                String[] split = lostCoordinate.split(",");
                if (split.length == 2) {
                    droneLatitude = Double.parseDouble(split[0]);
                    droneLongitude = Double.parseDouble(split[1]);
                }
                mapController.addDroneMarker(droneLatitude, droneLongitude, R.drawable.x8_ic_drone_lost);
                mapController.moveTo(droneLatitude, droneLongitude);
            }
            // Shown even when empty, in which case the label holds only the lost-location prefix.
            showCoordinateText(true, lostCoordinate);
            String lostCoordinate2 = SPStoreManager.getInstance().getString("x8s21_home_lost_coordinate", "");
            // The home point is parsed the same way; an empty string splits into one part and is
            // skipped.
            String[] split = lostCoordinate2.split(",");
            if (split.length == 2) {
                double lat = Double.parseDouble(split[0]);
                double lng = Double.parseDouble(split[1]);
                mapController.setHomeLocation(lat, lng);
            }
        }
    }

    private void showLocationPopup(View anchorView) {
        View popupView = View.inflate(this, R.layout.x8s21_popup_window_location, null);
        PopupWindow popupWindow = new PopupWindow(popupView, 
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupView.findViewById(R.id.drone_location).setOnClickListener(v -> onDroneLocationSelected(popupWindow, v));
        popupView.findViewById(R.id.phone_location).setOnClickListener(v -> onPhoneLocationSelected(popupWindow, v));
        popupView.findViewById(R.id.return_location).setOnClickListener(v -> onReturnLocationSelected(popupWindow, v));

        popupWindow.setBackgroundDrawable(getDrawable(R.drawable.x8_transparent_bg));
        // Dismissal clears the selected look that the button click set.
        popupWindow.setOnDismissListener(() -> onLocationPopupDismissed(anchorView));

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Shown while unfocusable, given the full-screen flags, and only then made focusable and
        // updated, so the popup opens in the same immersive mode as the screen.
        popupWindow.setFocusable(false);
        popupWindow.showAsDropDown(anchorView);
        popupWindow.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    private void showMapLayerPopup(View anchorView) {
        View popupView = View.inflate(this, R.layout.x8s21_popup_window_maplayer, null);
        PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getDrawable(R.drawable.x8_transparent_bg));
        popupView.findViewById(R.id.ordinary_map).setOnClickListener(v -> onOrdinaryMapSelected(popupWindow, v));

        popupView.findViewById(R.id.satellite_map).setOnClickListener(v -> onSatelliteMapSelected(popupWindow, v));


        popupView.findViewById(R.id.complex_map).setOnClickListener(v -> onComplexMapSelected(popupWindow, v));

        popupWindow.setOnDismissListener(() -> onMapLayerPopupDismissed(anchorView));

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Same show, flag, then focus order as the location popup.
        popupWindow.setFocusable(false);
        popupWindow.showAsDropDown(anchorView);
        popupWindow.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    private void showCoordinateText(boolean lost, String coordinate) {
        String text;
        // lost picks the lost-location prefix, otherwise the drone-location one; the coordinate is
        // appended unchanged.
        if (lost) {
            text = getString(R.string.x8_lost_location) + coordinate;
        } else {
            text = getString(R.string.x8_drone_location) + coordinate;
        }
        lostCoordinateText.setText(text);
    }

    /**
     * Starts this screen with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FindDroneActivity.class);
        context.startActivity(intent);
    }
}
