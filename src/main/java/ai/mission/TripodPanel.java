/*
 * Shows the tripod-mode overlay in the root view and ends the mode either after user confirmation
 * or on loss of window focus. showView inflates the layout, marks the panel active and notifies
 * the HintListener. The back button opens a ConfirmDialog; confirming sends queryDelay(0), and
 * only a successful result clears the AI mode and reports success. Losing focus while active
 * clears the AI mode at once and reports failure. Both exits call dismissPanel before
 * onHintChanged, so the listener hears onHideHint first.
 */
package ai.mission;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.base2.HintListener;
import app.base2.SyncedOverlay;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.map2.MapInitializer;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;

/**
 * TripodPanel 在根视图上显示/隐藏三脚架模式的执行界面。
 */
public class TripodPanel extends SyncedOverlay implements View.OnClickListener, ConfirmDialog.ConfirmDialogListener {
    private HintListener callback;

    private Activity activity;
    private ConfirmDialog exitDialog;
    /**
     * True only between showView and hideView. This limits the focus-loss cancel to once, because
     * cancelTripod reaches hideView through dismissPanel.
     */
    protected boolean active;
    protected int mode = MapInitializer.cacheMode;
    private ImageView followBackButton;
    private View flagSmall;
    private TextView taskTipText;
    private ControlCommands controlCommands;

    public TripodPanel(Activity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }

    @Override
    public void initViews() {
    }

    /**
     * hideView runs first, so active is already false when the listener reacts.
     */
    private void dismissPanel() {
        hideView();
        if (callback != null) {
            callback.onHideHint();
        }
    }

    private void completeTripod() {
        DroneManager.getInstance().getFlightState().clearAiMode();
        dismissPanel();
        if (callback != null) {
            callback.onHintChanged(true);
        }
    }

    @Override
    public void hideView() {
        active = false;
        super.hideView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (active && !hasFocus) {
            cancelTripod();
        }
    }

    /**
     * Cancelling the dialog leaves the tripod mode running and the panel shown.
     */
    @Override
    public void onDialogCancel() {
    }

    @Override
    public void onDialogConfirm() {
        // ConfirmDialog 确认
        requestStopTripod();
    }

    @Override
    public void bindView(View rootView) {
    }

    @Override
    public void showView() {
        active = true;
        // With attachToRoot true, inflate returns the root view itself, so the lookups below
        // search the whole root, not just the new layout.
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8_ai_tripod_excute_layout, (ViewGroup) rootView, true);
        followBackButton = (ImageView) contentView.findViewById(R.id.img_ai_follow_back);
        flagSmall = contentView.findViewById(R.id.rl_flag_small);
        taskTipText = (TextView) contentView.findViewById(R.id.tv_task_tip);
        // Called without a null check, so setCallback must precede showView.
        callback.onShowHint();
        followBackButton.setOnClickListener(this);
        flagSmall.setOnClickListener(this);
        super.showView();
    }

    public void cancelTripod() {
        DroneManager.getInstance().getFlightState().clearAiMode();
        dismissPanel();
        if (callback != null) {
            callback.onHintChanged(false);
        }
    }

    public void showExitDialog() {
        String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String message = rootView.getContext().getString(R.string.x8_ai_tripod_exite_tip);
        exitDialog = new ConfirmDialog(rootView.getContext(), title, message, this);
        exitDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {

            showExitDialog();

        } else if (id == R.id.rl_flag_small) {
            // Only VISIBLE counts as shown; INVISIBLE or GONE both switch the tip to VISIBLE.
            if (taskTipText.getVisibility() == View.VISIBLE) {
                taskTipText.setVisibility(View.GONE);

            } else {
                taskTipText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setControlCommands(ControlCommands controlCommands) {
        this.controlCommands = controlCommands;
    }

    public void setCallback(HintListener callback) {
        this.callback = callback;
    }

    /**
     * controlCommands must be set before the dialog is confirmed. A failed result leaves the panel
     * open and the mode unchanged, with no feedback.
     */
    public void requestStopTripod() {
        controlCommands.queryDelay(0, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object extra) {
                if (result.getSuccess()) {
                    onStopSuccess();
                }
            }
        });
    }

    public void onStopSuccess() {
        completeTripod();
    }

}
