/*
 * Wires the right tool column's two buttons to the camera settings callback and keeps them enabled
 * only when every gating condition holds. The settings button calls onOptionSelected with the
 * normal action type, and the switch button calls onRefresh. Each setter that changes busy or
 * connected recomputes enablement through updateState. Camera reports arriving through listener
 * refresh the settings button's selected look. bindView must run before initViews or any other
 * method, because every button and view field stays null until then.
 */
package panels;

import android.view.View;
import android.widget.ImageButton;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.controls.camera.CameraActions;
import com.briritor.app.x8s21.controls.camera.CameraSettings;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import app.aircraft.DroneManager;
import app.flight.TrackerStateHolder;
import app.flow.BaseControlView;
import app.flow.CameraSettingsCallback;
import app.flow.FlightModeListener;
import app.flow.SilentCallback;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.DroneCommands;
import app.model3.AckCheckState;
import app.model3.AutoCameraStateADV;
import listener.ParamListener;

/**
 * The main screen's right tool column: the camera-settings button, which opens the camera
 * settings panel through the camera callback, and the map/video switch button. It is disabled
 * while the drone is not connected and while an AI task keeps it busy.
 */
public class RightToolsBar extends BaseControlView {

    /**
     * Root of the column: handed to the base view as overlayView, and used for width, background
     * colour and visibility.
     */
    private View toolsView;
    private ImageButton cameraSettingButton;
    private ImageButton switchButton;

    private final X8sMainActivity activity;
    private final TrackerStateHolder trackerState;
    private CameraSettingsCallback cameraCallback;
    private SilentCallback blankCallback;
    private ControlCommands controlCommands;
    private DroneCommands droneCommands;
    private FlightModeListener cameraModeListener;
    private boolean connected;
    private boolean busy;

    /**
     * Registered with DroneManager by the main screen: camera state reports update the buttons.
     */
    public final ParamListener listener = new ParamListener() {
        @Override
        public void onCameraInfo(AutoCameraStateADV cameraState) {
            // Each report only triggers a refresh; the selected look comes from the shared
            // CameraSettings.captureMode, not from the report's fields.
            updateCameraState(cameraState);
        }

        // Ack-check reports arrive here but change nothing on this bar.
        @Override
        public void onAckCheck(AckCheckState checkState) {
        }
    };

    /**
     * No views are looked up here; setBusy or setConnected before bindView would reach updateState
     * with null buttons.
     */
    public RightToolsBar(View rootView, X8sMainActivity activity, TrackerStateHolder trackerState) {
        super(rootView);
        this.activity = activity;
        this.trackerState = trackerState;
    }

    @Override
    public void bindView(View view) {
        toolsView = view.findViewById(R.id.x8_main_right_tools);
        overlayView = toolsView;
        cameraSettingButton = view.findViewById(R.id.x8_ibtn_camera_setting);
        switchButton = view.findViewById(R.id.x8_ibtn_switch);
    }

    @Override
    public void initViews() {
        // A click does nothing while no camera callback is set, and a button disabled by
        // updateState fires no click at all.
        cameraSettingButton.setOnClickListener(v -> {
            if (cameraCallback != null) {
                cameraCallback.onOptionSelected(CameraActions.CameraActionType.normal);
            }
        });
        switchButton.setOnClickListener(v -> {
            if (cameraCallback != null) {
                cameraCallback.onRefresh();
            }
        });
        // The switch starts hidden; only setSwitchVisible(true) brings it back.
        switchButton.setVisibility(View.GONE);
        // connected and busy start false, so both buttons start disabled.
        updateState();
    }

    @Override
    public void showView() {
        super.showView();
        visibleFlag = true;
    }

    @Override
    public void hideView() {
        super.hideView();
        visibleFlag = false;
    }

    public int getPanelWidth() {
        // Returns 0 until the column has been laid out.
        return toolsView.getWidth();
    }

    public void setBackgroundColor(int color) {
        toolsView.setBackgroundColor(color);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        updateState();
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        updateState();
    }

    /**
     * The buttons work only while connected and not busy.
     */
    public void updateState() {
        // A connection alone is not enough: with no flight state from DroneManager yet, e.g.
        // connected=true, busy=false, state null, both buttons stay off.
        boolean enabled = connected && !busy && DroneManager.getInstance().getFlightState() != null;
        cameraSettingButton.setEnabled(enabled);
        switchButton.setEnabled(enabled);
    }

    public void showDefaultState() {
        // Clears busy and the selected look, then recomputes; connected is left as it was.
        busy = false;
        cameraSettingButton.setSelected(false);
        updateState();
    }

    /**
     * The callers pass MapVideoController.isFullscreen(): on the full-screen video the tools are
     * shown; in fullscreen map they are hidden.
     */
    public void setVisibleForMap(boolean videoFullscreen) {
        // GONE rather than INVISIBLE, so the hidden column gives up its layout space.
        toolsView.setVisibility(videoFullscreen ? View.VISIBLE : View.GONE);
    }

    public void setFullscreenUi(boolean videoFullscreen) {
        setVisibleForMap(videoFullscreen);
    }

    public void setSwitchVisible(boolean visible) {
        switchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSettingsVisible(boolean visible) {
        // Only the button's selected look changes; no panel is opened or closed here.
        cameraSettingButton.setSelected(visible);
    }

    /**
     * The settings button shows selected while the camera records.
     */
    public void updateCameraState(AutoCameraStateADV cameraState) {
        cameraSettingButton.setSelected(CameraSettings.captureMode == CameraSettings.CaptureMode.recording);
    }

    public void setCameraCallback(CameraSettingsCallback cameraCallback) {
        // Passing null keeps the buttons' enabled look but turns both clicks into no-ops.
        this.cameraCallback = cameraCallback;
    }

    public void setBlankCallback(SilentCallback blankCallback) {
        this.blankCallback = blankCallback;
    }

    public void setControlCommands(ControlCommands controlCommands) {
        this.controlCommands = controlCommands;
    }

    public void setDroneCommands(DroneCommands droneCommands) {
        this.droneCommands = droneCommands;
    }

    public void setCameraModeListener(FlightModeListener cameraModeListener) {
        this.cameraModeListener = cameraModeListener;
    }
}
