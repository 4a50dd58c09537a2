/*
 * Shows an AMap map with the my-location layer and its button on, a custom stroke and
 * accuracy-circle color for the location marker, and the camera zoomed to 15.5. onCreate inflates
 * the layout, gives the MapView the saved bundle, then runs initMap; the radio group and error
 * text from the layout are hidden. Each lifecycle callback is passed on to the MapView so it can
 * pause, resume, save state and release itself along with the activity.
 */
package com.briritor.app.x8s21.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.MyLocationStyle;
import com.briritor.app.x8s21.R;

/**
 * 自定义定位蓝点
 *
 */
public class CustomLocationActivity extends Activity {

    /**
     * Semi-opaque blue (alpha 180 of 255) for the location marker's stroke.
     */
    private static final int locationColor = Color.argb(180, 3, 145, 255);

    /**
     * Nearly transparent (alpha 10 of 255) accuracy-circle fill, so the map stays readable under
     * it.
     */
    private static final int accuracyColor = Color.argb(10, 0, 0, 180);


    private MapView mapView;
    private AMap map;
    private RadioGroup gpsRadioGroup;
    private TextView errorText;

    /**
     * 初始化地图
     */
    private void initMap() {
        // The map is fetched and set up once per activity instance; the view lookups after this
        // block run on every call.
        if (map == null) {
            map = mapView.getMap();
            enableMyLocation();
            map.moveCamera(CameraUpdateFactory.zoomTo(15.5f));
        }

        gpsRadioGroup = findViewById(R.id.gps_radio_group);
        gpsRadioGroup.setVisibility(View.GONE);
        errorText = findViewById(R.id.location_errInfo_text);
        errorText.setVisibility(View.GONE);
    }


    /**
     * 启用定位按钮和定位图层
     */
    private void enableMyLocation() {
        UiSettings settings = map.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
        // The style is applied right after the layer is turned on, so the marker uses the colors
        // above.
        map.setMyLocationEnabled(true);

        applyLocationStyle();
    }

    /**
     * 设置定位蓝点样式
     */
    private void applyLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(locationColor);
        myLocationStyle.radiusFillColor(accuracyColor);

        //设置定位蓝点的Style
        map.setMyLocationStyle(myLocationStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x8s21_location_mode_source_activity);
        mapView = findViewById(R.id.map);
        // The MapView gets onCreate with the saved bundle before initMap asks it for the map.
        mapView.onCreate(savedInstanceState);
        initMap();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


}
