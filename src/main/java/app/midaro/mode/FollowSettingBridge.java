/*
 * Wraps a PointToPointExecuteConfirmView built in attach. bindData gives it the action callback
 * and flight facade, and setPoint binds one FollowState to it; both need attach first, since the
 * view field starts null.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.PointToPointExecuteConfirmView;

import app.midaro.mission.FlightFacade;
import app.flow.TripleActionCallback;

import follow.FollowState;

public class FollowSettingBridge extends ViewBridge {
    private PointToPointExecuteConfirmView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new PointToPointExecuteConfirmView(activity, view);
    }

    public void bindData(TripleActionCallback callback, FlightFacade model) {
        confirmView.setCallbacks(callback, model);
    }

    public void setPoint(FollowState item) {
        confirmView.bindPoint(item);
    }
}
