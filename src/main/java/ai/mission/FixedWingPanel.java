/*
 * Runs the on-screen panel for an active fixed-wing AI flight mode: showView inflates the layout,
 * wires the back and flag buttons and tells the CaptureListener that capture started, while
 * window-focus changes drive speed tips from the drone's AI status. Leaving the mode goes back
 * button → ConfirmDialog → onConfirm → mission status query → stopAndAccept, and a lost window
 * focus cancels through cancelAndNotify. Both exit paths clear the AI mode, hide the panel, stop
 * capture and report the outcome through onModeChanged. setController and setMission must be
 * called before showView and before the dialog is confirmed.
 */
package ai.mission;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.ConfirmDialog.ConfirmDialogListener;
import com.briritor.app.x8s.widget.X8AiTipWithCloseView;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.base2.CaptureListener;
import app.base2.SyncedOverlay;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.map2.MapInitializer;
import app.model3.AckTwoInts;
import app.units.DistanceFormatter;

public class FixedWingPanel extends SyncedOverlay implements View.OnClickListener, ConfirmDialogListener {
    protected int mode = MapInitializer.cacheMode;
    /**
     * Tracks the speed tips: 0 before any status check, 1 once the status reported a first value
     * of 0, and 2 after the next nonzero status that follows.
     */
    int speedStage = 0;
    /**
     * Set in showView and cleared in hideView, so focus changes are ignored while the panel is
     * hidden.
     */
    protected boolean active;
    private Activity activity;
    private ImageView backButton;
    private View flagSmall;
    private TextView taskTip;
    private CaptureListener controller;
    private X8AiTipWithCloseView tipView;
    private ConfirmDialog exitDialog;
    private ControlCommands mission;

    public FixedWingPanel(Activity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }

    @Override
    public void bindView(View rootView) {

    }

    @Override
    public void initViews() {
    }

    /**
     * Hides the panel first, which clears active, so later focus events stop acting before capture
     * is stopped.
     */
    private void releaseController() {
        hideView();
        if (controller != null) {
            controller.onCaptureStop();
        }
    }

    /**
     * Exit path that reports true to onModeChanged; cancelAndNotify does the same steps but
     * reports false.
     */
    private void stopAndAccept() {
        DroneManager.getInstance().getAiManager().clearAiMode();
        releaseController();
        if (controller != null) {
            controller.onModeChanged(true);
        }
    }

    @Override
    public void hideView() {
        active = false;
        super.hideView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!active) {
            return;
        }
        // Losing focus cancels the mode and skips the status check below.
        if (!hasWindowFocus) {
            cancelAndNotify();
            return;
        }
        // Example: status values 0, then 1, then 1 give stage 1 with the speed tip (unless
        // closed), then stage 2 with tip3 shown even if the user had closed the tip, then tip3
        // only while the tip is still open.
        AckTwoInts ack = DroneManager.getInstance().getAiManager().getAiStatus();
        if (ack != null) {
            if (ack.getFirstValue() == 0) {
                speedStage = 1;
                if (!tipView.isClosed()) {
                    // Arguments are speed then distance, in the order the tip1 format string takes
                    // them.
                    String distance = DistanceFormatter.formatDistance(5f, 0, false);
                    String speed = DistanceFormatter.formatSpeed(3f, 0, false);
                    String text = String.format(contentView.getContext().getString(R.string.x8_ai_fixedwing_speed_tip1), speed, distance);
                    tipView.setTipText(text);
                    tipView.show();
                }
            } else if (speedStage == 1) {
                speedStage = 2;
                String text = contentView.getContext().getString(R.string.x8_ai_fixedwing_speed_tip3);
                tipView.setTipText(text);
                tipView.show();
            } else {
                if (!tipView.isClosed()) {
                    String text = contentView.getContext().getString(R.string.x8_ai_fixedwing_speed_tip3);
                    tipView.setTipText(text);
                    tipView.show();
                }
            }
        }
    }

    @Override
    public void showView() {
        active = true;
        // With attachToRoot true, inflate returns rootView itself, so contentView is the root and
        // the lookups below search the whole root.
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8_ai_fixedwing_excute_layout, (ViewGroup) rootView, true);
        tipView = (X8AiTipWithCloseView) contentView.findViewById(R.id.v_content_tip);
        backButton = (ImageView) contentView.findViewById(R.id.img_ai_follow_back);
        flagSmall = contentView.findViewById(R.id.rl_flag_small);
        taskTip = (TextView) contentView.findViewById(R.id.tv_task_tip);
        // controller is used without a null check here, unlike the exit paths.
        controller.onCaptureStart();
        backButton.setOnClickListener(this);
        flagSmall.setOnClickListener(this);
        super.showView();
    }

    public void cancelAndNotify() {
        DroneManager.getInstance().getAiManager().clearAiMode();
        releaseController();
        if (controller != null) {
            controller.onModeChanged(false);
        }
    }

    public void showExitDialog() {
        String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String message = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_tip);
        // A new dialog is built on each back press rather than reused.
        exitDialog = new ConfirmDialog(rootView.getContext(), title, message, this);
        exitDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            showExitDialog();
        } else if (id == R.id.rl_flag_small) {
            if (taskTip.getVisibility() == View.VISIBLE) {
                taskTip.setVisibility(View.GONE);
            } else {
                taskTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach() {
        stopAndAccept();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        confirmExit();
    }

    public void confirmExit() {
        // The exit only happens on a successful status reply; on failure the panel stays up and
        // the mode stays active.
        mission.queryStatus(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.getSuccess()) {
                    onExitConfirmed();
                }
            }
        });
    }

    public void onExitConfirmed() {
        stopAndAccept();
    }

    public void setController(CaptureListener controller) {
        this.controller = controller;
    }

    public void setMission(ControlCommands mission) {
        this.mission = mission;
    }
}
