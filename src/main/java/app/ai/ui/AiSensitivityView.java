/*
 * Binds two plus-minus seek bars for braking and yaw sensitivity inside an existing view and
 * mirrors each value into a text label. It inflates nothing, so the passed view must already
 * contain every id it looks up. loadFromSettings copies the aircraft's current values into the
 * bars, and the getters read them back for the caller. mode is 0 until setMode is called, so
 * isModeOne is false by default.
 */
package app.ai.ui;

import android.view.View;
import android.widget.TextView;

import app.aircraft.DroneManager;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.X8CustomSeekBar;
import com.briritor.app.x8s.widget.X8PlusMinusSeekBar;

public class AiSensitivityView implements X8CustomSeekBar.OnValueChangeListener {


    private View rootView;
    private int mode;
    private X8PlusMinusSeekBar brakingSeekBar;
    private X8PlusMinusSeekBar yawSeekBar;
    private TextView titleText;
    private TextView brakingValueText;
    private TextView yawValueText;

    public AiSensitivityView(View view) {
        this.rootView=view;
        titleText=view.findViewById(R.id.tv_ai_aerail_graph_title);
        brakingValueText=view.findViewById(R.id.tv_braking_sensity_value);
        yawValueText=view.findViewById(R.id.tv_yaw_sensity_value);
        brakingSeekBar=view.findViewById(R.id.sb_braking);
        yawSeekBar=view.findViewById(R.id.sb_yaw);
        brakingSeekBar.setListener(this);
        yawSeekBar.setListener(this);
    }

    @Override
    public void onValueChanged(int id, int value) {
        // The id tells which bar changed; a value from any other id is ignored.
        if (id==R.id.sb_braking){
            brakingValueText.setText(value+"");
        }else if (id==R.id.sb_yaw){
            yawValueText.setText(value+"");
        }
    }
    public void loadFromSettings(){
        // The current aircraft is fetched from DroneManager on each call, so the bars show
        // whatever it holds at that moment.
        brakingSeekBar.setProgress(DroneManager.getInstance().getAircraft().getBrakingSensitivity());
        yawSeekBar.setProgress(DroneManager.getInstance().getAircraft().getYawSensitivity());
    }
    public int getBrakingProgress(){
        return brakingSeekBar.getProgress();
    }

    public int getYawProgress(){
        return yawSeekBar.getProgress();
    }

    public boolean isModeOne(){
        return mode==1;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setMode(int mode) {
        this.mode=mode;
    }
}
