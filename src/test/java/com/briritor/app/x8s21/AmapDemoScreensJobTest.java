package com.briritor.app.x8s21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8s21.ui.activity.CustomLocationActivity;
import com.briritor.app.x8s21.ui.activity.CustomLocationModeActivity;
import com.briritor.x8sdk.entity.FLatLng;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.locale.AppContextHolder;
import map.overlay.AmapLocationHolder;
import v6.CoordinateConverter;

/**
 * The AMap location demo screens (no caller in the app; opened as the manifest names
 * them): the map screen shows its map, the location-source screen turns the phone's location
 * layer on, and the location-mode screen follows the phone's fixes: the map moves with the
 * phone's dot until the user drags it, then only the dot moves.
 */
@RunWith(RobolectricTestRunner.class)
public class AmapDemoScreensJobTest {

    @Test
    public void theDemoScreensShowTheMapAndThePhonesLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());

        Activity amap = Robolectric.buildActivity(AMapActivity.class).setup().get();
        assertNotNull(((MapView) amap.findViewById(R.id.map)).getMap());

        Activity source = Robolectric.buildActivity(CustomLocationActivity.class).setup().get();
        assertTrue(((MapView) source.findViewById(R.id.map)).getMap().isMyLocationEnabled());

        Activity mode = Robolectric.buildActivity(CustomLocationModeActivity.class).setup().get();
        MapView mapView = (MapView) ((ViewGroup) ((ViewGroup) mode.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        AMap map = mapView.getMap();
        LocationManager locations = (LocationManager) mode.getSystemService(Context.LOCATION_SERVICE);
        fix(locations, 22.54, 113.95);
        // The phone's WGS-84 fix is shown in the map's GCJ-02.
        assertEquals(onMap(22.54, 113.95), AmapLocationHolder.currentLocation);
        assertEquals("the map moves with the dot", onMap(22.54, 113.95), map.getCameraPosition().target);

        // The user drags the map: from then on a fix moves the dot only.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 160, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 160, 100, 0));
        LatLng dragged = map.getCameraPosition().target;
        assertNotEquals(onMap(22.54, 113.95), dragged);
        fix(locations, 22.55, 113.96);
        assertEquals(onMap(22.55, 113.96), AmapLocationHolder.currentLocation);
        assertEquals("the map stays where the user put it", dragged, map.getCameraPosition().target);
    }

    private static LatLng onMap(double latitude, double longitude) {
        FLatLng gcj = CoordinateConverter.wgsToGcj(latitude, longitude);
        return new LatLng(gcj.latitude, gcj.longitude);
    }

    private static void fix(LocationManager locations, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        // The screen asks for a fix a second at most.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
