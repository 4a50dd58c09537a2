package app.control.panels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.briritor.app.x8s21.R;

import app.midaro.mission.ControlCommands;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The IMU check as the flight-controller settings start it: confirmed in its dialog, then polled.
 */
@RunWith(RobolectricTestRunner.class)
public class ImuCheckerTest {

    @Test
    public void checkWithNoDroneConnectedEndsWithResultZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        ImuChecker checker = new ImuChecker(activity, ControlCommands.getInstance(), new ImuChecker.ImuCheckListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress() {
            }

            @Override
            public void onResult(int result, String text) {
                results.add(result);
            }
        });
        checker.showConfirmDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_right).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, results.size());
        assertEquals(0, (int) results.get(0));
        // Polling stopped: no further result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, results.size());
    }
}
