package com.briritor.app.x8s21.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.ChooseMapDialog;
import com.briritor.x8sdk.entity.FLatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.aircraft.DroneManager;
import app.locale.AppContextHolder;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * Settings, general, "find drone" opens the find-drone screen, which shows where the
 * linked drone is, makes it beep (FC 4/59, its state read back with 4/60) and hands its position
 * to a navigation app; on either map, Google's or AMap, as chosen on the general page.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class FindDroneJobTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "amap={0}")
    public static List<Object[]> maps() {
        return Arrays.asList(new Object[] {false}, new Object[] {true});
    }

    private final boolean amap;

    public FindDroneJobTest(boolean amap) {
        this.amap = amap;
    }

    @After
    public void tearDown() {
        MainScreen.close();
        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", false);
    }

    @Test
    public void findDroneShowsTheDroneBeepsItAndNavigatesToIt() throws Exception {
        // The map (and with it the screen's drone listeners) comes up with location granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", amap);
        X8sMainActivity main = MainScreen.open();
        // The main screen's map keeps the home point where the drone's home report puts it.
        assertTrue(DroneLink.waitFor(() -> DroneManager.getInstance().getAircraftState().getAutoHomeInfo() != null));
        FLatLng home = DroneManager.getInstance().getAircraftState().getAutoHomeInfo().getHomeLocation();
        assertTrue(DroneLink.waitFor(() -> main.getMapVideoController().getMapView().getHomePoint().latitude == home.latitude
                && main.getMapVideoController().getMapView().getHomePoint().longitude == home.longitude));
        StartRun.tap(main, "x8_ibtn_setting");
        StartRun.tap(main, "rl_general");
        Activity find = StartRun.tap(main, "rl_find_drone");
        assertTrue(find instanceof FindDroneActivity);

        // The drone's position, as its reports give it (the stand-in sits near 22.54, 113.94).
        TextView coordinate = find.findViewById(R.id.tv_lost_coordinate);
        String label = find.getString(R.string.x8_drone_location);
        assertTrue(DroneLink.waitFor(() -> coordinate.getText().toString().matches(label + "22\\.5\\d*,113\\.9\\d*")));
        String position = coordinate.getText().toString().substring(label.length());

        Button chirp = find.findViewById(R.id.btn_chirp);
        StartRun.click(chirp);
        assertTrue(MainScreen.received("FC", 4, 59));
        assertTrue(DroneLink.waitFor(() -> chirp.getText().toString().equals(find.getString(R.string.x8_stop_chirp))));

        StartRun.click(find.findViewById(R.id.btn_map_navigator));
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof ChooseMapDialog);
        StartRun.click(chooser.findViewById(R.id.tv_google_map));
        Intent navigate = shadowOf(find).getNextStartedActivity();
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=" + position + "&travelmode=walking",
                navigate.getDataString());
    }
}
