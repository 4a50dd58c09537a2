/*
 * Builds a map screen in code: a MapView and a label describing the behavior go into a
 * RelativeLayout, and an AmapLocationHolder is attached to the map to handle locating. onCreate
 * creates the holder through initController, and onPause, onResume and onDestroy pass each
 * lifecycle step to both the MapView and the holder, so they rely on it having been set there.
 */
package com.briritor.app.x8s21.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import map.overlay.AmapLocationHolder;

public class CustomLocationModeActivity extends Activity {
    private AMap map;
    private MapView mapView;

    private AmapLocationHolder controller;

    /**
     * 初始化控制器
     */
    private void initController() {
        // Setup runs only while map is unset, so one holder is made per activity.
        if (map == null) {
            map = mapView.getMap();
            controller = new AmapLocationHolder(this, map);
            controller.setUp();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mapView = new MapView(this);
        // The map view gets the saved bundle before it is added to the layout and before
        // initController reads its map.
        mapView.onCreate(savedInstanceState);
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(mapView);
        TextView description = new TextView(this);
        description.setText("自定义效果\n 1、定位成功后， 小蓝点和和地图一起移动到定位点\n 2、手势操作地图后模式修改为 仅定位不移动到中心点");
        layout.addView(description);
        setContentView(layout);
        initController();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The holder is released after the map view is destroyed.
        controller.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        controller.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        controller.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

}
