package app.control.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import app.aircraft.DroneManager;
import app.flow.CloseableTripleCallback;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.UsbAccessoryConnector;

import dispatch.DevicePoller;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.DroneLink;

/**
 * Compass calibration as the flight-controller page opens it, over the link to the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroneLink.PtyUsbManager.class)
public class CompassCalibrationItemTest {

    @After
    public void tearDown() {
        DevicePoller.getInstance().stopPolling();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }

    @Test
    public void calibrationStepsThroughToDone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DroneLink.open(activity);
        // Flight-controller replies are passed on once its version has arrived.
        assertTrue("flight controller", DroneLink.waitFor(() -> DroneManager.getInstance().getFcManager().isReady()));

        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        CompassCalibrationItem item = new CompassCalibrationItem(root);
        AtomicBoolean started = new AtomicBoolean();
        item.setCalibrationManager(ControlCommands.getInstance());
        item.setStateListener(new CloseableTripleCallback() {
            public void onAlphaAction() {
            }

            public void onBetaAction() {
                started.set(true);
            }

            public void onGammaAction() {
            }

            public void onClose() {
            }
        });
        item.onDestroy();
        activity.findViewById(R.id.btn_compass_calibration).performClick();
        assertTrue("start acknowledged", DroneLink.waitFor(started::get));

        TextView result = activity.findViewById(R.id.tv_result_tip);
        String success = activity.getString(R.string.x8_compass_result_success);
        assertTrue("level, vertical, done", DroneLink.waitFor(() -> success.equals(result.getText().toString())));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.rl_drone_calibartion_result).getVisibility());
    }

}
