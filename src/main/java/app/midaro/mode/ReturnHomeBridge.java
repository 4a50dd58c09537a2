/*
 * Wraps a ReturnHomeView built in attach. bindData hands it the panel and the control-command
 * object, and setEvent feeds each AutoFcSportState to the view's return-info update; both need
 * attach to have run first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.ReturnHomeView;

import app.midaro.mission.ControlCommands;
import app.midaro.panel.MidaRoPanel;
import app.model3.AutoFcSportState;

public class ReturnHomeBridge extends ViewBridge {

    private ReturnHomeView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new ReturnHomeView(activity, view);
    }

    public void setFlags(boolean flag, boolean b) {
    }

    public void bindData(MidaRoPanel panel, ControlCommands videoController) {
        confirmView.setCallbacks(panel, videoController);
    }

    public void setEvent(AutoFcSportState fcSportState) {
        confirmView.applyReturnInfo(fcSportState);
    }
}
