/*
 * Drives a panel whose seek bar sets contrast or saturation, and flips the gimbal between level
 * and pointing straight down. The active setting is read back from the label text: if the label
 * contains the contrast string, the panel treats itself as in contrast mode. bindView must run
 * before showView, hideView or any seek-bar callback, because those use the views it looks up.
 * setContrastHandler and setGimbalController must be called before showView or toggleGimbal use
 * those facades. onAttitudeUpdate keeps pitchAngle current so that toggleGimbal can decide which
 * way to turn.
 */
package app.control.panels;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.AppUtil;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.controls.camera.CameraActions;

import app.midaro.mission.SessionFacade;
import app.midaro.mission.DeviceControlFacade;
import app.aircraft.GimbalState;
import app.flow.GroupedControlView;

public class CameraAdjustController extends GroupedControlView implements SeekBar.OnSeekBarChangeListener {
    private View fiveKeyView;
    private SeekBar seekBar;
    private TextView valueText;
    private SessionFacade contrastHandler;
    private DeviceControlFacade gimbalController;
    /**
     * Last reported pitch scaled by 1/100, so a raw value of -4500 is stored as -45.0.
     */
    private double pitchAngle;
    /**
     * Starts at 0, so a first progress callback that reports 0 is dropped as a repeat.
     */
    private int lastProgress;

    @Override
    public void hideView() {
        super.hideView();
        visibleFlag = false;
        fiveKeyView.setVisibility(View.GONE);
        if (contrastHandler != null)
            contrastHandler.setPaused(false);
    }

    @Override
    public void showView() {
        super.showView();
        visibleFlag = true;
        fiveKeyView.setVisibility(View.VISIBLE);
        // Turns the contrast handler on only in contrast mode and off otherwise, so it never runs
        // while saturation is shown.
        if (valueText.getText().toString().contains(getStringById(R.string.x8_camera_contrast))) {
            contrastHandler.start();
        } else {
            contrastHandler.stop();
        }
    }

    public void toggleGimbal() {
        // Uses -45 as the split point: a pitch of -30 turns the gimbal to -90, a pitch of -60
        // turns it back to 0, and exactly -45 goes to 0.
        if (pitchAngle > -45) { // 收起俯仰角
            gimbalController.rotateGimbal(-90, null);
        } else {
            gimbalController.rotateGimbal(0, null);
        }
    }

    public void onAttitudeUpdate(GimbalState attitude) {
        pitchAngle = attitude.getPitchAngle() / 100.0;
    }

    public void setGimbalController(DeviceControlFacade controller) {
        this.gimbalController = controller;
    }

    public void setContrastHandler(SessionFacade handler) {
        this.contrastHandler = handler;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (lastProgress == progress)
            return;
        // This is stored before the range check, so an out-of-range value is still remembered and
        // onStopTrackingTouch sees it.
        lastProgress = progress;
        if (progress < 0 || progress > 256)
            return;
        {
            // The label is rebuilt with the same setting name plus the new value, so the contrast
            // check keeps giving the same answer on later calls.
            if (valueText.getText().toString().contains(getStringById(R.string.x8_camera_contrast))) {
                valueText.setText(String.format(getStringById(R.string.x8_rc_setting_five_key_show_type), getStringById(R.string.x8_camera_contrast), progress));
            } else {
                valueText.setText(String.format(getStringById(R.string.x8_rc_setting_five_key_show_type), getStringById(R.string.x8_camera_saturation), progress));
            }
        }
    }

    private CameraActions cameraControlPanel;

    public void setCameraControlPanel(CameraActions cameraControlPanel) {
        this.cameraControlPanel = cameraControlPanel;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (lastProgress < 0 || lastProgress > 256)
            return;
        valueText.getText().toString().contains(getStringById(R.string.x8_camera_contrast));
    }

    @Override
    public void bindView(View rootView) {
        fiveKeyView = (View) rootView.findViewById(R.id.main_all_setting_five_key);
        valueText = (TextView) fiveKeyView.findViewById(R.id.tv_five_key_show_type);
        seekBar = (SeekBar) fiveKeyView.findViewById(R.id.sbar_five_key);
        // Progress is set before the listener is registered, so this value of 90 does not pass
        // through onProgressChanged and the label is not formatted.
        seekBar.setProgress(90);
        seekBar.setOnSeekBarChangeListener(this);
    }


    public CameraAdjustController(View view) {
        super(view);
    }

    @Override
    public void initViews() {

    }
}
