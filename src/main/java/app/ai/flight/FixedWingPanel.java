/*
 * Shows the fixed-wing run-time overlay and ends the run either when the user confirms an exit or
 * when the panel stops being visible. showView inflates the layout into rootView, wires the back
 * and flag buttons and calls listener.onBegin, so setListener must come first. The back button
 * opens a confirm dialog. Its right button sends the code-80 command, and only a successful result
 * resets the AI mode, hides the panel and reports onFlagChanged(true). Losing visibility while
 * active takes finishPanel instead, which reports false. onVisibilityChanged picks the tip text
 * from the drone's RC info, and tipStage records whether a zero reading came first.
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
import com.briritor.app.x8s21.widget.X8AiTipWithCloseView;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.FlagCallback;
import app.flow.ToggleableView;
import app.map2.MapInitializer;
import app.model3.AckTwoInts;
import app.util.DistanceFormatter;

public class FixedWingPanel extends ToggleableView implements View.OnClickListener, DoubleButtonDialog.ButtonListener {

    private Activity activity;
    private ImageView backButton;
    private View flagView;
    private FlagCallback listener;
    /**
     * True from showView until hideView; onVisibilityChanged ignores events while it is false.
     */
    protected boolean active;
    protected int stage = MapInitializer.cacheMode;
    private DoubleButtonDialog exitDialog;
    private X8AiTipWithCloseView tipView;
    /**
     * Stays 0 until the RC info's first value reads 0, which sets it to 1. The next non-zero
     * reading moves it to 2.
     */
    int tipStage = 0;
    private ControlCommands controller;
    private TextView tipText;

    public FixedWingPanel(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
    }

    /**
     * Shared by both end paths: the view is hidden first, then onEnd is reported.
     */
    private void hidePanelInternal() {
        hideView();
        if (listener != null) {
            listener.onEnd();
        }
    }

    public void setController(ControlCommands controller) {
        this.controller = controller;
    }

    /**
     * Used by onPause and by a confirmed exit. It differs from finishPanel only in reporting true
     * to onFlagChanged.
     */
    private void onCancelConfirmed() {
        DroneManager.getInstance().getAiStatus().resetAiMode();
        hidePanelInternal();
        if (listener != null) {
            listener.onFlagChanged(true);
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void showView() {
        active = true;
        // With attachToRoot true, inflate returns rootView itself, so the lookups below search the
        // whole root view.
        overlayView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_fixedwing_excute_layout, (ViewGroup) rootView, true);
        tipView = overlayView.findViewById(R.id.v_content_tip);
        backButton = overlayView.findViewById(R.id.img_ai_follow_back);
        flagView = overlayView.findViewById(R.id.rl_flag_small);
        tipText = overlayView.findViewById(R.id.tv_task_tip);
        // There is no null check here, unlike the other listener calls, so a listener must be set
        // before showView.
        listener.onBegin();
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
        // Runs only while shown. The tip logic below is skipped once the hide branch runs.
        if (active) {
            if (!visible) {
                finishPanel();
                return;
            }
            AckTwoInts alten = DroneManager.getInstance().getAiStatus().getRcInfo();
            if (alten != null) {
                // Example: readings 0, 1, 1. The first sets tipStage 1 and shows tip1, formatted
                // with the distance 3 and the speed 5, unless the user closed the tip. The second
                // shows tip3 even if the tip was closed, and sets tipStage 2. The third shows tip3
                // only while the tip is open.
                if (alten.getFirstValue() == 0) {
                    tipStage = 1;
                    if (!tipView.isClosed()) {
                        String speedStr = DistanceFormatter.formatSpeed(5, 0, false);
                        String distanceStr = DistanceFormatter.formatDistance(3, 0, false);
                        String swap = overlayView.getContext().getString(R.string.x8_ai_fixedwing_speed_tip1);
                        swap = String.format(swap, distanceStr, speedStr);
                        tipView.setTipText(swap);
                        tipView.show();
                    }
                } else if (tipStage == 1) {
                    tipStage = 2;
                    String swap = overlayView.getContext().getString(R.string.x8_ai_fixedwing_speed_tip3);
                    tipView.setTipText(swap);
                    tipView.show();
                } else {
                    if (!tipView.isClosed()) {
                        String swap = overlayView.getContext().getString(R.string.x8_ai_fixedwing_speed_tip3);
                        tipView.setTipText(swap);
                        tipView.show();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // A pause counts as a confirmed cancel. It resets the AI mode and reports true without
        // sending any command to the drone.
        onCancelConfirmed();
    }

    public void finishPanel() {
        DroneManager.getInstance().getAiStatus().resetAiMode();
        hidePanelInternal();
        if (listener != null) {
            listener.onFlagChanged(false);
        }
    }

    public void showExitDialog() {
        String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String msg = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_tip);
        // A new dialog is built on every press of the back button.
        exitDialog = new DoubleButtonDialog(rootView.getContext(), title, msg, this);
        exitDialog.show();
    }

    /**
     * The left button takes no action here.
     */
    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {
        requestExit();
    }

    public void requestExit() {
        // The end of the AI mode (3/80), as the other run-time panels send it. The panel closes
        // only if the drone accepts it. On failure it stays open.
        FlightFacade.getInstance().sendCode80(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object status) {
                if (result.getSuccess()) {
                    onExitConfirmed();
                }
            }
        });
    }

    public void onExitConfirmed() {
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

    public void setListener(FlagCallback listener) {
        this.listener = listener;
    }

    @Override
    public void bindView(View rootView) {
    }
}
