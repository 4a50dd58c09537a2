/*
 * Opens an Android Open Accessory link through LinkManager for the first attached USB accessory.
 * If USB permission is missing, connect registers a one-shot receiver and asks for it. When the
 * grant arrives, the receiver calls connect again, which then has permission and opens the link.
 */
package app.midaro.mission;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;

import app.connection.ConnectType;
import app.connection.LinkManager;
import app.locale.AppConfig;
import app.util.LogUtils;

public class UsbAccessoryConnector {
    /**
     * Created once when the class loads; the private constructor keeps it the only instance.
     */
    private static final UsbAccessoryConnector instance = new UsbAccessoryConnector();

    /**
     * Set after the first permission request and never cleared. Later connects without permission
     * neither ask again nor register another receiver.
     */
    private boolean permissionRequested = false;

    private boolean connecting; // 是否所在连接让

    private UsbAccessoryConnector() {
    }

    /**
     * The monitor makes concurrent calls run one at a time. connecting is cleared at the end of
     * every run, also one that throws.
     */
    public synchronized void connect(Context context) {
        if (connecting) {
            return;
        }
        connecting = true;
        try {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        PendingIntent pendingIntent;
        // From API 31 the intent must be marked mutable so the system can add the grant extra.
        // Older versions pass flags 0.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("com.google.android.DemoKit.action.USB_PERMISSION").setPackage(context.getPackageName()),
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("com.google.android.DemoKit.action.USB_PERMISSION"), 0);
        }
        if (usbManager != null) {
            UsbAccessory[] accessories = usbManager.getAccessoryList();

            // Only the first listed accessory is used, and a null list counts as no accessory.
            UsbAccessory accessory = (accessories == null ? null : accessories[0]);
            if (accessory != null) {
                if (usbManager.hasPermission(accessory)) {
                    LogUtils.logVerbose("[AOA]", "connectAOA_start___" + accessory);
                    AppConfig.accessoryVersion = accessory.getVersion();
                    // A null version makes equalsIgnoreCase return false, so isNewAccessory is
                    // then true. Only that exact version string, in any letter case, gives false.
                    AppConfig.isNewAccessory = !"V020SP11B160602R101".equalsIgnoreCase(AppConfig.accessoryVersion);
                    // The accessory is handed to LinkManager before open is called with the AOA
                    // connect type.
                    LinkManager.getInstance().setAccessory(accessory);
                    LinkManager.getInstance().open(context, ConnectType.Aoa);
                } else {
                    if (!permissionRequested) {
                        // The receiver is registered before the request is made, so the reply
                        // broadcast cannot come before anyone listens.
                        listenForPermission(context.getApplicationContext());
                        usbManager.requestPermission(accessory, pendingIntent);
                        permissionRequested = true;
                    }
                }
            } else {
                LogUtils.logVerbose("[AOA]", "has no accessory device");
            }
        }
        } finally {
            connecting = false;
        }
    }

    /**
     * The answer to the permission request comes as the request's broadcast; once granted, the
     * link is opened as on a start with permission.
     */
    private void listenForPermission(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregisters on the first matching broadcast, granted or not, so each receiver
                // handles exactly one reply.
                c.unregisterReceiver(this);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    // On a denial nothing more happens, and because permissionRequested stays set,
                    // no new request follows.
                    connect(c);
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.google.android.DemoKit.action.USB_PERMISSION");
        // RECEIVER_NOT_EXPORTED exists from API 33; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static UsbAccessoryConnector getInstance() {
        return instance;
    }

    public void disconnect() {
        LinkManager.getInstance().close();
    }

}
