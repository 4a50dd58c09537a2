/*
 * Controls two plus/minus seek bars, braking sensitivity and yaw sensitivity, inside a view the
 * caller already owns. Seek changes update the matching value label. restoreSettings loads both
 * bars from the drone's flight settings. The getters read the current progress so the caller can
 * save it. The title and an integer state flag are also set by the caller.
 */
package ai.flightmode;

import android.view.View;
import android.widget.TextView;

import app.aircraft.DroneManager;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8CustomSeekBar;
import com.briritor.app.x8s21.widget.X8PlusMinusSeekBar;

public class BrakingYawPanel implements X8CustomSeekBar.SeekChangedListener {

    private View rootView;

    private TextView titleText;

    private X8PlusMinusSeekBar brakingSeekBar;
    private TextView  brakingValueText;
    private X8PlusMinusSeekBar yawSeekBar;
    private TextView  yawValueText;
    private int state;
    /**
     * Nothing is inflated here; rootView must already contain both seek bars and their labels.
     */
    public BrakingYawPanel(View rootView){
        this.rootView=rootView;
        titleText=(TextView)rootView.findViewById(R.id.tv_ai_aerail_graph_title);
        brakingValueText=(TextView)rootView.findViewById(R.id.tv_braking_sensity_value);
        yawValueText=(TextView)rootView.findViewById(R.id.tv_yaw_sensity_value);
        brakingSeekBar=(X8PlusMinusSeekBar)rootView.findViewById(R.id.sb_braking);
        yawSeekBar=(X8PlusMinusSeekBar)rootView.findViewById(R.id.sb_yaw);
        brakingSeekBar.setListener(this);
        yawSeekBar.setListener(this);
    }


    @Override
    public void onSeekChanged(int id, int selectedId) {
        // The same listener serves both bars, so the bar's id decides which label gets the new
        // value.
        if(id==R.id.sb_braking){
            brakingValueText.setText(selectedId+"");
        }
        else if( id==R.id.sb_yaw){
            yawValueText.setText(selectedId+"");
        }
    }

    /**
     * Sets both bars from the stored flight settings; the labels change only if setProgress
     * triggers onSeekChanged.
     */
    public void restoreSettings(){
        brakingSeekBar.setProgress(DroneManager.getInstance().getFlightSettings().getBrakingSensitivity());
        yawSeekBar.setProgress(DroneManager.getInstance().getFlightSettings().getYawSensitivity());
    }

    public int getBrakingProgress() {
        return brakingSeekBar.getProgress();
    }

    public int getYawProgress() {
        return yawSeekBar.getProgress();
    }

    /**
     * True only after setState(1); the state starts at the int default of 0.
     */
    public boolean isStateOne(){
        return state==1;
    }

    public void setTitle(String title){
        titleText.setText(title);
    }

    public void setState(int state) {
        this.state = state;
    }
}
