/*
 * Robolectric tests of the consent dialog that the launcher shows at a first start, driven through
 * StartRun helpers that find the current dialog and tap its buttons by text. They run in landscape
 * with native graphics, so the message's text layout has real line and glyph positions. Before
 * each test, MapInitializer.initialized is reset so the start counts as a first one. After each
 * test, every activity is finished. One test goes through disagree, review, a tap on a link and
 * agreeing; the other refuses twice.
 */
package com.briritor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.map2.MapInitializer;

import com.briritor.app.R;
import com.briritor.host.ComonStaticURL;
import com.briritor.libperson.ui.web.UserProtocolWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import start.StartRun;

/**
 * At a first start the launcher asks for the privacy consent. Disagreeing shows the review
 * stage, whose second refusal ends the app; agreeing, once, leads to the product picker. The
 * message's links open the agreement pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class PrivacyPolicyDialogTest {

    /**
     * Without this reset, a start in a later test would behave as a repeat start.
     */
    @Before
    public void firstStart() {
        // The app's settings live in the context of its first start in this process: start anew.
        MapInitializer.initialized = false;
    }

    @After
    public void tearDown() {
        StartRun.finishAll();
    }

    @Test
    public void consentIsReviewedAgreedOnceAndItsLinksOpenThePages() throws Exception {
        Activity launcher = StartRun.launch();
        assertTitle(launcher, R.string.register_select_service_title);
        // Disagreeing swaps the dialog for the review stage, and choosing review brings the
        // consent dialog back.
        StartRun.tapDialog(launcher.getString(R.string.privacy_disagree));
        assertTitle(launcher, R.string.privacy_review_title);
        StartRun.tapDialog(launcher.getString(R.string.privacy_review));
        assertTitle(launcher, R.string.register_select_service_title);

        // The user agreement's link, tapped where it stands in the message.
        TextView message = withLinks(StartRun.dialog().getWindow().getDecorView());
        // The message must be a Spanned for its link spans to be read; the test takes the first
        // span.
        Spanned text = (Spanned) message.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        Layout layout = message.getLayout();
        // Adding 1 puts the point at the leading edge of the link's second character, which lies
        // inside the link rather than on its starting boundary.
        int offset = text.getSpanStart(link) + 1;
        int line = layout.getLineForOffset(offset);
        float x = message.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        // Layout coordinates exclude the view's padding, so the padding is added to x and y; y is
        // the middle of the link's line.
        float y = message.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point; the link's click is checked
        // through the activity the up event starts.
        message.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        message.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent page = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UserProtocolWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ComonStaticURL.getPolicyUrl(), page.getStringExtra("web_url"));

        // After agreeing, no dialog may remain. A second launch in the same process must also show
        // none.
        StartRun.agree(launcher);
        assertNull(StartRun.dialog());
        StartRun.click(launcher.findViewById(R.id.btn_host_start));
        // A later start goes straight to the picker.
        StartRun.launch();
        assertNull(StartRun.dialog());
    }

    @Test
    public void refusingTwiceEndsTheApp() throws Exception {
        Activity launcher = StartRun.launch();
        StartRun.tapDialog(launcher.getString(R.string.privacy_disagree));
        StartRun.tapDialog(launcher.getString(R.string.privacy_exit));
        assertNull(StartRun.dialog());
        assertTrue(launcher.isFinishing());
    }

    /**
     * Finds the given title anywhere in the current dialog's views; StartRun.dialog() must return
     * a dialog here.
     */
    private static void assertTitle(Activity launcher, int title) {
        assertNotNull(StartRun.withText(StartRun.dialog().getWindow().getDecorView(), launcher.getString(title)));
    }

    /** The message view: the text view whose links can be tapped. */
    private static TextView withLinks(View view) {
        // Searches depth first and returns the first TextView that has a movement method, or null.
        // Buttons are excluded explicitly because Button is a TextView subclass.
        if (view instanceof TextView && !(view instanceof android.widget.Button) && ((TextView) view).getMovementMethod() != null) {
            return (TextView) view;
        }
        // The loop condition checks for ViewGroup on every pass, so a leaf view that is not a
        // TextView returns null at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withLinks(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
