package app.midaro.mission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.aircraft.DroneManager;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * On a first start the remote controller's accessory has no permission yet; the main
 * screen asks for it, and when the user allows, the request's broadcast opens the link to the drone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class UsbPermissionJobTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void theGrantedPermissionOpensTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DroneLink.attach(app, DroneLink.startDrone());
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbAccessory accessory = usb.getAccessoryList()[0];
        shadowOf(usb).revokePermission(accessory, app.getPackageName());

        StartRun.tap(StartRun.agree(StartRun.launch()), "btn_host_start");
        BooleanSupplier linked = () -> DroneManager.getInstance().getConnectState().isConnectDrone();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(linked.getAsBoolean());

        // The user allows: the system grants it and answers the request's broadcast.
        shadowOf(usb).grantPermission(accessory);
        app.sendBroadcast(new Intent("com.google.android.DemoKit.action.USB_PERMISSION")
                .setPackage(app.getPackageName()).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        assertTrue(DroneLink.waitFor(linked));
    }
}
