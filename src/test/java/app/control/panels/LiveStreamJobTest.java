/*
 * Drives the custom live-stream page through the real main activity as a user would. openLivePage
 * opens the main screen and goes settings, general, live, and startLive opens the custom-URL page,
 * types a URL and taps start. The first test checks that an empty URL is refused with the
 * format-error toast and leaves the live bar hidden, and that an RTMP URL shows the bar with a
 * background and the connecting text. The second test starts a stream, taps the bar's stop icon
 * and confirms a LiveStopDialog, after which the bar is hidden again. tearDown closes the main
 * screen after each test.
 */
package app.control.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.LiveStopDialog;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * Settings, general, live, custom URL: the page refuses a URL that is not RTMP
 * (an empty one here) and starts the stream with an RTMP one, which shows the main screen's live
 * bar; the bar's stop button asks, then stops the stream and hides the bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class LiveStreamJobTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    /** Settings, general, live, custom: the URL page; then the URL given is started. */
    private static void startLive(X8sMainActivity main, String url) throws Exception {
        // The custom entry is tapped again on each call, so startLive can run twice in one test
        // from the same page.
        StartRun.tap(main, "live_by_custom");
        ((EditText) main.findViewById(R.id.live_push_url_tv)).setText(url);
        StartRun.tap(main, "live_push_url_start_tv");
    }

    private static X8sMainActivity openLivePage() throws Exception {
        X8sMainActivity main = MainScreen.open();
        StartRun.tap(main, "x8_ibtn_setting");
        StartRun.tap(main, "rl_general");
        StartRun.tap(main, "ll_live");
        return main;
    }

    @Test
    public void anEmptyUrlIsRefusedAndAnRtmpUrlStartsTheStream() throws Exception {
        // Both tests begin on the live page, reached by the same path a user taps.
        X8sMainActivity main = openLivePage();
        View liveBar = main.findViewById(R.id.live_status_ly);

        startLive(main, "");
        // The toast text, and not just the hidden bar, shows that the URL check refused it rather
        // than the start failing.
        assertEquals(main.getString(R.string.x8_controller_live_url_format_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, liveBar.getVisibility());

        // A loopback RTMP URL passes the format check; the assertions cover only what the screen
        // shows, not whether a stream connects.
        startLive(main, "rtmp://127.0.0.1/live/drone");
        assertEquals(View.VISIBLE, liveBar.getVisibility());
        assertNotNull("the live bar has the overlays' background, so its text reads over the video", liveBar.getBackground());
        assertEquals(main.getString(R.string.x8_controller_custom_live_connecting),
                ((TextView) main.findViewById(R.id.live_status_tv)).getText().toString());
    }

    @Test
    public void theLiveBarsStopButtonStopsTheStream() throws Exception {
        X8sMainActivity main = openLivePage();
        View liveBar = main.findViewById(R.id.live_status_ly);
        startLive(main, "rtmp://127.0.0.1/live/drone");
        assertEquals(View.VISIBLE, liveBar.getVisibility());

        StartRun.tap(main, "live_stop_img");
        // Stopping asks first, so the bar must still be up until the dialog's stop button is
        // clicked.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof LiveStopDialog);
        StartRun.click(ask.findViewById(R.id.dialog_stop_live_bnt));
        // Confirming the dialog is enough to hide the bar, with no wait for the stream to end.
        assertEquals(View.GONE, liveBar.getVisibility());
    }
}
