/*
 * Requests runtime permissions and offers a route to the app's settings screen. State is static
 * and shared, so each call to requestPermissions replaces the stored callback, and the request
 * code is replaced whenever a request is actually sent. Only permissions that are still denied are
 * requested; when none are denied, onPermissionsGranted fires at once. A context that is not an
 * Activity makes requestPermissions throw.
 */
package v6;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.briritor.x8sdk.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Stays -1 until a permission request is actually sent.
     */
    private static int requestCode = -1;
    private static PermissionCallback callback;

    private static List<String> findDeniedPermissions(Context context, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }


    /**
     * Activity.requestPermissions exists only from API 23, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Context context, int requestCode, String[] permissions, PermissionCallback permissionCallback) {
        if (!(context instanceof Activity)) {
            throw new RuntimeException("Context must be an Activity");
        }

        callback = permissionCallback;

        List<String> deniedPermissions = findDeniedPermissions(context, permissions);
        // For example, asking for two permissions when one is already granted sends a request for
        // just the remaining one.
        if (deniedPermissions.size() > 0) {
            PermissionHelper.requestCode = requestCode;
            ((Activity) context).requestPermissions(deniedPermissions.toArray(new String[0]), requestCode);
        } else {
            if (callback != null) {
                callback.onPermissionsGranted();
            }
        }

    }


    /**
     * Cancel only closes the dialog; confirm opens the system details screen for this app.
     */
    public static void showPermissionDialog(Context context) {
        new AlertDialog.Builder(context)
            .setTitle(context.getText(R.string.x8_permission_dialog_title))
            .setMessage(context.getText(R.string.x8_permission_dialog_message))
            .setNegativeButton(context.getText(R.string.x8_permission_dialog_cancel), null)
            .setPositiveButton(context.getText(R.string.x8_permission_dialog_comfirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAppSettings(context);
                }
            }).show();
    }


    private static void openAppSettings(Context context) {
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The URI takes the form "package:" followed by this app's package name, which selects the
        // app's own details screen.
        settingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(settingsIntent);
    }


    public interface PermissionCallback {
        public abstract void onPermissionsGranted();
    }
}
