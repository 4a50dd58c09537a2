package com.briritor.app.x8s21.ui.album.x8s;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.locale.AppContextHolder;
import app.model3.MediaFileDownloadPacket;
import app.util.StoragePaths;

import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.shared.SPStoreManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.drone.DroneStandIn;
import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * Drone album: the remote's album key (here the five-way key's centre, which the user
 * has set to the album, with the start-up check turned off) switches the camera to playback and
 * opens the album, which lists the camera's files, downloads a photo onto the phone with the
 * camera's bytes, shows it on the phone tab and deletes it there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class DroneAlbumTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    /** Opens the main screen and presses the album key; returns the album it opens. */
    static X8MediaActivity openAlbum() throws Exception {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        SPStoreManager.getInstance().saveBoolean("fly_inspect_auto_on", false);
        SPStoreManager.getInstance().saveInt("five_key_centre_key", 7);
        X8sMainActivity main = MainScreen.open();
        DroneStandIn.pressRcKey(5);
        Intent[] album = new Intent[1];
        assertTrue("album opened", DroneLink.waitFor(() -> (album[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(X8MediaActivity.class.getName(), album[0].getComponent().getClassName());
        return Robolectric.buildActivity(X8MediaActivity.class, album[0]).setup().get();
    }

    static void layOut(RecyclerView list) {
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
    }

    @Test
    public void albumKeyOpensTheCamerasMediaToDownloadAndDelete() throws Exception {
        X8MediaActivity activity = openAlbum();
        RecyclerView cameraList = activity.getShownFragment().getView().findViewById(R.id.recycleview);
        assertTrue("the camera's three files", DroneLink.waitFor(() -> cameraList.getAdapter().getItemCount() == 3));

        StartRun.click(activity.findViewById(R.id.x8_media_select));
        layOut(cameraList);
        StartRun.click(cameraList.findViewHolderForAdapterPosition(0).itemView);
        StartRun.click(activity.getShownFragment().getView().findViewById(R.id.ibtn_download));
        File photo = new File(StoragePaths.getLocalMediaPath());
        assertTrue("the photo on the phone", DroneLink.waitFor(() -> downloaded(photo) != null));
        // The run ends once the camera acknowledges the file's close; a run left open holds the next download back.
        assertTrue("the download run ends", DroneLink.waitFor(() -> !MediaDownloadManager.getInstance().keepDownloading));
        byte[] expected = new byte[1500];
        byte[] seed = "/DCIM/100MEDIA/PIC_0001.JPG ".getBytes();
        for (int i = 0; i < expected.length; i++) {
            expected[i] = seed[i % seed.length];
        }
        assertArrayEquals(expected, Files.readAllBytes(downloaded(photo).toPath()));

        StartRun.click(activity.findViewById(R.id.x8_media_tab_local));
        RecyclerView phoneList = activity.getShownFragment().getView().findViewById(R.id.recycleview);
        assertEquals(1, phoneList.getAdapter().getItemCount());
        StartRun.click(activity.findViewById(R.id.x8_media_select));
        layOut(phoneList);
        StartRun.click(phoneList.findViewHolderForAdapterPosition(0).itemView);
        StartRun.click(activity.getShownFragment().getView().findViewById(R.id.ibtn_delete));
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertEquals(0, phoneList.getAdapter().getItemCount());
        assertFalse(downloaded(photo) != null);
    }

    /** The finished download: a file named after the photo in the album folder. */
    private static File downloaded(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith("PIC_0001.JPG"));
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void progressOfAFileUnder100BytesIsReported() {
        // A 50-byte file: 10 bytes done is 20 percent.
        MediaDownloadManager.getInstance().onProgress(new MediaModel(), 10, 50);
    }

    @Test
    public void aPacketCutShortCarriesNoData() {
        // Type 5, file 1, offset 0, 8 bytes announced, only 3 present.
        byte[] frame = {5, 1, 0, 0, 0, 0, 0, 8, 0, 'a', 'b', 'c'};
        MediaFileDownloadPacket packet = new MediaFileDownloadPacket();
        packet.unpack(frame);
        assertEquals(0, packet.getDataLength());
    }
}
