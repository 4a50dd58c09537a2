package com.briritor.app.x8s21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8s21.ui.activity.CustomLocationActivity;
import com.briritor.app.x8s21.ui.activity.CustomLocationModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import map.overlay.AmapLocationHolder;

/**
 * Job 67: the AMap location demo screens (no caller in the app; opened as the manifest names
 * them): the map screen shows its map, the location-source screen turns the phone's location
 * layer on, and the location-mode screen follows the phone's fixes.
 */
@RunWith(RobolectricTestRunner.class)
public class AmapDemoScreensJobTest {

    @Test
    public void theDemoScreensShowTheMapAndThePhonesLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Activity amap = Robolectric.buildActivity(AMapActivity.class).setup().get();
        assertNotNull(((MapView) amap.findViewById(R.id.map)).getMap());

        Activity source = Robolectric.buildActivity(CustomLocationActivity.class).setup().get();
        assertTrue(((MapView) source.findViewById(R.id.map)).getMap().isMyLocationEnabled());

        Activity mode = Robolectric.buildActivity(CustomLocationModeActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        shadowOf((LocationManager) mode.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLng(22.54, 113.95), AmapLocationHolder.currentLocation);
    }
}
