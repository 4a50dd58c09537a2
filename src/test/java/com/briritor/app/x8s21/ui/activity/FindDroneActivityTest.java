package com.briritor.app.x8s21.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.locale.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class FindDroneActivityTest {

    @Test
    public void withNoDroneTheLastLostPositionIsShownAndCentred() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setAppContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The main screen's status bar stores the drone's position as "lat,lng" while it flies.
        SPStoreManager.getInstance().saveString("x8s21_drone_lost_coordinate", "22.5412,113.9523");

        FindDroneActivity activity = Robolectric.buildActivity(FindDroneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView coordinate = activity.findViewById(R.id.tv_lost_coordinate);
        assertEquals(activity.getString(R.string.x8_lost_location) + "22.5412,113.9523", coordinate.getText().toString());
        MapView mapView = (MapView) ((FrameLayout) activity.findViewById(R.id.frame_layout_map)).getChildAt(0);
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(22.5412, 113.9523), map[0].getCameraPosition().target);
    }
}
