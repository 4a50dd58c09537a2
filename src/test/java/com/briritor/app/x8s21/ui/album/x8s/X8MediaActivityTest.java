package com.briritor.app.x8s21.ui.album.x8s;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.locale.AppContextHolder;
import app.midaro.mission.FlightFacade;
import app.midaro.mission.UsbAccessoryConnector;
import app.util.StoragePaths;

import com.briritor.app.x8s21.R;

import dispatch.DevicePoller;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.DroneLink;

/**
 * The drone album linked to the drone stand-in: it lists the camera's files, downloads a selected
 * photo onto the phone with the camera's bytes, the phone tab then shows it, and deleting it
 * there removes it from the list and the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroneLink.PtyUsbManager.class)
public class X8MediaActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DevicePoller.getInstance().stopPolling();
        UsbAccessoryConnector.getInstance().disconnect();
        DroneLink.detach();
    }

    @Test
    public void listsDownloadsAndDeletesTheCamerasMedia() throws Exception {
        AppContextHolder.setAppContext(context);
        DroneLink.attach(context, DroneLink.startDrone());
        DevicePoller.getInstance().setDeviceApi(FlightFacade.getInstance());
        UsbAccessoryConnector.getInstance().connect(context);
        DevicePoller.getInstance().startPolling();

        X8MediaActivity activity = Robolectric.buildActivity(X8MediaActivity.class).setup().get();
        RecyclerView cameraList = activity.getShownFragment().getView().findViewById(R.id.recycleview);
        assertTrue("the camera's three files", waitFor(() -> cameraList.getAdapter().getItemCount() == 3));

        activity.findViewById(R.id.x8_media_select).performClick();
        layOut(cameraList);
        cameraList.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.getShownFragment().getView().findViewById(R.id.ibtn_download).performClick();
        File photo = new File(StoragePaths.getLocalMediaPath());
        assertTrue("the photo on the phone", waitFor(() -> downloaded(photo) != null));
        byte[] expected = new byte[1500];
        byte[] seed = "/DCIM/100MEDIA/PIC_0001.JPG ".getBytes();
        for (int i = 0; i < expected.length; i++) {
            expected[i] = seed[i % seed.length];
        }
        assertArrayEquals(expected, Files.readAllBytes(downloaded(photo).toPath()));

        activity.findViewById(R.id.x8_media_tab_local).performClick();
        RecyclerView phoneList = activity.getShownFragment().getView().findViewById(R.id.recycleview);
        assertEquals(1, phoneList.getAdapter().getItemCount());
        activity.findViewById(R.id.x8_media_select).performClick();
        layOut(phoneList);
        phoneList.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.getShownFragment().getView().findViewById(R.id.ibtn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((TextView) confirm.findViewById(R.id.btn_right)).performClick();
        assertEquals(0, phoneList.getAdapter().getItemCount());
        assertFalse(downloaded(photo) != null);
    }

    /** The finished download: a file named after the photo in the album folder. */
    private static File downloaded(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith("PIC_0001.JPG"));
        return files == null || files.length == 0 ? null : files[0];
    }

    private static void layOut(RecyclerView list) {
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
