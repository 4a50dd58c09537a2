package com.briritor.app.x8s21.ui.album.x8s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.util.StoragePaths;

import com.briritor.app.x8s21.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * Drone video player: from the album the album key opens, the camera's video is
 * downloaded onto the phone; tapping it on the phone tab plays it in the player, which shows its
 * name, plays it once prepared and at its end shows its controls with the play button again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class DroneVideoPlayerTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void downloadedVideoPlaysInThePlayer() throws Exception {
        X8MediaActivity album = DroneAlbumTest.openAlbum();
        RecyclerView cameraList = album.getShownFragment().getView().findViewById(R.id.recycleview);
        assertTrue(DroneLink.waitFor(() -> cameraList.getAdapter().getItemCount() == 3));
        StartRun.click(album.findViewById(R.id.x8_media_select));
        DroneAlbumTest.layOut(cameraList);
        StartRun.click(cameraList.findViewHolderForAdapterPosition(2).itemView);
        StartRun.click(album.getShownFragment().getView().findViewById(R.id.ibtn_download));
        File dir = new File(StoragePaths.getLocalMediaPath());
        assertTrue("the video on the phone", DroneLink.waitFor(() -> {
            File[] files = dir.listFiles((d, name) -> name.endsWith("VID_0003.MP4"));
            return files != null && files.length > 0;
        }));

        StartRun.click(album.findViewById(R.id.x8_media_tab_local));
        RecyclerView phoneList = album.getShownFragment().getView().findViewById(R.id.recycleview);
        DroneAlbumTest.layOut(phoneList);
        StartRun.click(phoneList.findViewHolderForAdapterPosition(0).itemView);
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(X8FimiPlayerActivity.class.getName(), play.getComponent().getClassName());

        X8FimiPlayerActivity player = Robolectric.buildActivity(X8FimiPlayerActivity.class, play).setup().get();
        String name = ((TextView) player.findViewById(R.id.tv_photo_name)).getText().toString();
        assertTrue(name, name.endsWith("VID_0003.MP4"));
        // The player stand-in reports prepared, then the end of the stream.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.media_contoller).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_btn).getVisibility());
        assertEquals("00:00", ((TextView) player.findViewById(R.id.time_current_tv)).getText().toString());
    }
}
