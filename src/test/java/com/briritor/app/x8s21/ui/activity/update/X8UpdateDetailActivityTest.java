/*
 * Robolectric tests of the firmware update detail screen's start button. open() puts the drone on
 * the ground with no update running, sends a connection state through DroneManager, and idles so
 * its listeners run. It then saves one firmware entry and builds the screen, which reads that
 * entry. tearDown saves an empty firmware list so later tests see none.
 */
package com.briritor.app.x8s21.ui.activity.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.host.HostConstants;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x8sdk.entity.ConectState;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.aircraft.DroneManager;
import app.locale.AppConfig;
import app.model3.AutoFcHeart;

/**
 * Firmware update detail: without the drone the update cannot start (the start from the
 * main screen after a login, with the drone linked, is PersonJobsTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class X8UpdateDetailActivityTest {

    @After
    public void tearDown() {
        HostConstants.saveFirmwareDetail(Collections.emptyList());
    }

    private static X8UpdateDetailActivity open(boolean droneLinked) {
        // On the ground (a heartbeat with flight phase 0), no update running.
        DroneManager.getInstance().getFcManager().setNavigation(new AutoFcHeart());
        // A process-wide flag, cleared so that an earlier test's update cannot block this screen.
        AppConfig.updating = false;
        ConectState state = new ConectState();
        state.setConnectDrone(droneLinked);
        DroneManager.getInstance().notifyConnectState(state);
        // Idles the main looper so listeners receive the connection state before the screen is
        // built.
        shadowOf(Looper.getMainLooper()).idle();
        UpfirewareDto fw = new UpfirewareDto();
        fw.setType(1);
        fw.setLogicVersion(200);
        fw.setSysName("rc_fw.bin");
        // Saved before the activity is built, so the screen finds this entry when it is created.
        HostConstants.saveFirmwareDetail(Collections.singletonList(fw));
        return Robolectric.buildActivity(X8UpdateDetailActivity.class).setup().get();
    }

    @Test
    public void withoutTheDroneTheUpdateCannotStart() {
        X8UpdateDetailActivity activity = open(false);
        assertFalse(((Button) activity.findViewById(R.id.btn_start_update)).isEnabled());
        // The reason text must be the not-connected message.
        assertEquals(activity.getString(R.string.x8_update_err_connect),
                ((TextView) activity.findViewById(R.id.tv_reason)).getText().toString());
    }

    @Test
    public void losingTheDroneStopsTheUpdateFromStarting() {
        X8UpdateDetailActivity activity = open(true);
        Button start = activity.findViewById(R.id.btn_start_update);
        assertTrue(start.isEnabled());
        ConectState state = new ConectState();
        state.setConnectDrone(false);
        DroneManager.getInstance().notifyConnectState(state);
        // Runs the main looper through one second of tasks, including delayed ones, before the
        // button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(start.isEnabled());
    }
}
