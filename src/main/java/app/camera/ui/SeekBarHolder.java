/*
 * Registers itself as the change listener of the awb_seekBar found in the bound view. All three
 * listener callbacks and initViews have empty bodies, so moving the bar has no effect through this
 * class.
 */
package app.camera.ui;

import android.view.View;
import android.widget.SeekBar;

import app.base2.BaseView;

import com.briritor.app.x8s.R;

public class SeekBarHolder extends BaseView implements SeekBar.OnSeekBarChangeListener {

    public SeekBarHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void initViews() {

    }

    @Override

    public void bindView(View rootView) {
        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.awb_seekBar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
