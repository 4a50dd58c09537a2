/*
 * Lets the user set speed and distance for an auto photo run, then sends them to the aircraft.
 * Both seek bars work in tenths of a unit above a base of 1.0. The plus and minus buttons move
 * them by 10 progress, which is one whole unit. Every progress change redraws the labels,
 * including an estimated time of distance divided by speed. submitRequest builds AiMissionParams
 * and sends them through the FlightFacade, retrying after failures. On success, reportResult sends
 * a query and passes its outcome to the HeadingCallback. setDependencies must be called before
 * confirm or submitRequest, since both use fields that only it sets.
 */
package ai.flightmode;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ai.flight.AutoPhotoPanel;
import app.midaro.mission.FlightFacade;
import app.params.AiMissionParams;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.HeadingCallback;
import app.flow.TripleActionCallback;
import app.util.DistanceFormatter;
import app.util.NumberFormatter;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8SeekBarView;
import com.briritor.widget.SwitchButton;

public class AutoPhotoExecuteConfirmView implements View.OnClickListener, SwitchButton.OnSwitchListener {
    private View returnButton;
    private View confirmButton;
    private TextView titleText;
    private TextView nextContentText;
    private View rootView;
    private TripleActionCallback pageController;
    private FlightFacade dataSender;
    /**
     * 0 selects the angled (horizontal) run using the given angle, any other value selects the
     * vertical run; updateLabels and the distance limits branch on it.
     */
    private int mode;
    /**
     * Stored in hundredths of a degree: the code divides by 100 before using it as degrees, so
     * 3000 means 30.00°.
     */
    private int angle;
    private AutoPhotoPanel taskManager;
    private TextView timeText;
    private TextView speedText;
    private View speedMinusLayout;
    private View speedPlusLayout;
    private X8SeekBarView speedSeekBar;
    private View distanceMinusLayout;
    private View distancePlusLayout;
    private X8SeekBarView distanceSeekBar;
    private TextView distanceText;
    private SwitchButton autoReturnSwitch;
    private float baseSpeed = 1.0f;
    private float maxSpeed = 10.0f;
    /**
     * (10.0 - 1.0) * 10 = 90, so speed progress 0..90 covers 1.0..10.0.
     */
    private int maxSpeedProgress = (int) ((maxSpeed - baseSpeed) * 10);

    /**
     * 3 - 1.0 = 2.0; bindListeners multiplies by 10 to get starting progress 20, which is a speed
     * of 3.0.
     */
    private float initialSpeed = 3 - baseSpeed;

    private float altitude;
    private float distanceBase = 1.0f;
    private float maxDistance = 300.0f;
    /**
     * (300 - 1) * 10 = 2990, the distance progress limit when no altitude limit applies.
     */
    private int maxDistanceProgress = (int) ((maxDistance - distanceBase) * 10);

    /**
     * Copied from mode in updateLabels; submitRequest reads it to set the horizontal flag.
     */
    private int lastMode;

    /**
     * 30 - 1.0 = 29.0, which is progress 290, the default 30-unit distance.
     */
    private float defaultDistanceOffset = 30 - distanceBase;
    /**
     * Distance progress limit in mode 1, set from the height left below maxAltitude.
     */
    private int maxDistanceFixed;
    /**
     * Distance progress limit in mode 0, set from the slant distance to maxAltitude.
     */
    private int maxDistanceAuto;
    private float maxAltitude = 120.0f;
    private int maxAltitudeProgress = (int) ((maxAltitude - distanceBase) * 10);

    /**
     * Counts failed sends in a row; it goes back to 0 after success or after giving up.
     */
    private int retryCount = 0;

    public AutoPhotoExecuteConfirmView(Activity activity, View parent, int mode, int angle) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.x8s21_ai_auto_photo_excute_confirm_layout, (ViewGroup) parent, true);
        this.mode = mode;
        // Mode 0 keeps the absolute value of the caller's angle. Any other mode uses 9000, a
        // vertical 90° path.
        if (mode == 0) {
            this.angle = Math.abs(angle);
        } else {
            this.angle = Math.abs(9000);
        }
        // initViews must run before bindListeners, because bindListeners uses the views and the
        // altitude that initViews reads.
        initViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        autoReturnSwitch.setOnSwitchListener(this);
        speedMinusLayout.setOnClickListener(this);
        speedPlusLayout.setOnClickListener(this);
        speedSeekBar.setOnSlideChangeListener(speedSlideListener);
        distanceMinusLayout.setOnClickListener(this);
        distancePlusLayout.setOnClickListener(this);
        distanceSeekBar.setOnSlideChangeListener(distanceSlideListener);
        int speedProgress = (int) (initialSpeed * 10);
        speedSeekBar.setProgress(speedProgress);

        // The 30-unit default is used only when at least 30 units of height remain below
        // maxAltitude. For example, at altitude 100 only 20 remain, so progress goes to 0 and the
        // label shows 1.
        if (maxAltitude - altitude >= 30) {
            int distanceProgress = (int) (defaultDistanceOffset * 10);
            distanceSeekBar.setProgress(distanceProgress);
            String itemText = DistanceFormatter.formatDistance(30, 1, true);
            distanceText.setText(itemText);
        } else {
            distanceSeekBar.setProgress(0);
            String itemText = DistanceFormatter.formatDistance(1, 1, true);
            distanceText.setText(itemText);
        }
    }

    public void initViews(View parent) {
        returnButton = parent.findViewById(R.id.img_ai_return);
        confirmButton = parent.findViewById(R.id.btn_ai_confirm_ok);
        titleText = (TextView) parent.findViewById(R.id.tv_ai_title);
        nextContentText = (TextView) parent.findViewById(R.id.tv_ai_next_content1);
        timeText = (TextView) parent.findViewById(R.id.tv_ai_time);
        speedText = (TextView) parent.findViewById(R.id.tv_ai_speed);
        distanceText = (TextView) parent.findViewById(R.id.tv_ai_distance);
        speedMinusLayout = parent.findViewById(R.id.rl_speed_minus);
        speedPlusLayout = parent.findViewById(R.id.rl_speed_plus);

        speedSeekBar = (X8SeekBarView) parent.findViewById(R.id.sb_speed);
        speedSeekBar.setMaxProgress(maxSpeedProgress);

        distanceMinusLayout = parent.findViewById(R.id.rl_distance_minus);
        distancePlusLayout = parent.findViewById(R.id.rl_distance_plus);

        distanceSeekBar = (X8SeekBarView) parent.findViewById(R.id.sb_distance);
        // Flight height is read once, here; later changes to it do not move the distance limits.
        altitude = DroneManager.getInstance().getFlightSettings().getHeight();
        if (mode == 1) {

            // The int cast applies before the multiply, so the height left is cut to whole units
            // first. Altitude 50.5 gives 68.5, then 68, then progress 680.
            maxDistanceFixed = (int) (maxAltitude - distanceBase - altitude) * 10;
            distanceSeekBar.setMaxProgress(maxDistanceFixed);
        } else {
            // Despite its name, angleTan is the angle in degrees; it is converted to radians
            // inside the sin call below.
            double angleTan = angle / 100.0;
            // Angle 0 would divide by sin(0), so the plain 300-unit limit is used instead.
            if (angle == 0) {
                maxDistanceAuto = maxDistanceProgress;
            } else {
                // Distance along the slant at which the altitude limit is reached, capped at the maximum distance
                float maxDis = (float) ((maxAltitude - altitude) / Math.sin(angleTan / 180 * Math.PI));
                if (maxDis > maxDistance) {
                    maxDis = maxDistance;
                }
                maxDistanceAuto = (int) ((maxDis - distanceBase) * 10);
            }
            distanceSeekBar.setMaxProgress(maxDistanceAuto);
        }
        autoReturnSwitch = (SwitchButton) parent.findViewById(R.id.swb_ai_auto_return);
        autoReturnSwitch.setEnabled(true);
    }

    /**
     * Sends speed and distance in tenths of a unit, plus the auto-return flag and the angle. It
     * calls itself again on failure and calls reportResult on success.
     */
    public void submitRequest(HeadingCallback heading) {
        AiMissionParams missionParams = new AiMissionParams();
        // Progress plus baseSpeed * 10 gives tenths of a unit: progress 20 becomes 30, which is
        // 3.0.
        float speed = speedSeekBar.getProgress() + baseSpeed * 10;

        missionParams.speed =(int) speed;
        int finish = autoReturnSwitch.getToggleOn() ? 1 : 0;

        missionParams.autoReturn = finish;
        missionParams.angle = angle;

        // lastMode is set only in updateLabels; until that runs it is 0, so horizontal is sent as
        // 1.
        missionParams.horizontal = (lastMode == 0 ? 1 : 0);
        // Distance progress 290 becomes 300 tenths, which is 30 units.
        float distance = distanceSeekBar.getProgress() + distanceBase * 10;

        missionParams.distance = (int) distance;
        dataSender.sendWrapped(missionParams, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object params) {
                if (result.getSuccess()) {
                    reportResult(heading);
                    retryCount = 0;
                } else {
                    // Retry up to three times before reporting failure
                    retryCount = retryCount + 1;
                    // The first send plus three retries makes four attempts in all; the fourth
                    // failure reports a heading lock of false.
                    if (retryCount > 3) {
                        retryCount = 0;
                        heading.onHeadingLock(false);
                    } else {
                        submitRequest(heading);
                    }
                }
            }
        });
    }

    public void setDependencies(TripleActionCallback pageController, FlightFacade dataSender, AutoPhotoPanel taskManager) {
        this.pageController = pageController;
        this.dataSender = dataSender;
        this.taskManager = taskManager;
    }

    /**
     * Redraws the title, the tip text and the time estimate. Distance 30 at speed 3 shows
     * "10.00S". In mode 0 the tip includes the angle in degrees rounded to one decimal place.
     */
    public void updateLabels() {

        if (mode == 0) {
            lastMode = mode;
            double angleResult = angle / 100.0;
            String degreeConcept = "" + NumberFormatter.round(angleResult, 1);
            String nextContent = String.format(rootView.getResources().getString(R.string.x8_ai_auto_photo_tip4), "" + degreeConcept);
            nextContentText.setText(nextContent);

            float speedValue = baseSpeed + speedSeekBar.getProgress() / 10.0f;
            float distanceValue = distanceBase + distanceSeekBar.getProgress() / 10.0f;
            String time = String.format("%.2f", distanceValue / speedValue) + "S";
            timeText.setText(time);
            titleText.setText(rootView.getResources().getString(R.string.x8_ai_auto_photo_title));

        } else {
            lastMode = mode;

            String nextContent = rootView.getResources().getString(R.string.x8_ai_auto_photo_vertical_next_tip1);
            nextContentText.setText(nextContent);

            float speedValue = baseSpeed + speedSeekBar.getProgress() / 10.0f;
            float distanceValue = distanceBase + distanceSeekBar.getProgress() / 10.0f;
            String time = String.format("%.2f", distanceValue / speedValue) + "S";
            timeText.setText(time);
            titleText.setText(rootView.getResources().getString(R.string.x8_ai_auto_photo_vertical_title));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_return) {
            // the return button has no action here
        } else if (id == R.id.btn_ai_confirm_ok) {
            // Starting the run is handed to the page controller; this view does not send anything
            // itself on confirm.
            pageController.onBeta();
        } else if (id == R.id.rl_speed_minus) {
            // Minus takes away one whole unit and clamps at 0, so progress 5 goes to 0.
            if (speedSeekBar.getProgress() != 0) {
                int progress = speedSeekBar.getProgress() - 10;

                if (progress < 0) {
                    progress = 0;
                }
                speedSeekBar.setProgress(progress);
            }
        } else if (id == R.id.rl_speed_plus) {
            // Plus adds one whole unit and clamps at maxSpeedProgress (90).
            if (speedSeekBar.getProgress() != maxSpeedProgress) {
                int progress = speedSeekBar.getProgress() + 10;
                if (progress > maxSpeedProgress) {
                    progress = maxSpeedProgress;
                }
                speedSeekBar.setProgress(progress);
            }

        } else if (id == R.id.rl_distance_minus) {
            if (distanceSeekBar.getProgress() != 0) {
                int progress = distanceSeekBar.getProgress() - 10;

                if (progress < 0) {
                    progress = 0;
                }
                distanceSeekBar.setProgress(progress);
            }
        } else if (id == R.id.rl_distance_plus) {
            // The distance upper limit depends on the mode: maxDistanceFixed in mode 1,
            // maxDistanceAuto otherwise. The bar is left alone when it is already at that limit.
            int progress = distanceSeekBar.getProgress() + 10;

            if (mode == 1) {
                if (progress > maxDistanceFixed) {
                    progress = maxDistanceFixed;
                }

                if (distanceSeekBar.getProgress() != maxDistanceFixed) {
                    distanceSeekBar.setProgress(progress);
                }
            } else {
                if (progress > maxDistanceAuto) {
                    progress = maxDistanceAuto;
                }

                if (distanceSeekBar.getProgress() != maxDistanceAuto) {
                    distanceSeekBar.setProgress(progress);
                }
            }
        }
    }

    private X8SeekBarView.OnSlideChangeListener speedSlideListener = new X8SeekBarView.OnSlideChangeListener() {


        @Override
        public void onSlideStart(X8SeekBarView seekBarView, int progress) {

        }

        @Override
        public void onProgressChanged(X8SeekBarView seekBarView, int progress) {
            // Shows the speed in real units, baseSpeed + progress / 10, so progress 20 shows 3.0.
            String itemText = DistanceFormatter.formatSpeed(baseSpeed + (progress / 10f), 1, true);
            speedText.setText(itemText);
            updateLabels();
        }

        @Override
        public void onSlideEnd(X8SeekBarView seekBarView, int progress) {

        }
    };


    private X8SeekBarView.OnSlideChangeListener distanceSlideListener = new X8SeekBarView.OnSlideChangeListener() {


        @Override
        public void onSlideStart(X8SeekBarView seekBarView, int progress) {

        }

        @Override
        public void onProgressChanged(X8SeekBarView seekBarView, int progress) {
            if (mode == 1) {
                // Both branches show distanceBase + progress / 10, so progress 290 shows 30.
                String itemText = DistanceFormatter.formatDistance(distanceBase + progress / 10.0f, 1, true);

                distanceText.setText(itemText);
            } else {

                String itemText = DistanceFormatter.formatDistance(distanceBase + (progress / 10f), 1, true);

                distanceText.setText(itemText);
            }
            updateLabels();
        }

        @Override
        public void onSlideEnd(X8SeekBarView seekBarView, int progress) {

        }
    };

    /**
     * Sets the switch to the opposite of the state just reported; submitRequest reads getToggleOn
     * to send autoReturn.
     */
    @Override
    public void onSwitch(View switchButton, boolean isSwitchOn) {
        if (isSwitchOn) {
            autoReturnSwitch.setSwitchState(false);
        } else {
            autoReturnSwitch.setSwitchState(true);
        }
    }

    /**
     * Runs after a successful parameter send. The query result alone decides whether the callback
     * gets true or false.
     */
    public void reportResult(final HeadingCallback heading) {
        dataSender.sendQueryE(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object object) {
                if (result.getSuccess()) {
                    heading.onHeadingLock(true);
                } else {
                    heading.onHeadingLock(false);
                }
            }
        });
    }


    private Activity activity;
}
