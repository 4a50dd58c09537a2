package com.briritor.app.x8s21.controls.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.FlightModeListener;
import app.midaro.mission.DroneCommands;
import app.midaro.mission.UsbAccessoryConnector;
import app.model3.AckCameraCurrentParameters;

import dispatch.DevicePoller;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.DroneLink;

/**
 * The camera settings' exposure page (CameraActions' first tab) over the link to the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroneLink.PtyUsbManager.class)
public class CameraParamsPanelTest {

    @After
    public void tearDown() {
        DevicePoller.getInstance().stopPolling();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }

    @Test
    public void evStepIsSentAndTheCameraReportsItBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DroneLink.open(activity);

        AtomicInteger evIndex = new AtomicInteger(-1);
        CameraParamsPanel panel = newPanel(activity, evIndex);
        panel.updateFromParams(new AckCameraCurrentParameters());
        TextView ev = activity.findViewById(R.id.ev_value);
        assertEquals("0.0", ev.getText().toString());

        activity.findViewById(R.id.ev_add_btn).performClick();
        // The camera's ack (2/25) shows the new value and hands its index on.
        assertTrue("EV ack", DroneLink.waitFor(() -> evIndex.get() == 1));
        assertEquals("+0.3", ev.getText().toString());

        // Reopened, the page shows what the camera's parameter report (2/64) says.
        AtomicReference<AckCameraCurrentParameters> report = new AtomicReference<>();
        DroneCommands.getInstance().requestSpeed(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object reply) {
                if (result.getSuccess()) {
                    report.set((AckCameraCurrentParameters) reply);
                }
            }
        });
        assertTrue("parameter report", DroneLink.waitFor(() -> report.get() != null));
        activity.setContentView(new FrameLayout(activity));
        CameraParamsPanel reopened = newPanel(activity, new AtomicInteger());
        reopened.updateFromParams(report.get());
        assertEquals("+0.3", ((TextView) activity.findViewById(R.id.ev_value)).getText().toString());
    }

    private static CameraParamsPanel newPanel(Activity activity, AtomicInteger evIndex) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        View page = LayoutInflater.from(activity).inflate(R.layout.x8s21_stub_camera_iso_setting, root, true);
        CameraParamsPanel panel = new CameraParamsPanel(page);
        panel.setCameraSender(DroneCommands.getInstance());
        panel.setListener(new FlightModeListener() {
            public void onModeNameChanged(String name) {
            }

            public void onSpeedChanged(int speed) {
            }

            public void onAltitudeChanged(int altitude) {
            }

            public void onBatteryChanged(int remainingPercent) {
                evIndex.set(remainingPercent);
            }

            public void onTakeoff() {
            }

            public void onArmChanged(boolean armed) {
            }

            public void onLand() {
            }

            public void onSignalChanged(int level) {
            }

            public void onStatusUpdate(AckCameraCurrentParameters params) {
            }
        });
        return panel;
    }

}
