/*
 * Opens the main screen, with its drone link, through MainScreen.open, then calls the permission
 * helpers on it in a fixed order: first a denied location permission, then the same one granted,
 * then the explaining dialog. One counter checks how often the grant callback runs, and a second
 * checks the dialog's confirm callback.
 */
package v6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.briritor.app.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.privacy.PermissionDialogHelper;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * Runtime permissions. Only the launcher asks (for location and the microphone:
 * PhoneLocationJobTest), so the two helpers are called directly on the main screen: a denied
 * permission is asked for with the caller's code and reported to no one; a granted one is
 * reported at once without asking; the explaining dialog's button reports confirm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class RuntimePermissionsJobTest {

    /**
     * MainScreen keeps the screens, the poller and the bridge in static state, so closing them
     * after each test keeps that state out of the next one.
     */
    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void deniedIsAskedForGrantedIsReportedAndTheDialogConfirms() throws Exception {
        Activity main = MainScreen.open();
        ShadowActivity screen = shadowOf(main);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        AtomicInteger granted = new AtomicInteger();

        // The permission is denied first, so the helper has to ask for it and must not call back
        // yet.
        shadowOf(main.getApplication()).denyPermissions(location);
        PermissionHelper.requestPermissions(main, 7, location, granted::incrementAndGet);
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertArrayEquals(location, asked.requestedPermissions);
        assertEquals(0, granted.get());

        shadowOf(main.getApplication()).grantPermissions(location);
        // Once the permission is granted, the call with code 8 runs the callback at once. The last
        // request still carries code 7, which shows no new request was made.
        PermissionHelper.requestPermissions(main, 8, location, granted::incrementAndGet);
        assertEquals(1, granted.get());
        assertEquals("a granted permission is not asked for again", 7, screen.getLastRequestedPermission().requestCode);

        AtomicInteger confirmed = new AtomicInteger();
        PermissionDialogHelper dialogHelper = new PermissionDialogHelper(main);
        dialogHelper.setCallback(confirmed::incrementAndGet);
        dialogHelper.showPermissionDialog();
        // The dialog shown last is the permission dialog that showPermissionDialog just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // StartRun.click refuses a button that is hidden or disabled, so this taps the button as a
        // user could.
        StartRun.click(button((ViewGroup) dialog.getWindow().getDecorView(), main.getString(R.string.one_key_setting)));
        assertEquals(1, confirmed.get());
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches the view tree depth first, in child order, and returns the first Button whose text
     * equals the given text exactly, or null if there is none.
     */
    private static Button button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = button((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
