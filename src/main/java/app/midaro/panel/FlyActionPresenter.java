/*
 * Shows confirmation dialogs for landing, return-home and take-off, and on a right-button press
 * sends the matching command through the activity's flight facade. Each dialog stays in its own
 * field until its dismiss listener clears it. updateInfo receives each sport-state update and
 * closes whichever dialog the drone's flight mode or air/ground state has made moot. The
 * left-button callbacks are empty.
 */
package app.midaro.panel;

import android.content.DialogInterface;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.AiReturnDialog;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;

import app.model3.AutoFcSportState;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.util.DistanceFormatter;

/**
 * Holds one dialog of each kind. Confirming sends the matching flight command through the
 * activity, so attach must run before any show call.
 */
public class FlyActionPresenter {
    private X8sMainActivity activity;

    /**
     * Each field is non-null from when its dialog is built until its dismiss listener runs.
     * updateInfo and onPanelVisibilityChanged use that null check to tell which dialogs are open.
     */
    private AiReturnDialog returnHomeDialog;
    private AiReturnDialog takeOffDialog;
    private AiReturnDialog landingDialog;

    public void toggleLanding() {
        // An open landing dialog is dismissed before the new one replaces it, so repeated calls
        // leave only one on screen.
        if (landingDialog != null) landingDialog.dismiss();
        landingDialog = new AiReturnDialog(activity,
                activity.getString(R.string.x8_ai_fly_land_title),
                activity.getString(R.string.x8_ai_fly_land_tip),
                false, R.drawable.x8_img_landing_flag,
                new DoubleButtonDialog.ButtonListener() {
                    @Override public void onLeftClick() {}
                    @Override public void onRightClick() { onLandingConfirmed(); }
                });
        landingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // The identity check stops the old dialog's dismiss callback from clearing the field.
            // That callback can arrive after the new dialog has been stored.
            @Override public void onDismiss(DialogInterface dialog) { if (landingDialog == dialog) landingDialog = null; }
        });
        landingDialog.setCanceledOnTouchOutside(false);
        landingDialog.show();
    }

    public void returnHome() {
        // Built with an empty message and a zero image id; its content is refreshed from each
        // sport state in updateInfo.
        returnHomeDialog = new AiReturnDialog(activity,
                activity.getString(R.string.x8_ai_fly_return_home_title),
                "",
                true, 0,
                new DoubleButtonDialog.ButtonListener() {
                    @Override public void onLeftClick() {}
                    @Override public void onRightClick() { onReturnHomeConfirmed(); }
                });
        returnHomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) { returnHomeDialog = null; }
        });
        returnHomeDialog.setCanceledOnTouchOutside(false);
        returnHomeDialog.show();
    }

    public void attach(X8sMainActivity activity) { this.activity = activity; }

    /**
     * A dialog stays open only while the flight mode is 1 and the drone is in the matching air or
     * ground state; any other mode closes it.
     */
    public void updateInfo(AutoFcSportState sportState) {
        if (returnHomeDialog != null) {
            returnHomeDialog.refreshContent(sportState);
            // Example: mode 1 in the air keeps return-home open, and mode 1 on the ground closes
            // it.
            if (DroneManager.getInstance().getFlightState().getFlightMode() != 1
                    || DroneManager.getInstance().getFlightState().isOnGround()) {
                // While a panorama is being taken this returns from the whole method, so the
                // take-off and landing checks below are also skipped for this update.
                if (DroneManager.getInstance().getCameraManager().isPanoramaTaking()) return;
                returnHomeDialog.dismiss();
            }
        }
        if (takeOffDialog != null) {
            // Take-off closes once the drone is in the air; unlike the other two, there is no
            // panorama exception.
            if (DroneManager.getInstance().getFlightState().getFlightMode() != 1
                    || DroneManager.getInstance().getFlightState().isInSky()) takeOffDialog.dismiss();
        }
        if (landingDialog != null) {
            if (DroneManager.getInstance().getFlightState().getFlightMode() != 1
                    || DroneManager.getInstance().getFlightState().isOnGround()) {
                if (DroneManager.getInstance().getCameraManager().isPanoramaTaking()) return;
                landingDialog.dismiss();
            }
        }
    }

    /**
     * Does nothing when passed true. MapButtonsPanel passes its visibility when it hides, so dialogs
     * close when the panel is hidden.
     */
    public void onPanelVisibilityChanged(boolean focusLoss) {
        if (focusLoss) return;
        // isShowing is checked as well as null because a field stays set until its dismiss
        // listener runs.
        if (returnHomeDialog != null && returnHomeDialog.isShowing()) returnHomeDialog.dismiss();
        if (takeOffDialog != null && takeOffDialog.isShowing()) takeOffDialog.dismiss();
        if (landingDialog != null && landingDialog.isShowing()) landingDialog.dismiss();
    }

    public void takeoff(boolean slowTakeoff) {
        // Slow take-off quotes 1.2 and normal take-off 4.0. DistanceFormatter formats the value
        // and String.format puts it into the tip.
        String height = slowTakeoff
                ? DistanceFormatter.format(1.2F, 1, false)
                : DistanceFormatter.format(4.0F, 1, false);
        takeOffDialog = new AiReturnDialog(activity,
                activity.getString(R.string.x8_ai_fly_take_off_title),
                String.format(activity.getString(R.string.x8_ai_fly_take_off_tip), height),
                false, R.drawable.x8_img_take_off_flag,
                new DoubleButtonDialog.ButtonListener() {
                    @Override public void onLeftClick() {}
                    @Override public void onRightClick() { onTakeOffConfirmed(); }
                });
        takeOffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) { takeOffDialog = null; }
        });
        takeOffDialog.setCanceledOnTouchOutside(false);
        takeOffDialog.show();
    }

    /**
     * The command is sent without inspecting its result, because the callback body is empty; the
     * other two confirm methods follow the same pattern.
     */
    public void onLandingConfirmed() {
        activity.getFlightFacade().sendFormat96(new ResultCallback2() {
            @Override public void onResult(CmdResult cmdResult, Object object) {}
        });
    }

    public void onReturnHomeConfirmed() {
        activity.getFlightFacade().sendModeE(new ResultCallback2() {
            @Override public void onResult(CmdResult cmdResult, Object object) {}
        });
    }

    public void onTakeOffConfirmed() {
        activity.getFlightFacade().sendModeD(new ResultCallback2() {
            @Override public void onResult(CmdResult cmdResult, Object object) {}
        });
    }
}
