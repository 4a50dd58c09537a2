/*
 * Shows or hides the accurate-landing tip and picks its text. A false visible flag or stale
 * acknowledgement flags hide it. Otherwise it appears, unless the user closed it, with one of two
 * messages chosen by whether the AI state reports a detected object.
 */
package ai.mission;

import android.view.View;

import app.aircraft.DroneManager;
import app.model3.AckFlagsWithTimeout;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.X8AiTipWithCloseView;

public class AiTipController {
    private X8AiTipWithCloseView tipView;
    private View view;

    public AiTipController(View view) {
        this.view = view;
        this.tipView = view.findViewById(R.id.x8h_accurateLanding_tip_close_view);
    }

    public void updateTipVisibility(boolean visible) {
        // 未展示状态直接隐藏
        if (!visible) {
            tipView.setVisibility(View.GONE);
            // Clearing the closed flag whenever the tip is hidden lets it show again on the next
            // visible update.
            tipView.setClose(false);
            return;
        }

        // 如果状态已过期
        if (AckFlagsWithTimeout.isStale()) {
            tipView.setVisibility(View.GONE);
            tipView.setClose(false);
            return;
        }

        // 仅在未关闭的情况下显示
        if (!tipView.isClosed()) {
            if (DroneManager.getInstance().getAiState().isObjectDetected()) {
                tipView.setTipText(view.getContext().getString(R.string.x8_accurate_check_obj1));
            } else {
                tipView.setTipText(view.getContext().getString(R.string.x8_accurate_check_obj0));
            }
            tipView.setVisibility(View.VISIBLE);
        }
    }
}
