/*
 * Connects the awb_seekBar slider in the layout to this panel as its change listener, but all
 * three slider callbacks have empty bodies.
 */
package app.camera.ui3;

import android.view.View;
import android.widget.SeekBar;

import com.briritor.app.x8s21.R;

import app.flow.BaseControlView;

/**
 * White-balance slider.
 */
public class AwbSeekBarPanel extends BaseControlView implements SeekBar.OnSeekBarChangeListener {

    public AwbSeekBarPanel(View rootView) {
        super(rootView);
    }

    @Override
    public void bindView(View rootView) {
        SeekBar controller = rootView.findViewById(R.id.awb_seekBar);
        // Slider events now reach the callbacks below, and none of them passes a value on.
        controller.setOnSeekBarChangeListener(this);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //no op
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
