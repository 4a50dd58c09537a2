/*
 * Shows the return-home panel: a title with a height picked from the aircraft's distance from
 * home, a picture for that case, and a slider for the stored return height. The slider works in
 * tenths above a floor of 30, and every height passed to or from the aircraft is scaled by 10.
 * Dragging only changes the label. Releasing the slider, or tapping plus or minus, sends the
 * height; a success updates the local copy, and a failure resets the bar from it. setCallbacks
 * must run before any send, since it supplies the command service and then loads the slider.
 */
package ai.flightmode;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import app.midaro.mission.ControlCommands;
import app.midaro.panel.MidaRoPanel;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.image.BitmapCache;
import app.model3.AckFloatValue;
import app.model3.AutoFcSportState;
import app.util.DistanceFormatter;

public class ReturnHomeView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View rootView;
    private View returnButton;
    private View confirmButton;
    private TextView titleText;
    private TextView heightText;
    private SeekBar heightBar;
    private View minusButton;
    private View plusButton;

    public void bindViews(View root) {
        returnButton = root.findViewById(R.id.img_ai_follow_return);
        confirmButton = root.findViewById(R.id.btn_ai_follow_confirm_ok);
        // The tip strings must be loaded before applyReturnInfo runs at the end of this method,
        // because it formats tipFormat.
        tipFormat = root.getContext().getString(R.string.x8_ai_fly_return_home_tip);
        secondTip = root.getContext().getString(R.string.x8_ai_fly_return_home_tip2);
        titleText = root.findViewById(R.id.tv_ai_follow_confirm_title1);
        heightText = root.findViewById(R.id.tv_limit_height);
        minusButton = root.findViewById(R.id.rl_minus);
        plusButton = root.findViewById(R.id.rl_plus);
        heightBar = root.findViewById(R.id.sb_value);
        heightBar.setMax(maxProgress);
        // Looked up before the remote state is applied below, which may set its bitmap.
        flagImage = root.findViewById(R.id.img_ai_return_flag);

        // With no remote state yet, the title and picture stay as laid out until applyReturnInfo
        // is called again.
        AutoFcSportState droneInfo = DroneManager.getInstance().getAircraft().getRemoteState();
        if (droneInfo != null) {
            applyReturnInfo(droneInfo);
        }
    }

    public ReturnHomeView(Activity context, View parent) {
        rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_return_layout, (ViewGroup) parent, true);
        // Must be set before bindViews calls setMax: 1200 - 300 = 900 tenths, a range of 30.0 to
        // 120.0.
        maxProgress = (int) (maxHeight - minHeight);
        bindViews(rootView);
        bindListeners();
    }

    public void refreshFromDrone() {
        // The stored return height is scaled into tenths: 50 becomes 500, which lands at progress
        // 200.
        setHeightProgress((int) (DroneManager.getInstance().getAircraft().getReturnHeight() * scale));

        // service is assigned by setCallbacks just before it calls this method; the listener
        // ignores every result.
        service.addHeartbeatListener(new ResultCallback2<AckFloatValue>() {
            @Override
            public void onResult(CmdResult cmdResult, AckFloatValue ackFloatValue) {
            }
        });
    }

    public void bindListeners() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        heightBar.setOnSeekBarChangeListener(this);
    }

    private int maxProgress = 0;
    private int minProgress = 0;
    private float minHeight = 10 * 30f;
    private float maxHeight = 10 * 120f;

    public void sendHeight() {
        // Converts progress back to a height: progress 200 gives (200 + 300) / 10 = 50.0. The
        // value is final so the callback stores exactly what was sent.
        final float height = ((heightBar.getProgress() + minHeight)) / scale;
        service.setReturnHeight(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                // Only a success updates the local return height; otherwise the bar is reset from
                // the unchanged stored value, which undoes the user's move.
                if (cmdResult.getSuccess()) {
                    DroneManager.getInstance().getAircraft().setReturnHeight(height);
                } else {
                    setHeightProgress((int) (DroneManager.getInstance().getAircraft().getReturnHeight() * scale));
                }
            }
        }, height);
    }
    /**
     * Takes a height in tenths, not a progress value. setProgress fires onProgressChanged, and
     * that label is then overwritten here with i / 10.
     */
    public void setHeightProgress(int i) {
        int progress = (int) (i - this.minHeight);
        heightBar.setProgress(progress);

        float height = i * 1.0F / scale;
        String heightString = this.secondTip + DistanceFormatter.format(height, 1, true);
        heightText.setText(heightString);
    }

    public void showHeightText(float progress) {
        // Progress 200 is shown as (200 + 300) / 10 = 50.0, after the second tip text.
        float height2 = progress + minHeight;
        String tip2 = this.secondTip + DistanceFormatter.format(height2 / scale, 1, true);
        heightText.setText(tip2);
    }

    /**
     * Slider heights are held in tenths; dividing by this gives the aircraft's units.
     */
    private int scale = 10;

    public void onConfirm() {
        controller.requestRoute();
    }

    /**
     * The height written into the title by applyReturnInfo.
     */
    float currentHeight = 0;
    /**
     * The drawable currently on screen, kept so an unchanged picture is not decoded again.
     */
    int shownFlagRes = 0;

    public void setCallbacks(MidaRoPanel controller, ControlCommands service) {
        this.controller = controller;
        this.service = service;
        // Loads the slider from the aircraft right away, which needs service to be assigned first.
        refreshFromDrone();
    }

    int flagRes = 0;

    public void applyReturnInfo(AutoFcSportState droneInfo) {
        float height = droneInfo.getHeight();
        float distance = droneInfo.getHomeDistance();
        // Within 10 of home, a height of 3 or less is shown as 3 with the first picture, and a
        // higher one as itself. Farther away, the title shows the stored return height unless the
        // aircraft is already above it. Example: at 50 from home, flying at 20 with a return
        // height of 40, the title shows 40 with the third picture.
        if (distance <= 10) {
            if (height <= 3) {
                currentHeight = 3;
                flagRes = R.drawable.x8_img_ai_return_1;
            } else {
                currentHeight = height;
                flagRes = R.drawable.x8_img_ai_return_2;
            }
        } else {
            if (height <= DroneManager.getInstance().getAircraft().getReturnHeight()) {
                currentHeight = DroneManager.getInstance().getAircraft().getReturnHeight();
                flagRes = R.drawable.x8_img_ai_return_3;
            } else {
                currentHeight = height;
                flagRes = R.drawable.x8_img_ai_return_4;
            }
        }

        String tip1 = String.format(tipFormat, DistanceFormatter.format(currentHeight, 1, true));

        titleText.setText(tip1);
        // The bitmap is fetched only when the chosen picture differs from the one already shown.
        if (flagRes != 0 && flagRes != shownFlagRes) {
            shownFlagRes = flagRes;
            flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), shownFlagRes));
        }
    }

    private String tipFormat;
    private String secondTip;
    private MidaRoPanel controller;
    private ControlCommands service;
    private ImageView flagImage;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            // Back asks the panel controller to reset and sends nothing.
            controller.resetConfirmView();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            onConfirm();
        } else if (id == R.id.rl_minus) {
            // Each step is scale progress units, one whole height unit, and the new value is sent
            // at once. setProgress must come first because sendHeight reads the bar.
            if (heightBar.getProgress() != minProgress) {
                heightBar.setProgress(heightBar.getProgress() - scale * 1);
                sendHeight();
            }
        } else if (id == R.id.rl_plus) {
            if (heightBar.getProgress() != maxProgress) {
                heightBar.setProgress(heightBar.getProgress() + scale * 1);
                sendHeight();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes the label while dragging; the height is sent once, on release.
        showHeightText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        sendHeight();
    }
}
