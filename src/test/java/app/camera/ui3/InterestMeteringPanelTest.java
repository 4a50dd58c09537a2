/*
 * Checks that a tap on the camera preview places the metering marker and that a freshly built
 * panel puts the marker back where it was. The test opens the drone link on a bare Robolectric
 * activity and waits until the camera's version has arrived. It then builds a panel over a
 * hand-made view tree, taps the middle of a 960×540 preview and records the marker's left margin.
 * A second panel built over a new tree must reach the same margin, which it only learns
 * asynchronously from the camera.
 */
package app.camera.ui3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.app.x8s21.R;

import app.aircraft.DroneManager;
import app.midaro.mission.DroneCommands;
import app.midaro.mission.UsbAccessoryConnector;

import dispatch.DevicePoller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.DroneLink;

/**
 * Touch metering on the preview, over the link to the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroneLink.PtyUsbManager.class)
public class InterestMeteringPanelTest {

    @After
    public void tearDown() {
        // Each singleton is shut down so that a later test does not inherit this test's polling,
        // accessory connection or link.
        DevicePoller.getInstance().stopPolling();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }

    @Test
    public void tappedPointIsSentAndRestoredFromTheCamera() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DroneLink.open(activity);
        // The camera version arriving shows that the link is up and the camera answers, before any
        // metering command is sent.
        assertTrue("camera", DroneLink.waitFor(() -> DroneManager.getInstance().getVersionInfo().getCameraVersion() != null));

        InterestMeteringPanel tapped = newPanel(activity);
        tapped.setScale(960, 540);
        // With the 960×540 scale set first, (480, 270) is the exact middle of the preview.
        tapped.onPreviewTouch(480, 270);
        ImageView marker = activity.findViewById(R.id.x8_iv_interest_metering);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // The margin is the marker's pixel position for the tap, kept to compare against the
        // restored one.
        int left = ((RelativeLayout.LayoutParams) marker.getLayoutParams()).leftMargin;

        // Opened again, the panel asks the camera (2/106, 2/72) for the point it keeps.
        InterestMeteringPanel reopened = newPanel(activity);
        reopened.setScale(960, 540);
        // newPanel replaced the content view, so this lookup finds the second panel's marker, not
        // the first.
        ImageView restored = activity.findViewById(R.id.x8_iv_interest_metering);
        // The camera's reply arrives on another thread, so the test polls for it rather than
        // asserting once.
        assertTrue("point restored", DroneLink.waitFor(() -> reopened.getMeteringVisibility() == View.VISIBLE));
        // 480 of 960 is sent as 127 of 255; mapped back it lands within a pixel of the tap.
        assertEquals(left, ((RelativeLayout.LayoutParams) restored.getLayoutParams()).leftMargin, 1);
    }

    /** The preview's metering marker as the main screen holds it, and its panel. */
    private static InterestMeteringPanel newPanel(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        RelativeLayout area = new RelativeLayout(activity);
        area.setId(R.id.x8_rl_interest_merering);
        ImageView marker = new ImageView(activity);
        marker.setId(R.id.x8_iv_interest_metering);
        // The marker starts hidden, so VISIBLE can only come from the panel.
        marker.setVisibility(View.GONE);
        area.addView(marker, new RelativeLayout.LayoutParams(220, 220));
        root.addView(area);
        activity.setContentView(root);
        InterestMeteringPanel panel = new InterestMeteringPanel(root, activity);
        panel.setController(DroneCommands.getInstance());
        return panel;
    }

}
