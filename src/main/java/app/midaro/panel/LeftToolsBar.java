/*
 * Thin wrapper: its AircraftState panel, built in bindView, receives the visibility changes, error
 * codes and device state passed to this bar. showView and hideView are empty overrides, so show
 * and hide calls leave the bar unchanged.
 */
package app.midaro.panel;

import android.view.View;

import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.List;

import app.flow.BaseControlView;
import app.remote.CameraState;

/**
 * 左边工具
 * 系统状态
 */
public class LeftToolsBar extends BaseControlView {

    private AircraftState toolsPanel;

    @Override
    public void initViews() {
    }

    @Override
    public void bindView(View view) {
        // 工具
        overlayView = view.findViewById(R.id.main_left_tools);
        toolsPanel = new AircraftState(view);
        toolsPanel.setUp();
    }

    public LeftToolsBar(View view) {
        super(view);
    }

    @Override
    public void showView() {
    }

    @Override
    public void hideView() {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Calls that arrive before bindView has built the panel are dropped.
        if (toolsPanel != null) {
            toolsPanel.onVisibilityChanged(visible);
        }
    }

    public void updateErrorCodes(List<X8ErrorCodeInfo> list) {
        if (toolsPanel != null) {
            toolsPanel.updateErrorCodes(list);
        }
    }

    public void onPause2() {
    }

    public void updateDeviceState(CameraState aircraftState) {
        if (toolsPanel != null) {
            toolsPanel.updateDeviceState(aircraftState);
        }
    }
}
