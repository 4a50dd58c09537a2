/*
 * Shows the tripod run-time overlay and ends it either when the user confirms an exit or when it
 * stops being visible. showView inflates the layout into rootView, wires the back and flag buttons
 * and calls listener.onFirstAction, so setListener must come first. The back button opens a
 * confirm dialog whose right button calls controller.queryDelay(0, ...), so setController must
 * also come first. Only a successful result resets the AI mode, hides the panel and reports
 * onFlagSet(true). Losing visibility while active runs finishPanel, which reports false. Both
 * paths report onSecondAction through hidePanel.
 */
package app.ai.flight;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.flow.ActionFlagCallback;
import app.flow.ToggleableView;
import app.map2.MapInitializer;

public class TripodPanel extends ToggleableView implements View.OnClickListener {
    private Activity activity;
    private ImageView backButton;
    private View flagView;
    private ActionFlagCallback listener;
    /**
     * Set by showView and cleared by hideView; while it is false, visibility changes are ignored.
     */
    protected boolean active;
    protected int stage = MapInitializer.cacheMode;
    private DoubleButtonDialog exitDialog;
    private ControlCommands controller;
    private TextView tipText;

    public TripodPanel(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
    }

    /**
     * Only success ends the run; after a failure the overlay stays open.
     */
    private void onRetryResult(CmdResult result, Object o) {
        if (result.getSuccess()) {
            onConfirmed();
        }
    }

    /**
     * Shared by both end paths: the panel is hidden before onSecondAction is reported.
     */
    private void hidePanel() {
        hideView();
        if (listener != null) {
            listener.onSecondAction();
        }
    }

    public void setController(ControlCommands controller) {
        this.controller = controller;
    }

    /**
     * Reports true to onFlagSet. finishPanel follows the same steps but reports false.
     */
    private void onCancelConfirmed() {
        DroneManager.getInstance().getAiStatus().resetAiMode();
        hidePanel();
        if (listener != null) {
            listener.onFlagSet(true);
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void showView() {
        active = true;
        // With attachToRoot true, the returned view is rootView, so the lookups search the whole
        // root.
        overlayView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_tripod_excute_layout, (ViewGroup) rootView, true);
        backButton = overlayView.findViewById(R.id.img_ai_follow_back);
        flagView = overlayView.findViewById(R.id.rl_flag_small);
        tipText = overlayView.findViewById(R.id.tv_task_tip);
        // Not null-checked, unlike the other listener calls.
        listener.onFirstAction();
        backButton.setOnClickListener(this);
        flagView.setOnClickListener(this);
        super.showView();
    }

    @Override
    public void hideView() {
        active = false;
        super.hideView();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only a hide event matters here; showing again does nothing.
        if (active && !visible) {
            finishPanel();
        }
    }

    @Override
    public void bindView(View rootView) {
    }

    public void finishPanel() {
        DroneManager.getInstance().getAiStatus().resetAiMode();
        hidePanel();
        if (listener != null) {
            listener.onFlagSet(false);
        }
    }

    public void showExitDialog() {
        String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String msg = rootView.getContext().getString(R.string.x8_ai_tripod_exite_tip);

        // A new dialog is built on each press of back. The left button takes no action.
        exitDialog = new DoubleButtonDialog(rootView.getContext(), title, msg, new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                requestExit();
            }
        });
        exitDialog.show();
    }

    void requestExit() {
        // Uses controller without a check, so setController must have been called.
        controller.queryDelay(0, (result, status) -> onRetryResult(result, status));
    }

    public void onConfirmed() {
        onCancelConfirmed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_ai_follow_back:
                showExitDialog();
                break;
            case R.id.rl_flag_small:
                // The flag button toggles the task tip text between visible and gone.
                if (tipText.getVisibility() == View.VISIBLE) {
                    tipText.setVisibility(View.GONE);
                } else {
                    tipText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void setListener(ActionFlagCallback listener) {
        this.listener = listener;
    }
}
