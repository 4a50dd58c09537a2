/*
 * Shows a confirm panel for flying to a bound follow point, with the point's distance, a chosen
 * speed and an estimated flight time. setCallbacks and bindPoint must both run before the confirm
 * button is tapped. submitFollow reads point and controller, and the estimate divides by the
 * distance that bindPoint sets. Every slider change recomputes the estimate by splitting the speed
 * into horizontal and vertical parts. Confirming runs two commands in a chain, each sent only from
 * the success reply of the one before, and the flow callback hears only the back button or the
 * final success.
 */
package ai.flightmode;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.TripleActionCallback;
import follow.FollowState;
import app.util.DistanceFormatter;

/**
 * Confirm panel for a follow point. The slider sets a speed of baseDistance plus progress/10. The
 * panel shows the time estimate, and confirming sends the target (sendCoordinates, 3/52) and
 * then the start (3/51).
 */
public class PointToPointExecuteConfirmView implements View.OnClickListener ,SeekBar.OnSeekBarChangeListener{

    private View rootView;
    private FollowState point;
    private TripleActionCallback flowCallback;
    /**
     * Aircraft height read once in bindPoint; it is not refreshed while the panel stays open, so
     * every estimate uses that snapshot.
     */
    private float currentHeight;
    private float pointHeight;

    public void bindViews(View root) {
        returnButton = (ImageView) root.findViewById(R.id.img_ai_follow_return);
        distanceText = (TextView) root.findViewById(R.id.tv_ai_follow_distance);
        timeText = (TextView) root.findViewById(R.id.tv_ai_follow_time);
        speedText = (TextView) root.findViewById(R.id.tv_ai_follow_speed);
        minusButton = root.findViewById(R.id.rl_minus);
        valueBar = (SeekBar) root.findViewById(R.id.sb_value);
        plusButton = root.findViewById(R.id.rl_plus);
        confirmButton = (Button) root.findViewById(R.id.btn_ai_follow_confirm_ok);

        // The range is 0 to maxProgress, 90 with the default fields. Field initializers run before
        // the constructor calls bindViews, so the value is already computed here.
        valueBar.setMax(maxProgress);
    }

    private ImageView returnButton;
    private TextView distanceText;
    private TextView timeText;
    private TextView speedText;
    private View minusButton;
    private SeekBar valueBar;
    private View plusButton;
    private Button confirmButton;
    private float baseDistance = 1.0f;
    private float maxDistance = 10.0f;
    private float defaultDistance = 2.0f;
    /**
     * Progress counts tenths above baseDistance: (10 - 1) * 10 = 90, so the slider spans 1.0 to
     * 10.0. Initializers run in declaration order, so this line must stay below the fields it
     * reads.
     */
    private int maxProgress = (int)((maxDistance - baseDistance) * 10);

    public PointToPointExecuteConfirmView(Activity context, View parent) {
        rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_point_to_point__excute_confirm_layout, (ViewGroup) parent, true);
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        returnButton.setOnClickListener(this);
        // The three labels are registered, but onClick has no branch for their ids, so tapping
        // them does nothing.
        distanceText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        speedText.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        valueBar.setOnSeekBarChangeListener(this);
        plusButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void submitFollow(){
        // The height goes out in tenths and is truncated: 12.34 becomes 123.
        int height = (int) (point.height * 10);
        float v = valueBar.getProgress() / 10f;

        // Holds the chosen speed in tenths: progress 10 gives (1.0 + 1.0) * 10 = 20.
        int distance = (int) ((baseDistance + v) * 10);

        // The start is sent only after the target is accepted. On failure nothing happens and
        // the panel stays open.
        controller.sendCoordinates(point.longitude, point.latitude, height, distance, new ResultCallback2(){

            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {
                    onFollowConfirmed();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_minus) {
            // One step is 10 progress units, one whole speed unit. From progress 5 the request is
            // -5, which SeekBar clamps to 0, and plus from 85 clamps to 90.
            if (valueBar.getProgress() != 0) {
                valueBar.setProgress(valueBar.getProgress() - 10);
            }
        } else if (id == R.id.rl_plus) {
            if (valueBar.getProgress() != maxProgress) {
                valueBar.setProgress(valueBar.getProgress() + 10);
            }
        } else if (id == R.id.img_ai_follow_return) {
            // Back hands control to the flow through onAlpha and sends nothing.
            flowCallback.onAlpha();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            submitFollow();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs the same computation as updateTimeEstimate, driven by the new progress; a change to
        // either must be made in both.
        float v1 = progress / 10f  + baseDistance;
        boolean upper = true;

        String s = DistanceFormatter.formatSpeed(v1, 1, true);

        float heightDiff = pointHeight - currentHeight;
        // upper records whether the point is above the aircraft, and heightDiff always ends up
        // non-negative.
        if (pointHeight - currentHeight < 0) {
            heightDiff = currentHeight - pointHeight;
            upper = false;
        }

        // Elevation angle from height difference over horizontal distance; the trip through
        // degrees only trims it to float precision. A height difference of 30 over a distance of
        // 40 gives about 36.87 degrees.
        double v = Math.toRadians((float) Math.toDegrees(Math.atan(heightDiff / distance)));
        float v2 = (float) Math.cos(v) * v1;
        float v3 = (float) Math.sin(v) * v1;
        // Vertical speed is capped at 4 when climbing and at 3 when descending; the horizontal
        // part has no cap. Speed 10 at 36.87 degrees splits into 8 horizontal and 6 vertical, so a
        // climb uses 4.
        if (upper) {
            if (v3 > 4) {
                v3 = 4;
            }
        } else {
            if (v3 > 3) {
                v3 = 3;
            }
        }

        // The time is the longer of the two legs: round(30 / 4) = 8 against round(40 / 8) = 5
        // gives 8 seconds. With no height difference, v3 is 0, 0 / 0 is NaN and Math.round(NaN) is
        // 0, so the horizontal leg decides.
        int t1 = Math.round(heightDiff / v3);
        int distance1 = Math.round(distance / v2);
        int time = t1 <= distance1 ? distance1 : t1;

        speedText.setText(s);
        timeText.setText(time + "S");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Progress is (v - baseDistance) * 10, so 2.0 gives progress 10.
     */
    private void setProgressFromValue(float v) {
        valueBar.setProgress((int) ((v - baseDistance) * 10));
    }

    /**
     * Must run before confirm or back is tapped, because the click paths use both references
     * without a null check.
     */
    public void setCallbacks(TripleActionCallback flowCallback, FlightFacade controller) {
        this.flowCallback = flowCallback;
        this.controller = controller;
    }

    private FlightFacade controller;

    public void bindPoint(FollowState point) {
        this.point = point;
        // The distance is rounded to whole units, so 12.6 becomes 13. It must be set before the
        // estimate, which divides by it.
        setDistance(Math.round(point.distance));
        currentHeight = DroneManager.getInstance().getAircraft().getHeight();
        pointHeight = point.height;

        // 2.0 maps to progress 10. If the bar already sits at 10, no change event fires, so the
        // estimate is refreshed here for the new point's heights and distance.
        setProgressFromValue(defaultDistance);
        updateTimeEstimate();
    }

    public void setDistance(int meters) {
        distance = meters;
        String s = DistanceFormatter.format(meters, 0, true);
        distanceText.setText(s);
    }

    public void updateTimeEstimate() {
        // Computes the same estimate as onProgressChanged, from whatever progress the bar
        // currently holds.
        float v = valueBar.getProgress() / 10f + baseDistance;
        String s = DistanceFormatter.formatSpeed(v, 1, true);
        boolean upper = true;

        float heightDiff = pointHeight - currentHeight;
        if (pointHeight - currentHeight < 0)
        {
            heightDiff = currentHeight - pointHeight;
            upper = false;
        }

        double v3 = Math.toRadians((float) Math.toDegrees(Math.atan(heightDiff / distance)));
        float v4 = (float) Math.cos(v3) * v;
        float v5 = (float) Math.sin(v3) * v;
        if (upper) {
            if (v5 > 4) {
                v5 = 4;
            }
        } else {
            if (v5 > 3) {
                v5 = 3;
            }
        }

        int t1 = Math.round(heightDiff / v5);
        int distance1 = Math.round(distance / v4);
        int time = t1 <= distance1 ? distance1 : t1;

        speedText.setText(s);
        timeText.setText(time + "S");
    }

    /**
     * Whole-unit horizontal distance to the point, set by setDistance; it is zero until then.
     */
    private int distance;

    /**
     * onBeta is reached only when both the target and the start succeed.
     */
    public void onFollowConfirmed() {
        // Sent only from submitFollow's success reply; a failed reply leaves the panel as it is.
        controller.sendModeG(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {
                    flowCallback.onBeta();
                }
            }
        });
    }
}
