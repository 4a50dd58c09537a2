package app.midaro.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.update.X8UpdateDetailActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.network.entity.UpfirewareDto;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.aircraft.DroneManager;
import app.locale.AppContextHolder;
import app.model3.AutoFcHeart;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/** Firmware update prompt: offered when the server lists newer firmware, not otherwise. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdatePromptTest {

    @After
    public void tearDown() {
        MainScreen.close();
        HostConstants.saveFirmwareDetail(Collections.emptyList());
        HostConstants.clearLocalFwEntitys();
    }

    private static long prompts(String title) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DoubleButtonDialog
                && title.contentEquals(((TextView) d.findViewById(R.id.tv_title)).getText())).count();
    }

    private static UpfirewareDto newer() {
        UpfirewareDto fw = new UpfirewareDto();
        fw.setType(1);
        fw.setModel(1);
        fw.setLogicVersion(200);
        fw.setSysName("rc_fw.bin");
        return fw;
    }

    private static Activity watch(boolean newerFirmware) {
        // As the app's start does: the settings store reads the app context.
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        // On the ground: a heartbeat with flight phase 0.
        DroneManager.getInstance().getFcManager().setNavigation(new AutoFcHeart());
        HostConstants.saveFirmwareDetail(newerFirmware ? Collections.singletonList(newer()) : Collections.emptyList());
        // The linked drone's module reported its version (the drone stand-in's 100).
        HostConstants.saveLocalFirmware(new LocalFwEntity(1, 1, 100, ""));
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

    /**
     * Not before the link (no module has reported its version); linked for several seconds (a
     * connect report each second), the main screen offers it once.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
    public void theMainScreenOffersTheUpdateOncePerLink() throws Exception {
        ShadowDialog.reset();
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        HostConstants.saveFirmwareDetail(Collections.singletonList(newer()));
        // A fresh start: the remote has not reported its version.
        HostConstants.clearLocalFwEntitys();
        DroneManager.getInstance().getVersionInfo().setRcVersion(null);
        Activity main = MainScreen.open();
        String title = main.getString(R.string.x8_update_fw_title);
        MainScreen.settle();
        assertEquals(1, prompts(title));
        ShadowDialog.reset();
        for (int i = 0; i < 4; i++) {
            MainScreen.settle();
        }
        assertEquals(0, prompts(title));
    }
}
