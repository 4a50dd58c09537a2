/*
 * Drives one seek-bar panel whose label shows a contrast or saturation value, and keeps the last
 * gimbal pitch so a toggle can swing the camera between straight down and level. bindView must run
 * before closeView or any progress change, because it finds the panel, label and bar.
 * setSettingsManager must run before toggleCameraAngle. Closing hides the panel and unpauses the
 * session listener if one is set.
 */
package app.camera.ui2;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.aircraft.GimbalState;
import app.midaro.mission.DeviceControlFacade;
import app.midaro.mission.SessionFacade;
import app.base2.ChildrenToggleView;
import com.briritor.app.x8s.R;
import com.briritor.app.x8s.controls.camera.CameraSettingPanel;

public class ContrastSettingPage extends ChildrenToggleView implements SeekBar.OnSeekBarChangeListener {
    private View panel;
    private SeekBar seekBar;
    private TextView valueText;
    /**
     * Last progress handled by onProgressChanged, used to drop repeated events; starts at 0.
     */
    private int progress;
    private SessionFacade listener;
    /**
     * Gimbal pitch in degrees, written by updateAngle.
     */
    private double value;
    private CameraSettingPanel cameraController;

    public ContrastSettingPage(View rootView) {
        super(rootView);
    }


    private DeviceControlFacade settingsManager;

    @Override
    public void initViews() {

    }

    @Override
    public void closeView() {
        super.closeView();
        contentReady = false;
        panel.setVisibility(View.GONE);
        if(listener!=null){
            listener.setPaused(false);
        }
    }

    public void setSettingsManager(DeviceControlFacade settingsManager) {
        this.settingsManager = settingsManager;
    }

    public void setListener(SessionFacade listener) {
        this.listener = listener;
    }

    /**
     * Uses the pitch cached by updateAngle with -45 as the midpoint: a pitch of -30 sends -90,
     * while -60 or exactly -45 sends 0. No result callback is passed.
     */
    public void toggleCameraAngle() {
        if(value>-45){
            settingsManager.setPitchAngle(-90,null);
        }else{

            settingsManager.setPitchAngle(0,null);
        }
    }

    public void updateAngle(GimbalState gimbalState) {
        // Pitch arrives in hundredths of a degree, so -4500 becomes -45.0; the double division
        // keeps fractions, so -4550 gives -45.5.
        value = (double) gimbalState.getPitchAngle()/100d;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A repeat of the last value skips relabelling.
        if(this.progress==progress){
            return;
        }
        this.progress = progress;
        // Values outside 0 to 256 are still stored in progress but leave the label unchanged.
        if(progress>=0&&progress<=256){
            // The label keeps the setting it already names: text containing the contrast word is
            // rewritten as contrast, and anything else is written as saturation.
            if(valueText.getText().toString().contains( getResString(R.string.x8_camera_contrast))){
                valueText.setText(String.format(getResString(R.string.x8_rc_setting_five_key_show_type),getResString(R.string.x8_camera_contrast),progress));
            }else{
                valueText.setText(String.format(getResString(R.string.x8_rc_setting_five_key_show_type),getResString(R.string.x8_camera_saturation),progress));
            }
        }
    }


    public void setCameraController(CameraSettingPanel cameraController) {
        this.cameraController = cameraController;
    }

    @Override
    public void bindView(View view) {
        panel = view.findViewById(R.id.main_all_setting_five_key);
        valueText = panel.findViewById(R.id.tv_five_key_show_type);
        seekBar = panel.findViewById(R.id.sbar_five_key);
        // Progress is set before the listener is attached, so this initial 90 does not reach
        // onProgressChanged and the progress field stays 0.
        seekBar.setProgress(90);
        seekBar.setOnSeekBarChangeListener(this);
    }
}
