/*
 * Hosts an AMap map view inside a BaseActivity. The map is created in initView from the saved
 * state, and the activity forwards resume, pause and destroy to it.
 */
package com.briritor.app.x8s;

import com.amap.api.maps.MapView;
import com.briritor.kernel.base.BaseActivity;

public class AMapActivity extends BaseActivity {
    MapView mapView;
    @Override
    public void initView() {
        mapView = (MapView) findViewById(R.id.map);
        // The saved instance state is handed to the map so it can restore its own state when the
        // activity is recreated.
        mapView.onCreate(getSavedInstanceState());
    }

    @Override
    public void initListener() {

    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_amap;
    }

    @Override
    protected void configWindow() {

    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before the base activity finishes its own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
