/*
 * Sets up and submits an automatic photo mission. Two seek bars choose speed and distance, a
 * switch chooses return-to-home, and a summary shows the expected flight time. Bar progress counts
 * tenths above a minimum of 1, so progress 20 means 3.0, and each plus or minus button moves by
 * 10, one whole unit. Mode 0 uses the given angle and limits distance along that slope up to a 120
 * ceiling; other modes use 90 degrees and the height left straight above. setDependencies must
 * supply the controller and mission sender before confirm or submitMission is used.
 */
package app.ai.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ai.mission.AutoPhotoPanel;

import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.base2.StateChangeListener;
import app.base2.TaskListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.format.DistanceFormatter;
import app.params.AiMissionParams;
import app.util.NumberFormatter;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.X8SeekBarView;
import com.briritor.widget.SwitchButton;

public class AiAutoPhotoExecuteView
        implements View.OnClickListener, SwitchButton.OnSwitchListener {
    private View rootView;
    private View backButton;
    private View confirmButton;

    private TextView titleText;
    private TextView nextContentText;
    private TextView timeText;
    private TextView speedText;
    private TextView distanceText;

    private X8SeekBarView speedSeekBar;
    private X8SeekBarView distanceSeekBar;
    private View speedMinusButton;
    private View speedPlusButton;
    private View distanceMinusButton;
    private View distancePlusButton;
    private SwitchButton returnSwitch;

    /**
     * Held in hundredths of a degree: mode 0 keeps the absolute given value, other modes store
     * 9000, which is 90.00 degrees.
     */
    private int targetAngle;
    private int mode;
    private TaskListener controller;
    private final float minSpeed = 1.0f;
    private final float maxSpeed = 10.0f;
    /**
     * (10 - 1) * 10 = 90 steps, so the speed bar spans 1.0 to 10.0.
     */
    private final int maxSpeedProgress =
            (int)((maxSpeed - minSpeed) * 10);
    /**
     * 2.0 above the minimum, which is progress 20 for a default speed of 3.0.
     */
    private final float defaultSpeedOffset = 3.0f - minSpeed;
    private FlightFacade missionSender;
    private AutoPhotoPanel listener;

    private final float minDistance = 1.0f;
    private final float maxDistance = 300.0f;
    /**
     * (300 - 1) * 10 = 2990 steps, the widest distance range, used when the angle is 0.
     */
    private final int maxDistanceProgress =
            (int)((maxDistance - minDistance) * 10);
    /**
     * 29 above the minimum, which is progress 290 for a default distance of 30.
     */
    private final float defaultDistanceOffset = 30.0f - minDistance;
    private final float maxAltitude = 120.0f;
    private final int maxAltitudeProgress =
            (int)((maxAltitude - minDistance) * 10);
    /**
     * Counts failed submits; it is reset after a successful one or after the retries run out.
     */
    private int retryCount = 0;
    private Activity activity;
    /**
     * Set from mode each time refreshSummary runs. Until then it stays 0, and submitMission sends
     * photo mode 1.
     */
    private int displayMode;
    /**
     * Aircraft altitude read once in bindViews. bindListeners reads it, which is why bindViews
     * must run first.
     */
    private float currentAltitude;
    /**
     * Upper bounds of the distance bar for mode 0 and mode 1, computed in bindViews and reused by
     * the plus button.
     */
    private int fixedMaxProgress;
    private int oneMaxProgress;

    private X8SeekBarView.SlideChangeListener speedSlideListener =
            new X8SeekBarView.SlideChangeListener() {
        @Override
        public void onSlideStart(X8SeekBarView v, int progress) {

        }

        @Override
        public void onSlideChanged(X8SeekBarView v, int progress) {
            String speedValue = DistanceFormatter.formatSpeed(
                    minSpeed + progress / 10F, 1, true);
            speedText.setText(speedValue);
            refreshSummary();
        }

        @Override
        public void onSlideEnd(X8SeekBarView v, int progress) {
        }
    };
    private X8SeekBarView.SlideChangeListener distanceSlideListener =
            new X8SeekBarView.SlideChangeListener() {
        @Override
        public void onSlideStart(X8SeekBarView v, int progress) {

        }

        @Override
        public void onSlideChanged(X8SeekBarView v, int progress) {
            // Both modes label the distance as 1 + p/10 before the time estimate is refreshed.
            if (mode == 1) {
                String distanceValue = DistanceFormatter.formatDistance(
                        minDistance + progress / 10F, 1, true);
                distanceText.setText(distanceValue);
            } else {
                String distanceValue = DistanceFormatter.formatDistance(
                        minDistance + progress / 10F, 1, true);
                distanceText.setText(distanceValue);
            }
            refreshSummary();
        }

        @Override
        public void onSlideEnd(X8SeekBarView v, int progress) {

        }
    };

    public AiAutoPhotoExecuteView(Activity mContext,
                                  View view,
                                  int mode,
                                  int targetAngle) {
        activity = mContext;
        rootView = activity.getLayoutInflater()
                .inflate(R.layout.x8_ai_auto_photo_excute_confirm_layout,
                        (ViewGroup) view, true);
        this.mode = mode;
        if (mode == 0) {
            this.targetAngle = Math.abs(targetAngle);
        } else {
            this.targetAngle = Math.abs(90 * 100);
        }

        // bindViews must run before bindListeners: it finds the views, sets the bar ranges and
        // reads the altitude that bindListeners uses.
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        returnSwitch.setOnSwitchListener(this);
        speedMinusButton.setOnClickListener(this);
        speedPlusButton.setOnClickListener(this);
        speedSeekBar.setOnSlideChangeListener(speedSlideListener);

        distanceMinusButton.setOnClickListener(this);
        distancePlusButton.setOnClickListener(this);
        distanceSeekBar.setOnSlideChangeListener(distanceSlideListener);

        int defaultSpeedProgress = (int)(defaultSpeedOffset * 10F);
        speedSeekBar.setProgress(defaultSpeedProgress);

        //调整滑动条的起始位置
        float altitudeDiff = maxAltitude - currentAltitude;
        // With at least 30 of height left below the 120 ceiling, the bar starts at 30; otherwise
        // it starts at its minimum of 1. At altitude 100 only 20 is left, so it starts at 1.
        if (altitudeDiff >= 30) {
            int defaultDistanceProgress = (int)(defaultDistanceOffset * 10F);
            distanceSeekBar.setProgress(defaultDistanceProgress);
            String distanceValue =
                    DistanceFormatter.formatDistance(30, 1, true);
            distanceText.setText(distanceValue);
        } else {
            distanceSeekBar.setProgress(0);
            String distanceValue =
                    DistanceFormatter.formatDistance(1, 1, true);
            distanceText.setText(distanceValue);
        }

    }

    public void bindViews(View view) {
        backButton = view.findViewById(R.id.img_ai_return);
        confirmButton = view.findViewById(R.id.btn_ai_confirm_ok);

        titleText = view.findViewById(R.id.tv_ai_title);
        nextContentText = view.findViewById(R.id.tv_ai_next_content1);
        timeText = view.findViewById(R.id.tv_ai_time);
        speedText = view.findViewById(R.id.tv_ai_speed);
        distanceText = view.findViewById(R.id.tv_ai_distance);

        speedMinusButton = view.findViewById(R.id.rl_speed_minus);
        speedPlusButton = view.findViewById(R.id.rl_speed_plus);
        speedSeekBar = view.findViewById(R.id.sb_speed);
        speedSeekBar.setMaxProgress(maxSpeedProgress);

        distanceMinusButton = view.findViewById(R.id.rl_distance_minus);
        distancePlusButton = view.findViewById(R.id.rl_distance_plus);
        distanceSeekBar = view.findViewById(R.id.sb_distance);

        float altitude =
                DroneManager.getInstance().getAircraft().getCurrentAltitude();
        this.currentAltitude = altitude;
        if (mode == 1) {

            // The cast applies before the multiply by 10, so the remaining height is cut to whole
            // units: altitude 40.5 gives (int)78.5 * 10 = 780.
            oneMaxProgress = (int)(maxAltitude - minDistance -
                                    altitude) * 10;
            distanceSeekBar.setMaxProgress(oneMaxProgress);
        } else {
            double angle = (double)this.targetAngle / 100;
            // An angle of 0 has no slope limit, so the full 2990-step range applies.
            if (targetAngle == 0) {
                fixedMaxProgress = maxDistanceProgress;
            } else {
                float altitudeDiff = maxAltitude - altitude;
                // Distance along the slope to the ceiling is the height left over the sine of the
                // angle. Altitude 20 at 30 degrees gives 100 / 0.5 = 200, or progress 1990;
                // results above 300 are capped.
                float maxDistance = (float)(altitudeDiff
                        / Math.sin(angle /180 * Math.PI));
                if (maxDistance > this.maxDistance) {
                    maxDistance = this.maxDistance;
                }
                fixedMaxProgress = (int)(10 * (maxDistance - minDistance));
            }
            distanceSeekBar.setMaxProgress(fixedMaxProgress);
        }

        returnSwitch = view.findViewById(R.id.swb_ai_auto_return);
        returnSwitch.setEnabled(true);

    }

    public void submitMission(final StateChangeListener stateListener) {
        AiMissionParams missionParams = new AiMissionParams();
        // Speed and distance are sent in tenths: progress 20 becomes 10 + 20 = 30, which is 3.0.
        int speed = (int)(10 * minSpeed + speedSeekBar.getProgress());
        missionParams.speed = speed;
        int rtl = returnSwitch.getToggleOn() ? 1:0;
        missionParams.returnToHome = rtl;
        missionParams.angle = targetAngle;
        // displayMode 0 maps to photo mode 1, anything else to 0.
        missionParams.photoMode = displayMode == 0 ? 1:0;

        int distance = (int)(10 * minDistance + distanceSeekBar.getProgress());
        missionParams.distance = distance;
        missionSender.submitAiMission(missionParams, new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                // On success, the status is queried before anything is reported. On failure, the
                // mission is resubmitted with fresh bar values. The third retry is the last, four
                // attempts in all, then the counter is cleared and false is reported.
                if (cmdResult.getSuccess()) {
                    reportResult(stateListener);
                    retryCount = 0;
                } else {
                    retryCount ++;
                    if (retryCount <= 3) {
                        submitMission(stateListener);
                    } else {
                        retryCount = 0;
                        stateListener.onStateChanged(false);
                    }
                }
            }
        });
    }

    public void setDependencies(TaskListener controller,
                                FlightFacade missionSender,
                                AutoPhotoPanel listener) {
        this.controller = controller;
        this.missionSender = missionSender;
        this.listener = listener;
    }

    public void refreshSummary() {
        if (mode == 0) {
            displayMode = mode;
            String angleArgs = "";
            // targetAngle is in hundredths, so 4500 appears in the tip as 45.0.
            double angle = targetAngle / 100D;
            angleArgs = angleArgs + NumberFormatter.format(angle, 1);
            int nextConentId = R.string.x8_ai_auto_photo_tip4;
            String nextContent = rootView.getResources()
                    .getString(nextConentId);
            String content = String.format(nextContent, angleArgs + "");
            nextContentText.setText(content);
            float totalSpeed = minSpeed + speedSeekBar.getProgress() / 10F;
            float totalDistance = minDistance
                    + distanceSeekBar.getProgress() / 10F;
            // Estimated time is distance over speed: 30 / 3.0 prints 10.00S, formatted with the
            // default locale.
            float duration = (float) totalDistance
                    / totalSpeed;
            String durationValue = String.format("%.2f", duration);
            durationValue += "S";
            timeText.setText(durationValue);
            int title = R.string.x8_ai_auto_photo_title;
            titleText.setText(rootView.getResources().getString(title));
        } else {
            displayMode = mode;
            String nextTitle = rootView.getResources()
                    .getString(R.string.x8_ai_auto_photo_vertical_next_tip1);
            nextContentText.setText(nextTitle);
            float totalSpeed = minSpeed + speedSeekBar.getProgress() / 10F;
            float totalDistance = minDistance
                    + distanceSeekBar.getProgress() / 10F;
            float duration = (float) totalDistance
                    / totalSpeed;
            String durationValue = String.format("%.2f", duration);
            durationValue += "S";
            timeText.setText(durationValue);
            int title = R.string.x8_ai_auto_photo_vertical_title;
            titleText.setText(rootView.getResources().getString(title));
        }
    }
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.img_ai_return) {
            // nothing to do
        } else if (i == R.id.btn_ai_confirm_ok) {
            // Confirming only notifies the controller; the mission is sent only when submitMission
            // is called.
            controller.onProgress();
       } else if (i == R.id.rl_speed_minus) {
            // Each minus or plus step moves 10 progress, one whole unit, clamped to the bar's
            // range; a tap at the limit is ignored.
            if (speedSeekBar.getProgress() == 0) {
                return ;
            }
            int newProgress = speedSeekBar.getProgress() - 10;
            if (newProgress < 0) {
                newProgress = 0;
            }
            speedSeekBar.setProgress(newProgress);
        } else if (i == R.id.rl_speed_plus) {
            if (speedSeekBar.getProgress() == maxSpeedProgress) {
                return ;
            }
            int newProgress = speedSeekBar.getProgress() + 10;
            int maxProgress = maxSpeedProgress;
            if (newProgress > maxProgress) {
                newProgress = maxProgress;
            }
            speedSeekBar.setProgress(newProgress);
        } else if (i == R.id.rl_distance_minus) {
           if (distanceSeekBar.getProgress() == 0) {
                return ;
            }
            int newProgress = distanceSeekBar.getProgress() - 10;
            if (newProgress < 0) {
                newProgress = 0;
            }
            distanceSeekBar.setProgress(newProgress);
        } else if (i == R.id.rl_distance_plus) {
           int newProgress = distanceSeekBar.getProgress() + 10;
           // The cap depends on mode: mode 1 uses the altitude-based bound, other modes the
           // slope-based one.
           int maxProgress = mode == 1 ? oneMaxProgress : fixedMaxProgress;
           if (newProgress > maxProgress) {
                newProgress = maxProgress;
            }
           int currentMaxProgress = mode == 1
                   ? oneMaxProgress : fixedMaxProgress;
           if (distanceSeekBar.getProgress() == currentMaxProgress) {
                return ;
            }
           distanceSeekBar.setProgress(newProgress);
        }

    }

    @Override
    public void onSwitch(View view, boolean isSwitchOn) {
        if (isSwitchOn) {
            returnSwitch.setSwitchState(false);
        } else {
            returnSwitch.setSwitchState(true);
        }
    }

    /**
     * Reports true only when the status query succeeds; any failure reports false, with no retry.
     */
    public void reportResult(final StateChangeListener stateListener) {
        missionSender.queryMissionStatus(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {
                    stateListener.onStateChanged(true);
                } else {
                    stateListener.onStateChanged(false);
                }
            }
        });
    }
}
