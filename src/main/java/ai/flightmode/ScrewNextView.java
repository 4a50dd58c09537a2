/*
 * Runs the second screw step: the user picks a maximum distance, a direction tab and auto return,
 * and every change is pushed to the screw view so its preview follows. setData must run first,
 * because it supplies that view, the controller and the starting distance. Aircraft state arriving
 * through refreshFromDrone always updates the height label. When home altitude or speed has
 * changed, it also redraws the limit and the slider range from the screw view. Confirming runs
 * three commands in a chain, each sent only after the one before succeeds, and the last success
 * calls onBeta.
 */
package ai.flightmode;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8PlusMinusSeekBar2;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.widget.SwitchButton;

import app.ai.flight.FlyScrewView;
import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.TripleActionCallback;
import app.model3.AckAiScrewParam;
import app.model3.AckSimpleB;
import app.model3.AutoFcSportState;
import app.util.DistanceFormatter;

/**
 * Second screw step. It sets the max distance, direction tab and auto return. Every change is
 * pushed to screwView, and OK sends the rotation speed, then the screw parameters, then the start.
 */
public class ScrewNextView implements View.OnClickListener, X8TabHost.OnTabSelectListener, X8PlusMinusSeekBar2.OnValueChangeListener {
    private TextView heightText;
    private TextView distanceText;
    private TextView tipText;
    private TextView maxDistanceText;
    private X8PlusMinusSeekBar2 maxDistanceBar;
    private SwitchButton autoReturnSwitch;
    private View okButton;
    private X8TabHost tabHost;
    /**
     * Home altitude and speed last acted on; new readings that differ mark the view dirty.
     */
    private double lastTargetSpeed;
    private double lastTargetAltitude;
    private double lastSpeed;
    private double lastAltitude;
    /**
     * Stays true until a refresh finds screwView set, so a change seen before setData is applied
     * on the first refresh after it.
     */
    private boolean dirty;
    /**
     * distance follows setDistance, while savedDistance keeps the value from setData and only
     * decides the distance label's colour.
     */
    private float distance, savedDistance;
    private float height;
    private TripleActionCallback flowCallback;
    private FlightFacade controller;
    private FlyScrewView screwView;
    private final View rootView;

    @Override
    public void onValueChanged(int value) {
        // screwView is set in setData, so value events must not arrive before it. Tab index 0 is
        // passed as true.
        screwView.pushParams(tabHost.getSelectIndex() == 0, distance, maxDistanceBar.getProgress(), autoReturnSwitch.getToggleOn());
    }

    @Override
    public void onTabSelected(int index, String title, int type) {
        // Same push as a slider change, taken with the newly selected tab.
        screwView.pushParams(tabHost.getSelectIndex() == 0, distance, maxDistanceBar.getProgress(), autoReturnSwitch.getToggleOn());
    }

    @Override
    public void onSlideStart(int level, int value) {
    }

    @Override
    public void onSlideMove(int level, int value) {
        // level carries the slider's view id. Only the max-distance slider relabels here, and only
        // while sliding.
        if (level == R.id.sb_max_distance) {
            String v = DistanceFormatter.format(value, 1, false);
            maxDistanceText.setText(v);
        }
    }

    public ScrewNextView(Activity activity, View view) {
        rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_screw_next_layout, (ViewGroup) view, true);
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        okButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        autoReturnSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View v, boolean toBeOn) {
                // Both the pushed value and the switch's new state are the inverse of toBeOn.
                screwView.pushParams(tabHost.getSelectIndex() == 0, distance, maxDistanceBar.getProgress(), !toBeOn);
                autoReturnSwitch.setSwitchState(!toBeOn);
            }
        });
    }

    public void bindViews(View root) {
        heightText = (TextView) root.findViewById(R.id.tv_height_value);
        distanceText = (TextView) root.findViewById(R.id.tv_distance_value);
        tipText = (TextView) root.findViewById(R.id.tv_tip);
        maxDistanceText = (TextView) root.findViewById(R.id.tv_max_distance_value);
        maxDistanceBar = (X8PlusMinusSeekBar2) root.findViewById(R.id.sb_max_distance);
        autoReturnSwitch = (SwitchButton) root.findViewById(R.id.sb_ai_auto_return);
        okButton = root.findViewById(R.id.btn_ai_ok);

        String tip7 = root.getContext().getString(R.string.x8_ai_fly_screw_tip4);
        // The tip template is filled with 3, 5 and 200, each formatted as a distance.
        String tip8 = DistanceFormatter.format(3.0F, 1, false);
        String tip9 = DistanceFormatter.format(5.0F, 1, false);
        String tip10 = DistanceFormatter.format(200.0F, 1, false);

        tipText.setText(String.format(tip7, tip8, tip9, tip10));
        tabHost = (X8TabHost) root.findViewById(R.id.x8_ai_screw_rorate);
        maxDistanceBar.setListener(this);
        tabHost.setOnSelectListener(this);
    }

    public void setData(TripleActionCallback flowCallback, FlightFacade controller, FlyScrewView flyScrewView, float distance, float height) {
        screwView = flyScrewView;
        this.flowCallback = flowCallback;
        String text = DistanceFormatter.format(distance, 1, false);
        distanceText.setText(text);
        heightText.setText(DistanceFormatter.format(height, 1, false));
        // The slider cannot go below the starting distance, and its upper end is 199.
        maxDistanceBar.setRange((int) distance, 199);

        this.height = height;
        this.controller = controller;

        this.distance = distance;
        savedDistance = distance;
        // The slider starts 10 beyond the distance, capped at 199: 25 gives 35, and 195 gives 199.
        int extendedDistance = (int) (this.distance + 10);
        int startDistance = extendedDistance < 199 ? extendedDistance : 199;
        maxDistanceBar.setProgress(startDistance);
        maxDistanceText.setText(DistanceFormatter.format(startDistance, 1, false));

        // A height under 5 or a starting distance under 5 is drawn in the highlight colour;
        // otherwise the label is white.
        if (height < 5) {
            heightText.setTextColor(rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
        } else {
            heightText.setTextColor(rootView.getContext().getResources().getColor(R.color.white_100));
        }

        if (savedDistance < 5) {
            distanceText.setTextColor(rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
        } else {
            distanceText.setTextColor(rootView.getContext().getResources().getColor(R.color.white_100));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ai_ok) {
            // The parameters are pushed once more so the preview matches what is about to be sent.
            screwView.pushParams(tabHost.getSelectIndex() == 0, distance, maxDistanceBar.getProgress(), autoReturnSwitch.getToggleOn());
            confirmScrew();
        }
    }

    public void confirmScrew() {
        int targetAltitude;
        // Tab 1 sends -30; tab 0 and any other index send 30.
        if (tabHost.getSelectIndex() == 0) {
            targetAltitude = 30;
        } else if (tabHost.getSelectIndex() == 1) {
            targetAltitude = -30;
        } else {
            targetAltitude = 30;
        }

        // First command of the chain; a failed reply stops it and nothing more is sent.
        controller.sendIntCommand(targetAltitude, new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {
                    sendScrewParams();
                }
            }
        });
    }

    public void refreshFromDrone(AutoFcSportState info) {
        float height = info.getHeight();
        this.height = height;
        heightText.setText(DistanceFormatter.format(height, 1, false));
        // Home altitude and speed come from the aircraft singleton, not from info.
        lastAltitude = DroneManager.getInstance().getAircraft().getHomeAltitude();
        lastSpeed = DroneManager.getInstance().getAircraft().getSpeed();

        if (lastTargetAltitude != lastAltitude || lastTargetSpeed != lastSpeed) {
            lastTargetSpeed = lastSpeed;
            lastTargetAltitude = lastAltitude;
            dirty = true;
        }

        // screwView is null until setData, so refreshes before then only update the height label.
        if (screwView != null && dirty) {
            dirty = false;
            float distanceLimit = screwView.getDistanceLimit();
            int distanceLimitInt = Math.round(distanceLimit);
            distanceText.setText(DistanceFormatter.format(distanceLimit, 1, false));

            // The lower end of the slider follows the current limit from the screw view.
            maxDistanceBar.setRange(distanceLimitInt, 199);
            // Once the limit reaches the slider value, the slider is pushed 10 beyond the limit,
            // capped at 199.
            if (distanceLimit >= maxDistanceBar.getProgress()) {
                // With a limit of 40 and the slider at 35, the slider moves to 50; a limit of 195
                // moves it to 199.
                int maxDistance = Math.min((int) (distanceLimit + 10), 199);
                maxDistanceText.setText(DistanceFormatter.format(maxDistance, 1, false));
                maxDistanceBar.setProgress(maxDistance);
            }

            if (height >= 5 && (5 < distanceLimitInt && this.distance <= distanceLimitInt && distanceLimitInt < 200) && this.distance < maxDistanceBar.getProgress()) {

            }

            // After a refresh the height is highlighted below 3. The distance colour still depends
            // on savedDistance from setData, not on the new limit.
            if (height < 3) {
                heightText.setTextColor(rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
            } else {
                heightText.setTextColor(rootView.getContext().getResources().getColor(R.color.white_100));
            }

            if (savedDistance < 5) {
                distanceText.setTextColor(rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
            } else {
                distanceText.setTextColor(rootView.getContext().getResources().getColor(R.color.white_100));
            }
        }
    }

    public void setDistance(float distance) {
        this.distance = distance;
        // Requires setData to have run, since screwView is used directly.
        screwView.pushParams(tabHost.getSelectIndex() == 0, distance, maxDistanceBar.getProgress(), autoReturnSwitch.getToggleOn());
    }

    public void finishScrew() {
        // Last command of the chain, sent only after the parameters were accepted.
        controller.sendModeH(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {
                    flowCallback.onBeta();
                }
            }
        });
    }

    private void sendScrewParams() {
        AckAiScrewParam data = new AckAiScrewParam();
        // The slider value goes out in tenths: 50 becomes 500.
        int radius = maxDistanceBar.getProgress() * 10;
        data.setDistance(radius);

        // The cycle period is round(2π × distance / 10), clamped to 50..180. Distance 20 gives
        // 12.57, rounded to 13 and raised to 50; distance 100 gives 63; distance 300 gives 188,
        // cut to 180.
        double v = 2 * Math.PI * distance / 10;
        int period = (int) Math.round(v);
        int cyclePeriod = period < 50 ? 50 : period > 180 ? 180 : period;
        data.setCyclePeriod(cyclePeriod);

        // 1 when the switch reads on, else 0; the vertical speed is fixed at 3.
        int toReturn = autoReturnSwitch.getToggleOn() ? 1 : 0;
        data.setRthToStart(toReturn);
        data.setVertSpeed(3);

        controller.sendWithGroup(data, new ResultCallback2<AckSimpleB>() {
            @Override
            public void onResult(CmdResult cmdResult, AckSimpleB ack) {
                if (cmdResult.getSuccess()) {
                    finishScrew();
                }
            }
        });
    }
}
