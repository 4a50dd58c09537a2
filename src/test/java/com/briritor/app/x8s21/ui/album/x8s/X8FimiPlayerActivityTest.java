package com.briritor.app.x8s21.ui.album.x8s;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.MediaInfo;

/**
 * The drone video player shows the video's name and length, plays it once the player is
 * prepared, and when it ends shows its controls with the play button again.
 */
@RunWith(RobolectricTestRunner.class)
public class X8FimiPlayerActivityTest {

    @Test
    public void playsTheVideoAndOffersPlayAgainAtItsEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), X8FimiPlayerActivity.class)
                .putExtra("FmMediaPlayer_FmMediaInfo", new MediaInfo("/sdcard/x8/VID_0002.MP4", "VID_0002.MP4", "00:10"));
        X8FimiPlayerActivity activity = Robolectric.buildActivity(X8FimiPlayerActivity.class, intent).setup().get();
        assertEquals("VID_0002.MP4", ((TextView) activity.findViewById(R.id.tv_photo_name)).getText().toString());
        assertEquals("00:10", ((TextView) activity.findViewById(R.id.total_time_tv)).getText().toString());
        // The player stand-in reports prepared, then the end of the stream.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_contoller).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_btn).getVisibility());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.time_current_tv)).getText().toString());
    }
}
