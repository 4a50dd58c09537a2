/*
 * Runs a firmware update check through ServiceLocator and, when the check completes, offers the
 * listed updates in a dialog. startUpdateCheck must run first, because it registers the listener
 * whose onCheckComplete calls showUpdateDialog. A dialog appears only while the drone is on the
 * ground and the update list is non-empty. A forced update offers updating now or finishing the
 * activity, and an optional one offers ignoring or updating now. The single updateDialog field
 * keeps a second completed check from stacking another dialog while one is showing.
 */
package app.model2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.update.X8UpdateDetailActivity;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.kernel.store.shared.SPStoreManager;

import app.midaro.mission.ServiceLocator;
import app.playback.view.ToggleListener;
import app.aircraft.DroneManager;
import t6.UpdateRegistry;

public class FirmwareUpdateChecker {
    private Activity activity;
    private ConfirmDialog updateDialog;

    /**
     * Only the completion callback acts; the per-result callback is empty, so the decision rests
     * on UpdateRegistry at completion time.
     */
    private ToggleListener firmwareListener = new ToggleListener() {
        @Override public void onCheckComplete() { showUpdateDialog(); }
        @Override public void onCheckResult(boolean hasNew, int digest) {}
    };

    public FirmwareUpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void startUpdateCheck() {
        // The listener is handed over before onStart, so a check started here reports back to
        // showUpdateDialog.
        ServiceLocator.getInstance().init(activity, firmwareListener);
        ServiceLocator.getInstance().onStart();
    }

    public void stopUpdateCheck() {
        ServiceLocator.getInstance().setLevel(0);
    }

    public void showUpdateDialog() {
        // In the air nothing is shown or saved; a later completed check tries again.
        if (!DroneManager.getInstance().getFlightState().isOnGround()) return;
        if (UpdateRegistry.getUpdateList().size() > 0) {
            // Saved whenever updates exist, before either kind of dialog is built.
            SPStoreManager.getInstance().saveInt("sp_key_update_check", 1);
            if (UpdateRegistry.isForceUpdate()) {
                if (updateDialog != null && updateDialog.isShowing()) return;

                updateDialog = new ConfirmDialog(activity,
                        activity.getString(R.string.x8_update_fw_title),
                        activity.getString(R.string.x8_update_tip),
                        activity.getString(R.string.fimi_sdk_update_now),
                        activity.getString(R.string.fimi_sdk_update_return),
                        new ConfirmDialog.ConfirmDialogListener() {
                            // Update now dismisses the dialog, restarts the locator and opens the
                            // detail screen. The other button finishes the activity, so a forced
                            // update cannot be passed over from this dialog.
                            @Override public void onLeftClick() {
                                updateDialog.dismiss();
                                ServiceLocator.getInstance().onStart();
                                Intent intent = new Intent(activity, X8UpdateDetailActivity.class);
                                activity.startActivity(intent);
                            }
                            @Override public void onRightClick() { activity.finish(); }
                        });

                updateDialog.setCanceledOnTouchOutside(false);
                // consumes every key, so the back key cannot close the dialog
                updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            event.getRepeatCount();
                        }
                        return true;
                    }
                });

                // Skipped when the activity is finishing, so no dialog is shown over a closing
                // window.
                if (!activity.isFinishing()) updateDialog.show();
            } else {
                // Optional update: left ignores and right opens the details. While a dialog is
                // still showing, a second completed check does not build another one.
                if (updateDialog != null && updateDialog.isShowing()) return;
                updateDialog = new ConfirmDialog(activity,
                        activity.getString(R.string.x8_update_fw_title),
                        activity.getString(R.string.x8_update_tip),
                        activity.getString(R.string.fimi_sdk_update_ignore),
                        activity.getString(R.string.fimi_sdk_update_now),
                        new ConfirmDialog.ConfirmDialogListener() {
                            @Override public void onLeftClick() { updateDialog.dismiss(); }
                            @Override public void onRightClick() {
                                updateDialog.dismiss();
                                Intent intent = new Intent(activity, X8UpdateDetailActivity.class);
                                activity.startActivity(intent);
                            }
                        });

                updateDialog.setCanceledOnTouchOutside(false);
                if (!activity.isFinishing()) updateDialog.show();
            }
        }
    }
}
