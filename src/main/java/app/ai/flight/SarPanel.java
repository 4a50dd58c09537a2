/*
 * Runs the Sar task overlay: showView inflates the execute layout, tells the listener the task
 * started, and picks a camera seek bar or a map-type switch by which view is large. While shown,
 * becoming visible writes the drone position and time, and going invisible cancels the task. Each
 * ending, whether dialog confirm, cancel or pause, stops the aircraft control, hides the overlay,
 * fires onStateC, then onStateA, with success only on the confirm path.
 */
package app.ai.flight;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.callback.CheckTipDialog;
import app.flow.StateCallback;
import app.flow.ToggleableView;
import app.map2.MapInitializer;
import app.util.CalendarUtil;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8AiTipWithCloseView;
import com.briritor.app.x8s21.widget.X8VerticalSeekBarValueLayout;

import x8.control.base.DroneState;
import x8.control.base.OptionKeys;

public class SarPanel extends ToggleableView implements View.OnClickListener, DoubleButtonDialog.ButtonListener {
    private X8sMainActivity activity;
    /**
     * True from showView until hideView; visibility changes, pause and setMapSwitchMode act only
     * while it is set.
     */
    protected boolean panelOpen;
    protected int cacheMode = MapInitializer.cacheMode;
    private X8AiTipWithCloseView tipView;
    private DoubleButtonDialog exitDialog;
    private ImageView followBackButton;
    private ImageView mapSwitch;
    private ImageView screenShotButton;
    private TextView timeText;
    private TextView latLngText;
    private X8VerticalSeekBarValueLayout seekBar;
    private ControlCommands model;
    private StateCallback listener;
    private View flagSmall;private  TextView taskTip;
    public SarPanel(X8sMainActivity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }

    /**
     * Hides the overlay and tells the listener the task stopped; callers report the outcome
     * separately afterwards.
     */
    private void stopSarTask() {
        hideView();
        if (listener != null) {
            listener.onStateC();
        }
    }

    /**
     * Aircraft control is stopped before the overlay hides, then the listener gets onStateC and
     * after it onStateA(success).
     */
    private void finishSar(boolean success) {
        DroneManager.getInstance().getAircraftControl().stop();
        stopSarTask();
        if (listener != null) {
            listener.onStateA(success);
        }
    }

    @Override
    public void hideView() {
        panelOpen = false;
        super.hideView();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Acts only while shown. Going invisible cancels the task, which also stops the aircraft
        // control. Becoming visible writes the drone's latitude and longitude and the current time in
        // the yyyyMMdd HH:mm:ss pattern.
        if (panelOpen) {
            if (!visible) {
                cancelSar();
            }
            if (visible && timeText != null) {
                // Written as latitude,longitude in Java's default number text, so 22.5 and 113.25
                // show as 22.5,113.25.
                double[] point = {DroneManager.getInstance().getAircraftState().getLatitude(), DroneManager.getInstance().getAircraftState().getLongitude()};
                if (point != null) {
                    latLngText.setText(point[0] + "," + point[1]);
                    timeText.setText(CalendarUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss"));
                }
            }
        }
    }

    @Override
    public void showView() {
        panelOpen = true;
        // Inflated into the root view each time the overlay shows.
        overlayView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_sar_excute_layout, (ViewGroup) rootView, true);
        latLngText = overlayView.findViewById(R.id.tv_latlng);
        timeText = overlayView.findViewById(R.id.tv_time);
        tipView = overlayView.findViewById(R.id.v_sar_content_tip);
        tipView.setTipText(rootView.getContext().getString(R.string.x8_ai_fly_sar_content_tip));
        followBackButton = overlayView.findViewById(R.id.img_ai_follow_back);
        mapSwitch = overlayView.findViewById(R.id.img_ai_map_switch);
        screenShotButton = overlayView.findViewById(R.id.img_ai_screen_shot);
        seekBar = overlayView.findViewById(R.id.sb_switch_camera_focus);
        flagSmall = overlayView.findViewById(R.id.rl_flag_small);
        taskTip = overlayView.findViewById(R.id.tv_task_tip);
        flagSmall.setOnClickListener(this);
        // listener is called without a null check, so setListener must come before showView.
        listener.onStateB();
        followBackButton.setOnClickListener(this);
        mapSwitch.setOnClickListener(this);
        screenShotButton.setOnClickListener(this);
        // With the video as the large view the seek bar shows; otherwise the map switch button.
        if (activity.getMapVideoController().isFullscreen()) {
            seekBar.setVisibility(View.VISIBLE);
            mapSwitch.setVisibility(View.GONE);
        } else {
            mapSwitch.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
        }
        // The range comes from the activity's command sender whichever control is visible.
        seekBar.setMinMax(activity.getCommandSender());
        super.showView();
    }

    /**
     * Does nothing before showView, while seekBar is still null.
     */
    public void setSeekBarEnabled(boolean enabled) {
        if (seekBar != null) {
            seekBar.stepProgress(enabled);
        }
    }

    @Override
    public void onLeftClick() {
    }

    /**
     * Confirm button of the exit dialog ends the task as a success.
     */
    @Override
    public void onRightClick() {
        completeSar();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_ai_follow_back) {
            showExitDialog();
        } else if (id == R.id.img_ai_map_switch) {
            // Toggles between the two map types, storing the choice in DroneState and applying it
            // to the map view.
            if (DroneState.getInstance().getIndex() == OptionKeys.mapMode) {
                DroneState.getInstance().setIndex(OptionKeys.defaultMapMode);
                activity.getMapVideoController().getMapView().setMapType(OptionKeys.defaultMapMode);
            } else {
                DroneState.getInstance().setIndex(OptionKeys.mapMode);
                activity.getMapVideoController().getMapView().setMapType(OptionKeys.mapMode);
            }
        } else if (id == R.id.img_ai_screen_shot) {
            // The static flag keeps a second check dialog from opening over one already shown.
            if (CheckTipDialog.isShowing) {
                return;
            }
            CheckTipDialog checkTipDialog = new CheckTipDialog();
            checkTipDialog.show(activity);
        } else if (id == R.id.rl_flag_small) {
            if (taskTip.getVisibility() == View.VISIBLE) {
                taskTip.setVisibility(View.GONE);
            } else {
                taskTip.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setModel(ControlCommands model) {
        this.model = model;
    }

    public void setListener(StateCallback listener) {
        this.listener = listener;
    }

    /**
     * Same steps as finishSar(false): aircraft control stopped, overlay hidden, onStateC, then
     * onStateA(false).
     */
    public void cancelSar() {
        DroneManager.getInstance().getAircraftControl().stop();
        stopSarTask();
        if (listener != null) {
            listener.onStateA(false);
        }
    }

    public void completeSar() {
        finishSar(true);
    }

    /**
     * A new dialog is built on each call.
     */
    public void showExitDialog() {
        String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String content = rootView.getContext().getString(R.string.x8_ai_fly_sar_exite_tip);
        exitDialog = new DoubleButtonDialog(rootView.getContext(), title, content, this);
        exitDialog.show();
    }

    /**
     * Follows showView's rule: false gives the seek bar as with a large video view, true gives the
     * map switch; nothing changes before inflation or after hideView.
     */
    public void setMapSwitchMode(boolean followMode) {
        if (overlayView == null) {
            return;
        }
        if (panelOpen) {
            if (!followMode) {
                seekBar.setVisibility(View.VISIBLE);
                mapSwitch.setVisibility(View.GONE);
            } else {
                mapSwitch.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bindView(View rootView) {
    }

    @Override
    public void onPause() {
        // Pausing ends an open task as failed and stops the aircraft control.
        if (panelOpen) {
            // The listener gets onStateC from stopSarTask before onStateA(false).
            finishSar(false);
        }
    }
}
