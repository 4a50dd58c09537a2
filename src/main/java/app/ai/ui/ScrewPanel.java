/*
 * Sets up a screw flight: a plus-minus seek bar picks the outer distance, tabs pick the turning
 * direction, and a switch picks return to start. Each change asks FlyScrewPanel to redraw the
 * path. setup stores the facade, the controller and the starting distance, and must run before any
 * click. Pressing OK starts a chain in which each step waits for the one before to succeed:
 * setRotateSpeed, then setScrewParams, then startScrew, then onProgress on the TaskListener.
 * refreshState takes sport states and, when the aircraft position changes, reads the distance from
 * the controller to move the bar's lower bound.
 */
package app.ai.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.X8PlusMinusSeekBar2;
import com.briritor.app.x8s.widget.X8TabHost;
import com.briritor.widget.SwitchButton;

import ai.mission.FlyScrewPanel;
import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.base2.TaskListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckAiScrewParam;
import app.model3.AckSimpleB;
import app.model3.AutoFcSportState;
import app.util.DistanceFormatter;

/** Screw panel. */
public class ScrewPanel implements View.OnClickListener, X8TabHost.OnSelectListener, X8PlusMinusSeekBar2.OnValueChangeListener {
    /**
     * Latest aircraft height, from setup and then refreshState; it sets the colour of the height
     * label.
     */
    private float currentValue;
    private double currentLongitude;
    private double currentLatitude;
    private final View rootView;
    private TextView heightValueText;
    private TextView distanceValueText;
    private TextView tipText;
    private TextView maxDistanceText;
    private X8PlusMinusSeekBar2 maxDistanceSeekBar;
    private SwitchButton autoReturnSwitch;
    private View okButton;
    private FlyScrewPanel controller;
    /**
     * Distance from setup or setMaxDistance; it is passed to updateScrewPath and sets the cycle
     * period.
     */
    private float maxDistance;
    private TaskListener listener;
    private FlightFacade flightFacade;
    private X8TabHost rotateTabs;
    /**
     * Distance from setup; the distance label's colour is judged by it both in setup and in
     * refreshState.
     */
    private float initialDistance;
    /**
     * Last position seen by refreshState; any change sets needsRefresh.
     */
    private double lastLongitude;
    private double lastLatitude;
    /**
     * Stays true until a controller exists, so a position change seen before setup is still
     * handled later.
     */
    private boolean needsRefresh;

    public ScrewPanel(Activity activity, View view) {
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.x8_ai_screw_next_layout, (ViewGroup) view, true);
        bindViews(rootView);
        bindListeners();
    }

    private void sendScrewParams() {
        AckAiScrewParam param = new AckAiScrewParam();
        // Bar progress is sent times 10, so 60 goes out as 600.
        int distance = maxDistanceSeekBar.getProgress() * 10;
        // circumference divided by 10, clamped to 50..180
        int roundCount = (int) Math.round(maxDistance * 2.0F * Math.PI / 10.0d);
        // maxDistance 20 gives round(12.57) = 13, raised to 50; 100 gives 63; 300 gives 188,
        // lowered to 180.
        int period = roundCount < 50 ? 50 : roundCount;
        if (period > 180) {
            period = 180;
        }
        param.setDistance(distance);
        param.setCyclePeriod(period);
        param.setRthToStart(autoReturnSwitch.getToggleOn() ? 1 : 0);
        // Vertical speed is fixed at 3 for every screw.
        param.setVertSpeed(3);
        // Only a successful parameter command goes on to start the screw.
        flightFacade.setScrewParams(param, new ResultCallback2<AckSimpleB>() {
            @Override
            public void onResult(CmdResult cmdResult, AckSimpleB ack) {
                if (cmdResult.getSuccess()) {
                    confirmScrew();
                }
            }
        });
    }

    @Override
    public void onValueChanging(int id, int value) {
    }

    @Override
    public void onValueStable(int id) {
        // The path is redrawn once the value settles, not while it moves, since onValueChanging
        // does nothing.
        controller.updateScrewPath(rotateTabs.getSelectIndex() == 0, (float) maxDistance, maxDistanceSeekBar.getProgress(), autoReturnSwitch.getToggleOn());
    }

    @Override
    public void onTabSelected(int index, String label, int tabId) {
        controller.updateScrewPath(rotateTabs.getSelectIndex() == 0, (float) maxDistance, maxDistanceSeekBar.getProgress(), autoReturnSwitch.getToggleOn());
    }

    @Override
    public void onValueChanged(int id, int value) {
        if (id == R.id.sb_max_distance) {
            // Only the max distance bar updates its label here, while the value moves.
            String text = DistanceFormatter.formatDistance(value, 1, false);
            maxDistanceText.setText(text);
        }
    }

    public void bindListeners() {
        okButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // The path and the switch both get the inverted flag, so the drawn path matches the state
        // the switch is set to.
        autoReturnSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean on) {
                controller.updateScrewPath(rotateTabs.getSelectIndex() == 0, (float) maxDistance, maxDistanceSeekBar.getProgress(), !on);
                autoReturnSwitch.setSwitchState(!on);
            }
        });
    }

    public void bindViews(View view) {
        heightValueText = view.findViewById(R.id.tv_height_value);
        distanceValueText = view.findViewById(R.id.tv_distance_value);
        tipText = view.findViewById(R.id.tv_tip);
        maxDistanceText = view.findViewById(R.id.tv_max_distance_value);
        maxDistanceSeekBar = view.findViewById(R.id.sb_max_distance);
        autoReturnSwitch = view.findViewById(R.id.sb_ai_auto_return);
        okButton = view.findViewById(R.id.btn_ai_ok);
        String string = view.getContext().getString(R.string.x8_ai_fly_screw_tip4);
        // The tip string takes three formatted distances: 3, 5 and 200.
        tipText.setText(String.format(string, new Object[]{DistanceFormatter.formatDistance(3.0f, 1, false), DistanceFormatter.formatDistance(5.0f, 1, false), DistanceFormatter.formatDistance(200.0f, 1, false)}));
        rotateTabs = view.findViewById(R.id.x8_ai_screw_rorate);
        maxDistanceSeekBar.setListener(this);
        rotateTabs.setOnSelectListener(this);
    }

    public void setup(TaskListener taskListener, FlightFacade facade, FlyScrewPanel flyScrewPanel, float distance, float height) {
        this.controller = flyScrewPanel;
        this.listener = taskListener;
        maxDistanceText.setText(DistanceFormatter.formatDistance(distance, 1, false));
        distanceValueText.setText(DistanceFormatter.formatDistance(distance, 1, false));
        heightValueText.setText(DistanceFormatter.formatDistance(height, 1, false));
        // The bar can't go below the current distance; 199 is its top.
        maxDistanceSeekBar.setRange((int) distance, 199);
        currentValue = height;
        flightFacade = facade;
        maxDistance = distance;
        initialDistance = distance;
        // Starts 10 above the distance: 30 gives 40, and 195 gives 205, which is capped to 199.
        int progress = (int) (distance + 10.0f);
        if (progress >= 199) {
            progress = 199;
        }
        maxDistanceSeekBar.setProgress(progress);
        // A height or distance under 5 shows in the warning colour.
        if (height < 5.0f) {
            heightValueText.setTextColor(rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
        } else {
            heightValueText.setTextColor(rootView.getContext().getResources().getColor(R.color.white_100));
        }
        if (initialDistance < 5.0f) {
            distanceValueText.setTextColor(rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
        } else {
            distanceValueText.setTextColor(rootView.getContext().getResources().getColor(R.color.white_100));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ai_ok) {
            // The path is redrawn with the final values before sendNext starts the command chain.
            controller.updateScrewPath(rotateTabs.getSelectIndex() == 0, (float) maxDistance, maxDistanceSeekBar.getProgress(), autoReturnSwitch.getToggleOn());
            sendNext();
        }
    }

    public void sendNext() {
        int angle = 30;
        // Index 1 turns at -30; index 0 or any other index keeps 30.
        if (rotateTabs.getSelectIndex() != 0 && rotateTabs.getSelectIndex() == 1) {
            angle = -30;
        }
        flightFacade.setRotateSpeed(angle, new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object obj) {
                if (cmdResult.getSuccess()) {
                    sendScrewParams();
                }
            }
        });
    }

    public void refreshState(AutoFcSportState sportState) {
        currentValue = sportState.getHeight();
        heightValueText.setText(DistanceFormatter.formatDistance(currentValue, 1, false));
        currentLongitude = DroneManager.getInstance().getAircraftState().getLongitude();
        currentLatitude = DroneManager.getInstance().getAircraftState().getLatitude();
        // The doubles are compared exactly, so any change in position, however small, triggers a
        // refresh.
        if (lastLongitude != currentLongitude || lastLatitude != currentLatitude) {
            lastLatitude = currentLatitude;
            lastLongitude = currentLongitude;
            needsRefresh = true;
        }
        if (controller != null && needsRefresh) {
            needsRefresh = false;
            // The rounded distance becomes the bar's lower bound, so the outer distance can't be
            // set below where the aircraft is.
            float distance = controller.getScrewDistance();
            int roundedDistance = Math.round(distance);
            distanceValueText.setText(DistanceFormatter.formatDistance(distance, 1, false));
            maxDistanceSeekBar.setRange(roundedDistance, 199);
            // Once the distance catches up with the bar, the bar moves 10 ahead, capped at 199:
            // distance 45.6 with progress 40 gives 55.6 in the label and progress 55.
            if (distance >= ((float) maxDistanceSeekBar.getProgress())) {
                float newMaxDistance = Math.min(distance + 10.0f, 199);
                maxDistanceText.setText(DistanceFormatter.formatDistance(newMaxDistance, 1, false));
                maxDistanceSeekBar.setProgress((int) newMaxDistance);
            }
            if (currentValue >= 5.0f && 5 < roundedDistance) {
                if (maxDistance <= roundedDistance && roundedDistance < 200) {
                    float progress = maxDistanceSeekBar.getProgress();
                    int comparison = maxDistance < progress ? -1 : maxDistance == progress ? 0 : 1;
                }
            }
            // Here the height warns below 3, while setup warns below 5.
            if (currentValue < 3.0f) {
                heightValueText.setTextColor(rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
            } else {
                heightValueText.setTextColor(rootView.getContext().getResources().getColor(R.color.white_100));
            }
            // initialDistance doesn't change after setup, so this colour stays as setup chose it.
            if (initialDistance < 5.0f) {
                distanceValueText.setTextColor(rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
            } else {
                distanceValueText.setTextColor(rootView.getContext().getResources().getColor(R.color.white_100));
            }
        }
    }

    public void setMaxDistance(float distance) {
        maxDistance = distance;
        // The path's outer value is the bar progress.
        controller.updateScrewPath(rotateTabs.getSelectIndex() == 0, distance, maxDistanceSeekBar.getProgress(), autoReturnSwitch.getToggleOn());
    }

    public void confirmScrew() {
        // Last step of the OK chain; on success the TaskListener's onProgress is called.
        flightFacade.startScrew(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object obj) {
                if (cmdResult.getSuccess()) {
                    listener.onProgress();
                }
            }
        });
    }
}
