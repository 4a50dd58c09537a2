/*
 * Wraps a SurroundExecuteConfirmPanel that init builds from the root view and a starting angle,
 * not through attach. bindData then gives it the action callback, flight facade and surround
 * panel, and needs init first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import app.ai.ui.SurroundExecuteConfirmPanel;

import app.ai.flight.AiSurroundPanel;
import app.midaro.mission.FlightFacade;
import app.flow.TripleActionCallback;

public class SurroundSettingBridge extends ViewBridge {
    private SurroundExecuteConfirmPanel settingView;

    public void init(Activity activity, View view, float initialAngle) {
        settingView = new SurroundExecuteConfirmPanel(activity, view, initialAngle);
    }

    public void bindData(TripleActionCallback callback, FlightFacade model, AiSurroundPanel controller) {
        settingView.setControllers(callback, model, controller);
    }
}
