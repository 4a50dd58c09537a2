package app.flightlog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.locale.AppConfig;
import app.locale.AppContextHolder;
import app.util.AppDirs;
import app.util.AudioFiles;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briritor.app.x8s21.R;
import com.briritor.host.HostConstants;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.VendorServer;

/**
 * The flight-log list counts the recorded flights, and syncing uploads each one to the vendor's
 * server (its stand-in keeps the day/file name and the size it got).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSyncViewTest {

    @Test
    public void listedLogsAreUploadedBySync() throws Exception {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        AudioFiles.delete(new File(AppDirs.getLogDir("")));
        AppConfig config = AppConfig.getInstance();
        config.logDir = "";
        config.setFlyingState(1);
        String name = config.getCurrentLogFileName();
        config.handleState(new byte[]{12, 1, 0, 0, 5, 0}, true);
        config.setFlyingState(0);
        File log = new File(new File(AppDirs.getLogDir("")).listFiles()[0], name);

        File state = File.createTempFile("vendor", ".json");
        Files.write(state.toPath(), "{}".getBytes());
        VendorServer server = new VendorServer(state);
        server.start(URI.create(HostConstants.HostURL).getPort(), 0);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout root = new FrameLayout(host);
            host.setContentView(root);
            new PlaybackSyncView(root, null);
            idle(Duration.ofMillis(500));
            assertEquals("1", ((TextView) root.findViewById(R.id.x8_tv_playback_number_value)).getText().toString());

            root.findViewById(R.id.x8_img_playback_syn).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.btn_right).performClick();
            JSONArray uploaded = null;
            for (int i = 0; i < 100 && uploaded == null; i++) {
                idle(Duration.ofMillis(100));
                Thread.sleep(50);
                uploaded = JSON.parseObject(new String(Files.readAllBytes(state.toPath()))).getJSONArray("flightlogs");
            }
            JSONObject sent = uploaded.getJSONObject(0);
            assertEquals(log.getParentFile().getName() + "/" + name, sent.getString("name"));
            assertEquals(log.length(), sent.getLongValue("size"));
        } finally {
            server.stop();
        }
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
