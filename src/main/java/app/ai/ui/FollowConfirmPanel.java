/*
 * Shows the confirm panel for a point-to-point flight, previewing the speed and flight time chosen
 * on a seek bar before it sends the flight. showMission stores the target state and the aircraft's
 * current height, then sets the bar to the default speed. refreshPreview and onProgressChanged
 * both recompute the same time estimate from the progress, the stored distance and the two
 * heights. Confirming sends the position, height and speed in tenths through the FlightFacade.
 * Only on success does returnToHome start the flight, and only on that success does the
 * TaskListener get onProgress. setCallbacks must run before any button is used, since the click
 * paths read the listener and facade unchecked.
 */
package app.ai.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8s.R;

import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.base2.TaskListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.state.FollowState;
import app.util.DistanceFormatter;

/** AI point-to-point confirmation panel with speed and flight time preview. */
public class FollowConfirmPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View rootView;
    private ImageView returnButton;
    private TextView distanceText;
    private TextView timeText;
    private TextView speedText;
    private View minusButton;
    private SeekBar distanceSeekBar;
    private View plusButton;
    private Button confirmButton;
    private TaskListener listener;
    private FlightFacade commander;
    private FollowState mission;
    /**
     * Rounded target distance set by setDistanceText; the preview divides the height gap and the
     * horizontal time by it.
     */
    private int distance;
    /**
     * Holds the aircraft's current height, read in showMission; the preview compares it with
     * homeHeight.
     */
    private float homeDistance;
    /**
     * Target altitude from the mission; the gap between it and homeDistance is the vertical leg of
     * the preview.
     */
    private float homeHeight;
    private float minSpeed = 1f;
    private float maxSpeed = 10f;
    private float defaultSpeed = 2f;
    /**
     * Bar range is (10 - 1) * 10 = 90, one step per 0.1 of speed, so progress 0..90 maps to
     * 1.0..10.0.
     */
    private int maxProgress = (int) ((maxSpeed - minSpeed) * 10);

    public FollowConfirmPanel(Activity activity, View parent) {
        // With attachToRoot true, inflate returns parent itself, so rootView is the parent and the
        // lookups in bindViews search all of it.
        rootView = activity.getLayoutInflater().inflate(R.layout.x8_ai_point_to_point__excute_confirm_layout, (ViewGroup) parent, true);
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        returnButton.setOnClickListener(this);
        distanceText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        speedText.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        distanceSeekBar.setOnSeekBarChangeListener(this);
        plusButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void bindViews(View view) {
        returnButton = view.findViewById(R.id.img_ai_follow_return);
        distanceText = view.findViewById(R.id.tv_ai_follow_distance);
        timeText = view.findViewById(R.id.tv_ai_follow_time);
        speedText = view.findViewById(R.id.tv_ai_follow_speed);
        minusButton = view.findViewById(R.id.rl_minus);
        distanceSeekBar = view.findViewById(R.id.sb_value);
        plusButton = view.findViewById(R.id.rl_plus);
        confirmButton = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        distanceSeekBar.setMax(maxProgress);
    }

    public void sendFollowCommand() {
        // The multiply happens before the cast, so the fraction is kept: 25.7 becomes 257.
        int heightInMeters = (int) (mission.altitude * 10);
        // Same mapping as the preview: progress 25 gives 1 + 2.5 = 3.5, which the next line sends
        // as 35.
        float speed = minSpeed + ((float) distanceSeekBar.getProgress()) / 10.0f;
        int speedInMetersPerSecond = (int) (speed * 10);
        FlightFacade flightFacade = this.commander;
        FollowState followState = this.mission;
        // Longitude goes before latitude here; returnToHome runs only when this command succeeds,
        // so a failed target leaves the panel as it is.
        flightFacade.setPointToPointTarget(followState.longitude, followState.latitude, heightInMeters, speedInMetersPerSecond, new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object obj) {
                if (cmdResult.getSuccess()) {
                    FollowConfirmPanel.this.returnToHome();
                }
            }
        });
    }

    public void setDistanceText(int distance) {
        this.distance = distance;
        String text = DistanceFormatter.formatDistance(distance, 0, true);
        this.distanceText.setText(text);
    }

    public void setCallbacks(TaskListener taskListener, FlightFacade flightFacade) {
        this.listener = taskListener;
        this.commander = flightFacade;
    }

    public void showMission(FollowState followState) {
        this.mission = followState;
        // The distance is rounded first, so 12.6 becomes 13 before it reaches the preview.
        setDistanceText(Math.round(followState.distance));
        // Both heights must be stored before setSeekValue below, because a changed progress fires
        // onProgressChanged, which reads them.
        this.homeDistance = DroneManager.getInstance().getAircraftState().getCurrentHeight();
        this.homeHeight = followState.altitude;
        // Progress 10 reads back as 1 + 10 / 10 = 2.0 in the speed label.
        setSeekValue(this.defaultSpeed);
        // setProgress fires onProgressChanged only when the value changes, so this call covers the
        // case where the bar already sat at 10.
        refreshPreview();
    }

    /**
     * Splits the speed along the slope from the current height to the target height over distance,
     * caps the vertical part, and shows the larger of the vertical and horizontal times. Example:
     * a gap of 100 over distance 100 at speed 10 gives 45 degrees; the vertical part of 7.07 is
     * capped to 4 for 25 s, while the horizontal part of 7.07 gives 14 s, so 25S is shown.
     */
    public void refreshPreview() {
        boolean climbing;
        float speed = this.minSpeed + (this.distanceSeekBar.getProgress() / 10.0f);
        String speedLabel = DistanceFormatter.formatSpeed(speed, 1, true);
        float targetHeight = this.homeHeight;
        float currentHeight = this.homeDistance;
        float heightDelta;
        // Equal heights count as climbing, so they use the higher cap of 4.
        if (targetHeight - currentHeight >= 0.0f) {
            climbing = true;
            heightDelta = targetHeight - currentHeight;
        } else {
            climbing = false;
            heightDelta = currentHeight - targetHeight;
        }
        float degrees = (float) Math.toDegrees(Math.atan(heightDelta / this.distance));
        float cos = speed * ((float) Math.cos(Math.toRadians(degrees)));
        float sin = speed * ((float) Math.sin(Math.toRadians(degrees)));
        // vertical speed is capped lower when descending
        if (climbing) {
            if (sin > 4.0f) {
                sin = 4.0f;
            }
        } else if (sin > 3.0f) {
            sin = 3.0f;
        }
        // With a zero height gap sin is 0 and 0 / 0 is NaN, which Math.round turns into 0, so the
        // horizontal time is shown.
        int verticalTime = Math.round(heightDelta / sin);
        int horizontalTime = Math.round(this.distance / cos);
        // Without a cap both times equal the slope length over speed, up to rounding; only a
        // capped vertical part can make verticalTime the larger one.
        if (verticalTime <= horizontalTime) {
            verticalTime = horizontalTime;
        }
        this.speedText.setText(speedLabel);
        this.timeText.setText(verticalTime + "S");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each press moves 10 progress, one whole unit of speed; the end checks stop presses at 0
        // and maxProgress, and SeekBar clamps any step that would pass the range.
        if (id == R.id.rl_minus) {
            if (this.distanceSeekBar.getProgress() != 0) {
                this.distanceSeekBar.setProgress(this.distanceSeekBar.getProgress() - 10);
            }
        } else if (id == R.id.rl_plus) {
            if (this.distanceSeekBar.getProgress() != this.maxProgress) {
                this.distanceSeekBar.setProgress(this.distanceSeekBar.getProgress() + 10);
            }
        } else if (id == R.id.img_ai_follow_return) {
            this.listener.onStart();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            sendFollowCommand();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float speed = this.minSpeed + (progress / 10.0f);
        String speedLabel = DistanceFormatter.formatSpeed(speed, 1, true);
        boolean climbing = true;
        float targetHeight = this.homeHeight;
        float currentHeight = this.homeDistance;
        float heightDelta;
        if (targetHeight - currentHeight >= 0.0f) {
            heightDelta = targetHeight - currentHeight;
        } else {
            heightDelta = currentHeight - targetHeight;
            climbing = false;
        }
        float degrees = (float) Math.toDegrees(Math.atan(heightDelta / this.distance));
        float cos = speed * ((float) Math.cos(Math.toRadians(degrees)));
        float sin = speed * ((float) Math.sin(Math.toRadians(degrees)));
        if (climbing) {
            if (sin > 4.0f) {
                sin = 4.0f;
            }
        } else if (sin > 3.0f) {
            sin = 3.0f;
        }
        int verticalTime = Math.round(heightDelta / sin);
        int horizontalTime = Math.round(this.distance / cos);
        if (verticalTime <= horizontalTime) {
            verticalTime = horizontalTime;
        }
        this.speedText.setText(speedLabel);
        this.timeText.setText(verticalTime + "S");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void setSeekValue(float value) {
        // This is the inverse of minSpeed + progress / 10: 2.0 becomes 10.
        this.distanceSeekBar.setProgress((int) ((value - this.minSpeed) * 10.0f));
    }

    public void returnToHome() {
        // Sent only after a successful setPointToPointTarget; on success the listener is told
        // through onProgress.
        this.commander.startPointToPoint(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object obj) {
                if (cmdResult.getSuccess()) {
                    FollowConfirmPanel.this.listener.onProgress();
                }
            }
        });
    }
}
