/*
 * A Robolectric test of the activation flow. It starts a local VendorServer on the port of
 * HostConstants.HostURL, so the app's server requests reach it. It opens the main screen through
 * MainScreen, with DroneLink's USB shadow standing in for the drone link. It then waits for the
 * dialog that shows the activation-end title, taps its right button and expects the insurance
 * page. tearDown closes the screen, then stops the server.
 */
package com.briritor.app.x8s21.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.host.HostConstants;
import com.briritor.libperson.ui.setting.InsuranceQueryActivity;

import java.net.URI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.VendorServer;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * Activation check: on connect the main screen reads the drone's serial, finds it not
 * yet activated on the vendor's server, activates it, and its dialog leads to the insurance page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class ActivationJobTest {

    /**
     * Assigned in the test and stopped in tearDown.
     */
    private VendorServer server;

    @After
    public void tearDown() throws Exception {
        // The screen is closed before the server stops.
        MainScreen.close();
        server.stop();
    }

    @Test
    public void aNewDroneIsActivatedOnConnectAndTheDialogLeadsToInsurance() throws Exception {
        server = new VendorServer(null);
        server.start(URI.create(HostConstants.HostURL).getPort(), 0);
        X8sMainActivity main = MainScreen.open();
        String title = main.getString(R.string.x8_main_dialog_activate_end_title);
        // The latest dialog can be another one while connecting, so the wait also requires it to
        // be showing and to contain the activation title.
        assertTrue("the activation dialog", DroneLink.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        StartRun.click(dialog.findViewById(R.id.btn_right));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InsuranceQueryActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Depth-first search for a TextView whose text has exactly these characters; contentEquals
     * compares against the CharSequence, so styled text also matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
