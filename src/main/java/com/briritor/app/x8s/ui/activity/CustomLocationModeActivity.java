/*
 * Shows a full-screen map built in code with a descriptive text label laid over it. A
 * FollowDataSource is created on the map and started once. The activity forwards its create,
 * pause, resume, save and destroy calls to the map view, and all but save to that controller.
 */
package com.briritor.app.x8s.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import ai.follow.FollowDataSource;

public class CustomLocationModeActivity extends Activity {

    private AMap aMap;
    private MapView mapView;
    private FollowDataSource mapController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mapView = new MapView(this);
        // The MapView receives the saved state before it is added to the layout and before getMap
        // is called.
        mapView.onCreate(savedInstanceState);
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(mapView);
        TextView tv1 = new TextView(this);
        tv1.setText("自定义效果\n 1、定位成功后， 小蓝点和和地图一起移动到定位点\n 2、手势操作地图后模式修改为 仅定位不移动到中心点");
        // It is added after the map, so the RelativeLayout draws the label over the map's top-left
        // corner.
        layout.addView(tv1);
        setContentView(layout);
        initMap();
    }

    private void initMap() {
        // This guard makes sure the controller is created and started at most once.
        if (aMap == null) {
            aMap = mapView.getMap();
            mapController = new FollowDataSource(this, aMap);
            mapController.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mapController.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        mapController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        mapController.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
