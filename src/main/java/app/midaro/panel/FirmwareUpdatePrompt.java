/*
 * Shows a firmware update dialog once an update check finishes. startWatching registers a listener
 * with ServiceLocator and starts it, and the listener's completion callback calls
 * showUpdateDialog. That method does nothing unless the flight state reports tracking ready and
 * UpdateRegistry lists at least one update. It then builds either a forced or an optional dialog,
 * and both kinds share the single updateDialog field. stopWatching only calls setLevel(0) on the
 * same ServiceLocator instance.
 */
package app.midaro.panel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.update.X8UpdateDetailActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.kernel.store.shared.SPStoreManager;

import app.midaro.mission.ServiceLocator;

import app.playback.view.ToggleListener;

import app.aircraft.DroneManager;
import app.aircraft.FlightState;

import app.update.UpdateRegistry;

public class FirmwareUpdatePrompt {

    private DoubleButtonDialog updateDialog;
    private Activity activity;

    public FirmwareUpdatePrompt(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener must be passed to init before onStart, so that the completion callback can
     * reach showUpdateDialog.
     */
    public void startWatching() {
        ToggleListener listener = updateListener;
        ServiceLocator.getInstance().init(activity, listener);
        ServiceLocator.getInstance().onStart();
    }

    private ToggleListener updateListener = new ToggleListener() {
        @Override
        public void onToggle(boolean isShow, int length) {
        }

        // This is the only path from the update check to the dialog, and onToggle ignores
        // progress.
        @Override
        public void onToggleDone() {
            showUpdateDialog();
        }
    };

    /**
     * Can run again on every completed check; the showing-dialog guards keep a second dialog from
     * stacking on top of one already visible.
     */
    public void showUpdateDialog() {
        FlightState status = DroneManager.getInstance().getFlightState();
        if (!status.isTrackingReady()) return;

        if (UpdateRegistry.getUpdateList().size() > 0) {
            // The flag is written on every call that finds pending updates, whether or not a
            // dialog ends up shown.
            SPStoreManager.getInstance().saveInt("sp_key_update_check", 1);
            if (UpdateRegistry.isForceUpdate()) {
                // A fresh dialog replaces the field each time, so the click handlers always
                // dismiss the newest instance.
                if (updateDialog == null || !updateDialog.isShowing()) {
                    updateDialog = new DoubleButtonDialog(activity, activity.getString(R.string.x8_update_fw_title),
                            activity.getString(R.string.x8_update_tip),
                            activity.getString(R.string.fimi_sdk_update_now),
                            activity.getString(R.string.fimi_sdk_update_return),
                            new DoubleButtonDialog.ButtonListener() {
                                @Override
                                public void onLeftClick() {
                                    // After dismissing, onStart restarts the watcher, so a later
                                    // completed check can show the dialog again.
                                    updateDialog.dismiss();
                                    ServiceLocator.getInstance().onStart();
                                    Intent intent = new Intent(activity, X8UpdateDetailActivity.class);
                                    activity.startActivity(intent);
                                }

                                @Override
                                public void onRightClick() {
                                    // Declining a forced update closes the whole activity instead
                                    // of just the dialog.
                                    activity.finish();
                                }
                            });
                    updateDialog.setCanceledOnTouchOutside(false);
                    // The listener returns true for every key, back included, so key presses never
                    // close this dialog.
                    updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                event.getRepeatCount();
                            }
                            return true;
                        }
                    });
                    // Skips show() on an activity that is finishing, so the dialog is not attached
                    // to a window that is going away.
                    if (!activity.isFinishing()) {
                        updateDialog.show();
                    }
                }
            } else {
                // Optional update: a new dialog is not created while one is already showing. The
                // button order is the reverse of the forced dialog: ignore on the left, update on
                // the right.
                if (updateDialog != null && updateDialog.isShowing()) return;
                updateDialog = new DoubleButtonDialog(activity, activity.getString(R.string.x8_update_fw_title),
                        activity.getString(R.string.x8_update_tip),
                        activity.getString(R.string.fimi_sdk_update_ignore),
                        activity.getString(R.string.fimi_sdk_update_now),
                        new DoubleButtonDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {
                                updateDialog.dismiss();
                            }

                            @Override
                            public void onRightClick() {
                                updateDialog.dismiss();
                                Intent intent = new Intent(activity, X8UpdateDetailActivity.class);
                                activity.startActivity(intent);
                            }
                        });
                // Outside touches are ignored here as well, but with no key listener the back key
                // can still cancel this dialog.
                updateDialog.setCanceledOnTouchOutside(false);
                if (!activity.isFinishing()) {
                    updateDialog.show();
                }
            }
        }
    }

    public void stopWatching() {
        ServiceLocator.getInstance().setLevel(0);
    }
}
