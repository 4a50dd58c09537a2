/*
 * Runs the on-screen panel for SAR mode. showView binds the views, calls the EditListener's
 * onEditStart, and shows either the focus seek bar or the map switch depending on whether video is
 * the main view. updateModeVisibility repeats that choice later. While active, regaining window
 * focus refreshes the drone coordinates and time text, and losing focus ends the mode through
 * cancelSar. Every exit resets the current drone, hides the view, and calls onEditEnd and then
 * onEditModeChanged: false for cancelSar and onAttach, true for startSar.
 */
package ai.mission;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8AiTipWithCloseView;
import com.briritor.app.x8s.widget.X8VerticalSeekBarValueLayout;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.base2.EditListener;
import app.base2.SyncedOverlay;
import app.device.ScreenShotHelper;
import app.map2.MapInitializer;
import app.util.CalendarUtil;
import x8.control.base.OptionKeys;
import x8.control.base.DroneState;

public class SarPanel extends SyncedOverlay implements View.OnClickListener, ConfirmDialog.ConfirmDialogListener {
    private ControlCommands missionController;
    protected int panelOffset = MapInitializer.cacheMode;
    private X8sMainActivity activity;
    private ImageView followBackButton;
    private View flagSmall;
    private TextView taskTipText;
    private ConfirmDialog exitDialog;
    private TextView latLngText;
    private TextView timeText;
    private X8AiTipWithCloseView tipView;
    private ImageView mapSwitchButton;
    private ImageView screenShotButton;
    private X8VerticalSeekBarValueLayout focusSeekBar;

    private EditListener controller;

    public SarPanel(X8sMainActivity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }

    @Override
    public void initViews() {
    }

    /**
     * Hiding first clears active so later focus changes are ignored. onEditEnd then pairs with the
     * onEditStart call made in showView.
     */
    private void releaseController() {
        hideView();
        if (controller != null) controller.onEditEnd();
    }

    /**
     * Shared teardown whose flag is passed straight to onEditModeChanged. onAttach passes false
     * and startSar passes true.
     */
    private void finishWithResult(boolean result) {
        DroneManager.getInstance().getCurrent().reset();
        releaseController();
        if (controller != null) controller.onEditModeChanged(result);
    }

    /**
     * True only between showView and hideView. Focus and mode-visibility updates are ignored
     * outside that span.
     */
    protected boolean active;

    @Override
    public void hideView() {
        active = false;
        super.hideView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus hides the view, so any later call returns at once. On regaining focus, the
        // two location values are joined with a comma: for example 22.5 and 113.9 give
        // "22.5,113.9". The time follows the pattern of date digits and then 24-hour time. The
        // text stays as it was when the location is null.
        if (active) {
            if (!hasFocus) { // Lost focus
                cancelSar();
            }
            if (hasFocus && timeText != null) {
                double[] location = activity.getMainController().getMapController().getDroneLocation();
                if (location != null) {
                    latLngText.setText(location[0] + "," + location[1]);
                    String time = CalendarUtil.formatDate(System.currentTimeMillis(),
                            "yyyyMMdd HH:mm:ss");
                    timeText.setText(time);
                }
            }
        }
    }

    @Override
    public void showView() {
        active = true;
        // With attachToRoot true, the returned view is rootView itself, so contentView lookups
        // search the whole root tree.
        View contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8_ai_sar_excute_layout, (ViewGroup) rootView, true);
        this.contentView = contentView;
        latLngText = contentView.findViewById(R.id.tv_latlng);
        timeText = contentView.findViewById(R.id.tv_time);
        tipView = contentView.findViewById(R.id.v_sar_content_tip);
        tipView.setTipText(rootView.getContext().getString(R.string.x8_ai_fly_sar_content_tip));
        followBackButton = contentView.findViewById(R.id.img_ai_follow_back);
        mapSwitchButton = contentView.findViewById(R.id.img_ai_map_switch);
        screenShotButton = contentView.findViewById(R.id.img_ai_screen_shot);
        focusSeekBar = contentView.findViewById(R.id.sb_switch_focus);
        flagSmall = contentView.findViewById(R.id.rl_flag_small);
        taskTipText = contentView.findViewById(R.id.tv_task_tip);
        flagSmall.setOnClickListener(this);
        controller.onEditStart();
        followBackButton.setOnClickListener(this);
        mapSwitchButton.setOnClickListener(this);
        screenShotButton.setOnClickListener(this);
        // Exactly one of the focus seek bar and the map switch is visible: the seek bar when video
        // is main, the switch otherwise.
        if (activity.getMainController().isVideoMain()) {
            focusSeekBar.setVisibility(View.VISIBLE);
            mapSwitchButton.setVisibility(View.GONE);
        } else {
            mapSwitchButton.setVisibility(View.VISIBLE);
            focusSeekBar.setVisibility(View.GONE);
        }
        // The seek bar takes its bounds from the command sender, then refreshSeekBarRange updates
        // its maximum and current progress.
        focusSeekBar.setMinMax(activity.getCommandSender());
        refreshSeekBarRange();
        super.showView();
    }

    /**
     * Does nothing before showView, since focusSeekBar is still null then.
     */
    public void setFocusEnabled(boolean enabled) {
        if (focusSeekBar != null) {
            focusSeekBar.stepProgress(enabled);
        }
    }

    /**
     * Same steps as finishWithResult(false).
     */
    public void cancelSar() {
        DroneManager.getInstance().getCurrent().reset();
        releaseController();
        if (controller != null) controller.onEditModeChanged(false);
    }
    public void refreshSeekBarRange() {
        if (focusSeekBar != null) {
            focusSeekBar.updateMaxProgress(activity.getCommandSender());
            focusSeekBar.syncProgress(activity.getCommandSender());
        }
    }
    /**
     * Attaching ends the mode with a false result.
     */
    @Override
    public void onAttach() {
        finishWithResult(false);
    }

    /**
     * The field keeps the latest dialog. Confirming it leads to startSar.
     */
    public void showExitDialog() {
        String content1 = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String content2 = rootView.getContext().getString(R.string.x8_ai_fly_sar_exite_tip);
        exitDialog = new ConfirmDialog(rootView.getContext(), content1, content2, this);
        exitDialog.show();
    }

    /**
     * Ignored before the first showView, when contentView is null, and after hideView, when active
     * is false. Passing true shows the map switch and hides the seek bar.
     */
    public void updateModeVisibility(boolean showMapSwitch) {
        if (contentView == null) {
            return;
        }
        if (active) {
            if (!showMapSwitch) {
                focusSeekBar.setVisibility(View.VISIBLE);
                mapSwitchButton.setVisibility(View.GONE);
            } else {
                mapSwitchButton.setVisibility(View.VISIBLE);
                focusSeekBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            showExitDialog();
        } else if (id == R.id.img_ai_map_switch) {
            // If the index equals mapMode, both it and the map type switch to defaultMapMode. Any
            // other value switches both to mapMode, so state and map stay matched.
            if (DroneState.getInstance().getIndex() == OptionKeys.mapMode) {
                DroneState.getInstance().setIndex(OptionKeys.defaultMapMode);
                activity.getMainController().getMapController().setMapType(OptionKeys.defaultMapMode);
            } else {
                DroneState.getInstance().setIndex(OptionKeys.mapMode);
                activity.getMainController().getMapController().setMapType(OptionKeys.mapMode);
            }
        } else if (id == R.id.img_ai_screen_shot) {
            // The isTaking check keeps repeated taps from starting a second screenshot while one
            // is in progress.
            if (ScreenShotHelper.isTaking) return;
            new ScreenShotHelper().takeScreenShot(activity);
        } else if (id == R.id.rl_flag_small) {
            if (taskTipText.getVisibility() == View.VISIBLE) {
                taskTipText.setVisibility(View.GONE);
            } else {
                taskTipText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Confirming ends the mode at once with a true result, without waiting for a command.
     */
    @Override
    public void onConfirm() {
        startSar();
    }

    /**
     * Dismissing the exit dialog leaves SAR mode running.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void bindView(View rootView) {

    }

    public void setMissionController(ControlCommands controller) {
        this.missionController = controller;
    }

    public void setController(EditListener controller) {
        this.controller = controller;
    }

    /**
     * Ends the mode with a true result.
     */
    public void startSar() {
        finishWithResult(true);
    }
}
