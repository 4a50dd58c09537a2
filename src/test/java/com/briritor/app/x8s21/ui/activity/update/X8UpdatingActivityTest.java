/*
 * Runs the firmware updating screen end to end against the drone that DroneLink starts and
 * attaches. The first test links the drone, turns on device polling and the USB accessory, and
 * saves two firmware files whose listed version is newer than the version saved for each module.
 * It then builds the screen and waits until the reconnect button shows, and checks the button
 * text, the result line and the emptied registry. The second test builds the screen with nothing
 * listed. Both tests depend on tearDown undoing the link, the polling and the saved firmware
 * lists, because this shared state outlives a test.
 */
package com.briritor.app.x8s21.ui.activity.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.network.entity.UpfirewareDto;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.locale.AppConfig;
import app.locale.AppContextHolder;
import app.midaro.mission.FlightFacade;
import app.midaro.mission.UsbAccessoryConnector;
import app.update.UpdateRegistry;
import app.util.PathUtils;
import dispatch.DevicePoller;
import start.DroneLink;

/**
 * Firmware update: the updating screen sends each listed file to the drone stand-in in
 * turn and ends at success.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroneLink.PtyUsbManager.class)
public class X8UpdatingActivityTest {

    /**
     * The Robolectric application; the link, the app context holder and the accessory connector
     * all get this one context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Polling stops before the accessory it polls is disconnected and the link is detached, so
        // no poll runs against a closed connection.
        DevicePoller.getInstance().stopPolling();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
        // Emptying both firmware lists lets the other test start from a registry with nothing to
        // update.
        HostConstants.saveFirmwareDetail(Collections.emptyList());
        HostConstants.clearLocalFwEntitys();
        AppConfig.updating = false;
    }

    @Test
    public void updateRunsToSuccessAndLeavesNothingToUpdate() throws Exception {
        // The link, app context, device API and accessory are all set before polling starts, so
        // polling never starts with any of them missing.
        DroneLink.attach(context, DroneLink.startDrone());
        AppContextHolder.setAppContext(context);
        DevicePoller.getInstance().setDeviceApi(FlightFacade.getInstance());
        UsbAccessoryConnector.getInstance().connect(context);
        DevicePoller.getInstance().startPolling();

        // Two firmwares (the remote's and the flight controller's), updated in turn.
        List<UpfirewareDto> fws = new ArrayList<>();
        for (String name : new String[]{"rc_fw.bin", "fc_fw.bin"}) {
            UpfirewareDto fw = new UpfirewareDto();
            // The first file gets type 1 and the second type 0, so each saved local entry pairs
            // with exactly one listed file by type and model.
            fw.setType(fws.isEmpty() ? 1 : 0);
            fw.setModel(0);
            fw.setLogicVersion(200);
            fw.setSysName(name);
            fws.add(fw);
            // The module reported an older version.
            HostConstants.saveLocalFirmware(new LocalFwEntity(fw.getType(), fw.getModel(), 100, ""));
            File file = new File(PathUtils.resolvePath(name));
            file.getParentFile().mkdirs();
            // Each file holds 1000 zero bytes at the path PathUtils resolves from its name, where
            // the screen reads it.
            Files.write(file.toPath(), new byte[1000]);
        }
        HostConstants.saveFirmwareDetail(fws);
        assertEquals(2, UpdateRegistry.getFirmwareInfos().size());

        X8UpdatingActivity activity = Robolectric.buildActivity(X8UpdatingActivity.class).setup().get();
        Button done = activity.findViewById(R.id.btn_reconnect);
        assertTrue("the update ends", waitFor(() -> done.getVisibility() == View.VISIBLE));
        assertEquals(context.getString(R.string.x8_update_success), done.getText().toString());
        String result = ((TextView) activity.findViewById(R.id.tv_updating)).getText().toString();
        // The result starts with both file names in the order they were sent, joined by the
        // ideographic comma.
        assertTrue(result, result.startsWith("rc_fw.bin、fc_fw.bin"));
        // Both modules began at version 100 against 200, so this empty list shows the update
        // recorded the new versions.
        assertTrue("nothing newer is left", UpdateRegistry.getFirmwareInfos().isEmpty());
    }

    /** Update now with nothing listed: the screen still gets the update's result and its button. */
    @Test
    public void anEmptyUpdateEndsWithItsResult() throws Exception {
        // This test depends on tearDown having emptied the saved firmware lists after any earlier
        // test.
        assertTrue(UpdateRegistry.getFirmwareInfos().isEmpty());
        X8UpdatingActivity activity = Robolectric.buildActivity(X8UpdatingActivity.class).setup().get();
        Button done = activity.findViewById(R.id.btn_reconnect);
        assertTrue("the update ends", waitFor(() -> done.getVisibility() == View.VISIBLE));
    }

    /**
     * Each pass advances the main looper's clock by 50 ms and also sleeps 50 ms of real time for
     * the update's background work. The loop gives up after 600 passes, which is at least 30 s of
     * wall time.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
