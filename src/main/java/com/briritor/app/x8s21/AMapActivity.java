/*
 * Shows an AMap MapView on a BaseActivity screen. It forwards the activity's create, resume, pause
 * and destroy steps to the map, so the map follows the screen's lifecycle.
 */
package com.briritor.app.x8s21;

import com.amap.api.maps.MapView;
import com.briritor.kernel.base.BaseActivity;

public class AMapActivity extends BaseActivity {

    MapView mapView;
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.x8s21_activity_amap;
    }

    @Override
    protected void initWindow() {

    }

    @Override
    public void initView() {
        // onResume, onPause and onDestroy use mapView without a null check, so it must be found
        // and created here first.
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(getSavedInstanceState());
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void onDestroy() {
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
