/*
 * Starts the relay updating screen by intent from the main screen opened over the linked drone,
 * after writing the firmware file it reads. The test waits for the reconnect button and checks the
 * success text and result line. It also checks, through the main screen's log of received
 * messages, that the remote received both block and end messages. tearDown closes the screen
 * before the main screen and deletes the file so no later test finds it.
 */
package com.briritor.app.x8s21.ui.activity.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.host.HostConstants;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.locale.AppConfig;
import app.util.PathUtils;
import start.DroneLink;
import start.MainScreen;

/**
 * RC / relay firmware update. No screen of the app starts the relay updating screen, so it
 * is started by intent over the main screen linked to the drone stand-in: the relay firmware file is
 * sent to the remote controller block by block and the screen ends at its success result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class X8UpdatingRCRelayActivityTest {

    /**
     * The controller is kept so tearDown can take the screen through pause, stop and destroy; it
     * stays null if the test fails before building it.
     */
    private ActivityController<X8UpdatingRCRelayActivity> updating;
    private File firmware;

    @After
    public void tearDown() {
        if (updating != null) {
            // The screen is torn down before the main screen closes, since the main screen holds
            // the drone link.
            updating.pause().stop().destroy();
        }
        MainScreen.close();
        if (firmware != null) {
            firmware.delete();
        }
        HostConstants.clearLocalFwEntitys();
        AppConfig.updating = false;
    }

    @Test
    public void relayUpdateSendsTheFileToTheRemoteAndEndsAtSuccess() throws Exception {
        Activity main = MainScreen.open();
        // The file name is the one the screen sends; 1000 zero bytes are enough for the transfer
        // to run to its end.
        firmware = new File(PathUtils.resolvePath("X8SE2022-RCRelay"));
        firmware.getParentFile().mkdirs();
        Files.write(firmware.toPath(), new byte[1000]);

        updating = Robolectric.buildActivity(X8UpdatingRCRelayActivity.class,
                new Intent(main, X8UpdatingRCRelayActivity.class)).setup();
        Activity screen = updating.get();
        Button done = screen.findViewById(R.id.btn_reconnect);
        // A second wait gives the update another full wait period when the first one runs out.
        assertTrue("the update ends", DroneLink.waitFor(() -> done.getVisibility() == View.VISIBLE)
                || DroneLink.waitFor(() -> done.getVisibility() == View.VISIBLE));

        assertEquals(screen.getString(R.string.x8_update_success), done.getText().toString());
        // The result line is the file name directly followed by the success suffix text.
        assertEquals("X8SE2022-RCRelay" + screen.getString(R.string.x8_update_success1),
                ((TextView) screen.findViewById(R.id.tv_updating)).getText().toString());
        // The sender and the two message values are checked exactly as the log records them.
        assertTrue("the blocks reached the remote", MainScreen.received("RC", 0x10, 0xC6));
        assertTrue("the update was ended", MainScreen.received("RC", 0x10, 0xC9));
    }
}
