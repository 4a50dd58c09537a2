/*
 * A Robolectric test of HomeTrackView against the shared flight state in DroneManager. It saves
 * the state's position and home objects, parses a home report into the state while the position is
 * null, and waits for the marker to hide. It then sets a position and waits for the marker to
 * show. The finally block takes the marker off screen and restores both saved objects, so later
 * tests see the state as it was.
 */
package com.briritor.app.x8s21.media;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.aircraft.DroneManager;
import app.aircraft.FlightState;
import app.model3.AckAutoHomeInfo;
import app.model3.AutoFcSportState;
import protocol.frame.CommandFrame;
import start.DroneLink;

/**
 * The video's home marker at the main screen's start: the drone's home report (12/6) can
 * come before its first position report (12/2).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTrackViewTest {

    @Test
    public void homeReportBeforeTheFirstPositionShowsTheMarkerOnceBothAreIn() throws Exception {
        // The flight state is shared by the whole process, which is why its objects are saved here
        // and restored in finally.
        FlightState fc = DroneManager.getInstance().getFcState();
        AutoFcSportState position = fc.getSportState();
        AckAutoHomeInfo home = fc.getAutoHomeInfo();
        Activity activity = Robolectric.setupActivity(Activity.class);
        HomeTrackView marker = new HomeTrackView(activity);
        try {
            // A null position stands for no position report received yet.
            fc.setRemoteState(null);
            CommandFrame report = new CommandFrame();
            // The 27-byte little-endian buffer holds 4 header bytes and two 8-byte doubles, which
            // is 20 bytes; the other 7 stay zero.
            report.getBody().writeBytes(ByteBuffer.allocate(27).order(ByteOrder.LITTLE_ENDIAN)
                    .put(new byte[] {12, 6, 0, 0}).putDouble(113.94).putDouble(22.54).array());
            AckAutoHomeInfo homeReport = new AckAutoHomeInfo();
            homeReport.parseBody(report);
            fc.setTrackingState(homeReport);
            // The marker polls every 0.2 s of real time once on screen.
            activity.setContentView(marker);
            // waitFor reports whether the condition became true within its time limit; the message
            // names the case that failed.
            assertTrue("no marker without a position", DroneLink.waitFor(() -> marker.getVisibility() == View.GONE));
            fc.setRemoteState(new AutoFcSportState());
            assertTrue("the marker once both are in", DroneLink.waitFor(() -> marker.getVisibility() == View.VISIBLE));
        } finally {
            // Replaces the content view so the marker leaves the window before the shared state is
            // restored.
            activity.setContentView(new View(activity));
            fc.setRemoteState(position);
            fc.setTrackingState(home);
        }
    }
}
