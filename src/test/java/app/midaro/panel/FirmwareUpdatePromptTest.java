package app.midaro.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.update.X8UpdateDetailActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.host.HostConstants;
import com.briritor.network.entity.UpfirewareDto;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.aircraft.DroneManager;
import app.locale.AppContextHolder;
import app.model3.AutoFcHeart;
import start.StartRun;

import start.StartRun;

/** Firmware update prompt (job 60): offered when the server lists newer firmware, not otherwise. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdatePromptTest {

    @After
    public void tearDown() {
        HostConstants.saveFirmwareDetail(Collections.emptyList());
    }

    private static Activity watch(boolean newerFirmware) {
        // As the app's start does: the settings store reads the app context.
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        // On the ground: a heartbeat with flight phase 0.
        DroneManager.getInstance().getFcManager().setNavigation(new AutoFcHeart());
        UpfirewareDto fw = new UpfirewareDto();
        fw.setType(1);
        fw.setLogicVersion(200);
        fw.setSysName("rc_fw.bin");
        HostConstants.saveFirmwareDetail(newerFirmware ? Collections.singletonList(fw) : Collections.emptyList());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FirmwareUpdatePrompt(activity).startWatching();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void newerFirmwareIsOfferedAndLeadsToTheDetails() {
        Activity activity = watch(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DoubleButtonDialog && dialog.isShowing());
        // An optional update: "update now" is the right button.
        StartRun.click(dialog.findViewById(R.id.btn_right));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(X8UpdateDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noNewerFirmwareNoPrompt() {
        ShadowDialog.reset();
        watch(false);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
