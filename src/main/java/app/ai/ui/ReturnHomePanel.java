/*
 * Shows the return-to-home panel, where the user sets the return height on a seek bar and sees a
 * title and a flag image chosen from the aircraft's height and home distance. The bar holds height
 * times 10 minus 300, so progress 0..900 covers 30..120. onProgressChanged only updates the label;
 * the height command goes out when a drag ends or when plus or minus is pressed. A successful
 * command writes the new height into the aircraft state, and a failed one puts the bar back to the
 * stored value. setup must run before use, since refreshHeight and every command read the commands
 * object it stores.
 */
package app.ai.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8s.R;

import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.geo.BitmapCache;
import app.model2.MidaRoPanel;
import app.model3.AckFloatValue;
import app.model3.AutoFcSportState;
import app.util.DistanceFormatter;
import app.midaro.mission.ControlCommands;

/** AI return-to-home panel with return height adjustment. */
public class ReturnHomePanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private MidaRoPanel listener;
    private int maxProgress = 0;
    private int minProgress = 0;
    private int stepValue = 10;
    /**
     * Heights are kept times stepValue: 1200 and 300 stand for 120 and 30.
     */
    private float maxHeight = (float) (stepValue * 120);
    private float minHeight = (float) (stepValue * 30);
    private View returnButton;
    private View confirmButton;
    private String tipFormat;
    private String tipSecondary;
    private TextView titleText;
    private TextView heightText;
    private View minusButton;
    private SeekBar heightSeekBar;
    private View plusButton;
    private ControlCommands commands;
    private ImageView flagImage;
    private View rootView;
    /**
     * Height shown in the title, set by showFlagForState.
     */
    float currentHeight = 0.0f;
    /**
     * Drawable last put into flagImage; it is compared with flagId so the bitmap is fetched again
     * only when the case changes.
     */
    int lastFlagId = 0;
    int flagId = 0;

    public ReturnHomePanel(Activity activity, View parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.x8_ai_return_layout, (ViewGroup) parent, true);
        // Gives 900 progress steps of a tenth each between the two heights; it must be set before
        // bindViews calls setMax.
        this.maxProgress = (int) (this.maxHeight - this.minHeight);
        bindViews(rootView);
        bindListeners();
    }

    public void refreshHeight() {
        // A return height of 50 becomes 500 here and progress 200 in showHeightProgress.
        showHeightProgress((int) (DroneManager.getInstance().getAircraftState().getReturnHeight() * stepValue));
        this.commands.addHeartbeatListener(new ResultCallback2<AckFloatValue>() {
            @Override
            public void onResult(CmdResult cmdResult, AckFloatValue ack) {
            }
        });
    }

    public void bindListeners() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        heightSeekBar.setOnSeekBarChangeListener(this);
    }

    public void bindViews(View view) {
        returnButton = view.findViewById(R.id.img_ai_follow_return);
        confirmButton = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        tipFormat = view.getContext().getString(R.string.x8_ai_fly_return_home_tip);
        tipSecondary = view.getContext().getString(R.string.x8_ai_fly_return_home_tip2);
        titleText = view.findViewById(R.id.tv_ai_follow_confirm_title1);
        heightText = view.findViewById(R.id.tv_limit_height);
        minusButton = view.findViewById(R.id.rl_minus);
        plusButton = view.findViewById(R.id.rl_plus);
        heightSeekBar = view.findViewById(R.id.sb_value);
        heightSeekBar.setMax(maxProgress);
        flagImage = view.findViewById(R.id.img_ai_return_flag);
        // The title and flag are filled now only if a sport state exists; tipFormat, titleText and
        // flagImage are assigned above because showFlagForState uses them.
        AutoFcSportState state = DroneManager.getInstance().getAircraftState().getSportState();
        if (state != null) {
            showFlagForState(state);
        }
    }

    public void sendHeightCommand() {
        // Progress 150 gives (150 + 300) / 10 = 45; the final copy lets the callback store that
        // exact value.
        final float targetHeight = (heightSeekBar.getProgress() + minHeight) / ((float) stepValue);
        commands.setReturnHeight(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object obj) {
                if (cmdResult.getSuccess()) {
                    DroneManager.getInstance().getAircraftState().setReturnHeight(targetHeight);
                } else {
                    // On failure the bar and label go back to the last stored height, undoing the
                    // user's change.
                    showHeightProgress((int) (DroneManager.getInstance().getAircraftState().getReturnHeight() * stepValue));
                }
            }
        }, targetHeight);
    }

    public void showHeightProgress(int scaledHeight) {
        // Heights below 30 or above 120 give progress outside 0..900, which SeekBar clamps, while
        // the label still shows the given height.
        heightSeekBar.setProgress(scaledHeight - ((int) minHeight));
        heightText.setText(tipSecondary + DistanceFormatter.formatDistance((1.0f * ((float) scaledHeight)) / ((float) stepValue), 1, true));
    }

    public void showHeightValue(float height) {
        // Takes raw progress, not a height: progress 0 shows 30.
        heightText.setText(tipSecondary + DistanceFormatter.formatDistance((minHeight + height) / ((float) stepValue), 1, true));
    }

    public void setup(MidaRoPanel midaRoPanel, ControlCommands aircraftCommander) {
        listener = midaRoPanel;
        commands = aircraftCommander;
        // refreshHeight runs only after commands is set, since it registers a listener on it.
        refreshHeight();
    }

    public void showFlagForState(AutoFcSportState state) {
        float height = state.getHeight();
        float homeDistance = state.getHomeDistance();
        // Within 10 of home, a height at or below 3 shows 3 with flag 1, and a higher one shows
        // the height with flag 2. Farther out, a height at or below the stored return height shows
        // that return height with flag 3; otherwise the current height shows with flag 4. Example:
        // home distance 25, height 20 and return height 30 give 30 and flag 3.
        if (homeDistance <= 10.0f) {
            if (height <= 3.0f) {
                currentHeight = 3.0f;
                flagId = R.drawable.x8_img_ai_return_1;
            } else {
                currentHeight = height;
                flagId = R.drawable.x8_img_ai_return_2;
            }
        } else if (height <= DroneManager.getInstance().getAircraftState().getReturnHeight()) {
            currentHeight = DroneManager.getInstance().getAircraftState().getReturnHeight();
            flagId = R.drawable.x8_img_ai_return_3;
        } else {
            currentHeight = height;
            flagId = R.drawable.x8_img_ai_return_4;
        }
        String str = tipFormat;
        String formattedHeight = DistanceFormatter.formatDistance(currentHeight, 1, true);
        titleText.setText(String.format(str, formattedHeight));
        if (flagId != 0 && flagId != this.lastFlagId) {
            lastFlagId = flagId;
            flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), lastFlagId));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.hideConfirmContent();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            confirmReturn();
        } else if (id == R.id.rl_minus) {
            // One press moves 10 progress, one whole unit of height, and sends at once;
            // setProgress also fires onProgressChanged, which updates the label.
            if (heightSeekBar.getProgress() != minProgress) {
                heightSeekBar.setProgress(heightSeekBar.getProgress() - (stepValue * 1));
                sendHeightCommand();
            }
        } else if (id == R.id.rl_plus && heightSeekBar.getProgress() != maxProgress) {
            heightSeekBar.setProgress(heightSeekBar.getProgress() + (stepValue * 1));
            sendHeightCommand();
        }
    }

    public void confirmReturn() {
        this.listener.refreshAfterTask();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showHeightValue((float) progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Dragging only updates the label; the command goes out once, when the finger lifts.
        sendHeightCommand();
    }
}
