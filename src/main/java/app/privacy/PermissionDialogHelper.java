/*
 * Shows a single-button permission prompt through DialogManager and reports a press of the confirm
 * button to a registered callback. The constructor's context must be an Activity, because
 * showPermissionDialog casts it to one. The callback is read when the button is pressed, so
 * setCallback can be called before or after the dialog is shown.
 */
package app.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import com.briritor.app.R;
import com.briritor.widget.DialogManager;

public class PermissionDialogHelper {
    private Context context;
    private DialogManager dialogManager;
    private PermissionCallback callback;

    public PermissionDialogHelper(Context context) {
        this.context = context;
    }

    public void showPermissionDialog() {
        // Any dialog this helper showed before is dismissed and then replaced, so each call leaves
        // one dialog from this helper open.
        if (dialogManager != null) {
            dialogManager.dismissDialog();
        }
        
        String msg = context.getString(R.string.permission_request_title);
        String strConfirm = context.getString(R.string.one_key_setting);
        
        dialogManager = new DialogManager(context, R.layout.permission_request_dialog, msg, strConfirm);
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int position) {
                dialogManager.dismissDialog();
                if (callback != null) {
                    callback.onConfirm();
                }
            }

            @Override
            public void dialogBtnLeftListener(View v, DialogInterface dialog, int position) {
            }
        });
        
        dialogManager.setTitleSize(16);
        dialogManager.setVerticalScreen(true);
        dialogManager.setClickOutIsCancle(true);
        dialogManager.setSingleButtonColor(Color.parseColor("#F1F1F1"));
        dialogManager.setSingleButtonBackgroundResource(R.color.privacy_green_color);
        
        // The dialog is not shown while the activity is finishing.
        if (!((Activity)context).isFinishing()) {
            dialogManager.showDialog();
        }
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public interface PermissionCallback {
        void onConfirm();
    }
}
