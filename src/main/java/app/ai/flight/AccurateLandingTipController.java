/*
 * Shows or hides the accurate-landing tip on a closable tip view, choosing between two messages
 * from the drone's AI landing flag. updateTip holds all the logic, and setConnected passes the
 * link state into it, so a lost link hides the tip.
 */
package app.ai.flight;

import android.view.View;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8AiTipWithCloseView;

import app.aircraft.DroneManager;
import app.model3.AckFlagsWithTimeout;

/**
 * 精准降落提示控制器。
 */
public class AccurateLandingTipController {

    private View rootView;
    private X8AiTipWithCloseView tipView;

    public AccurateLandingTipController(View view) {
        this.rootView = view;
        // The tip view is looked up only once, here, so the root view passed in must already
        // contain it.
        this.tipView = (X8AiTipWithCloseView) rootView.findViewById(R.id.x8h_accurateLanding_tip_close_view);
    }

    /**
     * 更新精准降落提示的显示状态。
     * @param enabled 是否显示提示
     */
    public void updateTip(boolean enabled) {
        // Hiding also clears the closed flag, so a tip the user dismissed can show again once the
        // tip is re-enabled.
        if (!enabled) {
            this.tipView.setVisibility(View.GONE);
            this.tipView.setClose(false);
            return;
        }
        // Stale acknowledgement data is handled like the disabled case: the tip is hidden and its
        // closed flag is reset.
        if (AckFlagsWithTimeout.isStale()) {
            this.tipView.setVisibility(View.GONE);
            this.tipView.setClose(false);
        } else if (!this.tipView.isClosed()) {
            // 根据当前状态选择提示文字
            if (DroneManager.getInstance().getAiSettings().isLandingFlag()) {
                this.tipView.setTipText(rootView.getContext()
                        .getString(R.string.x8_accurate_check_obj1));
            } else {
                this.tipView.setTipText(rootView.getContext()
                        .getString(R.string.x8_accurate_check_obj0));
            }
            // This line runs only while the tip is not closed. A tip the user closed keeps its
            // current state until a disabled or stale update resets it.
            this.tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The drone link came up or went down: the tip follows it.
     */
    public void setConnected(boolean connected) {
        updateTip(connected);
    }
}
