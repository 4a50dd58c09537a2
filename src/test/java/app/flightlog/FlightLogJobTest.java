package app.flightlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.locale.AppConfig;
import app.locale.AppContextHolder;
import app.util.AppDirs;
import app.util.AudioFiles;

import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8FlightPlaybackActivity;
import com.briritor.x8sdk.entity.FLatLng;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briritor.host.HostConstants;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.VendorServer;

import start.DroneLink;
import start.MainScreen;
import start.StartRun;
import v6.CoordinateConverter;

/**
 * A flight recorded as the app records it (the flight controller's heart and
 * sport-state reports while flying) is listed in the flight-log list that the general settings page
 * opens, under its day; its row opens the player, which plays its first and last positions onto the
 * map, with its error report in the left tools, and seeking to the middle shows the middle moment;
 * syncing from the list uploads it to the vendor's server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class FlightLogJobTest {
    private static final int MOMENTS = 10;
    private static final double LAT = 22.5431, LON = 113.9436;

    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void recordedFlightIsListedAndPlaysBack() throws Exception {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        AudioFiles.delete(new File(AppDirs.getLogDir("")));
        AppConfig.getInstance().logDir = "";
        File log = recordFlight();
        // A log with nothing in it beside: listed, but not played, as the loader does.
        new File(log.getParentFile(), "flight_2026-01-01_00-00-00.fl").createNewFile();

        Activity main = MainScreen.open();
        StartRun.tap(main, "x8_ibtn_setting");
        StartRun.tap(main, "rl_general");
        StartRun.tap(main, "x8_ll_flightlog");
        assertTrue("list loaded", DroneLink.waitFor(() -> "2".equals(text(main, R.id.x8_tv_playback_number_value))));
        StartRun.tap(main, "x8_btn_playback");

        // The log's row (after the day's header) shows its day and opens the player on it.
        RecyclerView list = main.findViewById(R.id.x8_ryv_flight_log);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            TextView date = list.getChildAt(i).findViewById(R.id.x8_flightlog_itme_date);
            if (date != null && !date.getText().toString().contains("2026-01-01")) {
                row = list.getChildAt(i);
                assertTrue(date.getText().toString(), date.getText().toString().startsWith(log.getParentFile().getName()));
            }
        }
        assertNotNull("the log's row", row);
        StartRun.click(row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(log.getAbsolutePath(), intent.getStringExtra("x8_flightlog_path"));

        X8FlightPlaybackActivity activity = Robolectric.buildActivity(X8FlightPlaybackActivity.class, intent).setup().get();
        SeekBar seekBar = activity.findViewById(R.id.x8_seebar_paly);
        assertTrue("log read", DroneLink.waitFor(() -> seekBar.getMax() == MOMENTS));
        DroneMapFragment map = (DroneMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment);

        StartRun.click(activity.findViewById(R.id.x8_btn_paly));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(onMap(0), map.getTrackPoints().get(0));
        // The moment's error shows in the left tools' list, as on the flight screen.
        RecyclerView errors = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.main_left_tools)).getChildAt(0);
        assertEquals(1, errors.getAdapter().getItemCount());
        // One moment a second; the last one shown brings the progress to the end.
        for (int i = 0; i < 2 * MOMENTS && seekBar.getProgress() < MOMENTS; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        List<LatLng> track = map.getTrackPoints();
        assertEquals(MOMENTS, track.size());
        assertEquals(onMap(MOMENTS - 1), track.get(MOMENTS - 1));
        assertEquals("H 9.0 m", text(activity, R.id.x8_tv_playback_height));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onStartTrackingTouch(seekBar);
        seekBar.setProgress(MOMENTS / 2);
        activity.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("H 5.0 m", text(activity, R.id.x8_tv_playback_height));
        assertEquals("00:05", text(activity, R.id.x8_tv_playback_flight_time));
        assertEquals(onMap(MOMENTS / 2), map.getTrackPoints().get(MOMENTS / 2));
        // The track up to the seek lies where play drew it.
        assertEquals(onMap(0), map.getTrackPoints().get(0));

        // Syncing from the list uploads the log to the vendor's server (its stand-in keeps the
        // day/file name and the size it got).
        File state = File.createTempFile("vendor", ".json");
        Files.write(state.toPath(), "{}".getBytes());
        VendorServer server = new VendorServer(state);
        server.start(URI.create(HostConstants.HostURL).getPort(), 0);
        try {
            StartRun.tap(main, "x8_img_playback_syn");
            StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
            assertTrue("uploaded", DroneLink.waitFor(() -> uploaded(state) != null));
            JSONObject sent = uploaded(state).getJSONObject(0);
            assertEquals(log.getParentFile().getName() + "/" + log.getName(), sent.getString("name"));
            assertEquals(log.length(), sent.getLongValue("size"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void playAtTheEndPlaysTheFlightAgain() throws Exception {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        AudioFiles.delete(new File(AppDirs.getLogDir("")));
        AppConfig.getInstance().logDir = "";
        Intent intent = new Intent().putExtra("x8_flightlog_path", recordFlight().getAbsolutePath());
        X8FlightPlaybackActivity activity = Robolectric.buildActivity(X8FlightPlaybackActivity.class, intent).setup().get();
        SeekBar seekBar = activity.findViewById(R.id.x8_seebar_paly);
        assertTrue("log read", DroneLink.waitFor(() -> seekBar.getMax() == MOMENTS));
        StartRun.click(activity.findViewById(R.id.x8_btn_paly));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MOMENTS + 1));
        assertEquals(MOMENTS, seekBar.getProgress());

        // Play at the end starts over from the first moment and goes on playing.
        StartRun.click(activity.findViewById(R.id.x8_btn_paly));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("still playing at " + seekBar.getProgress(), seekBar.getProgress() >= 2 && seekBar.getProgress() < MOMENTS);
    }

    private static JSONArray uploaded(File state) {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(state.toPath()))).getJSONArray("flightlogs");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Moment i: the aircraft i metres up, 0.001 degrees further north each moment. */
    private static File recordFlight() {
        AppConfig config = AppConfig.getInstance();
        config.setFlyingState(1);
        String name = config.getCurrentLogFileName();
        for (int i = 0; i < MOMENTS; i++) {
            config.handleState(report(1, ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN)
                    .putShort((short) i).putShort((short) i).put((byte) 2).put((byte) 2).put((byte) 3).put((byte) 4)), true);
            config.handleState(report(2, ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN)
                    .putDouble(LON).putDouble(LAT + 0.001 * i).putFloat(i)), true);
            if (i == 0) {
                // An error report: the first word with bit 2 set.
                config.handleState(report(4, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(4)), true);
            }
        }
        config.setFlyingState(0);
        File day = new File(AppDirs.getLogDir("")).listFiles()[0];
        return new File(day, name);
    }

    private static byte[] report(int msgId, ByteBuffer fields) {
        byte[] body = new byte[4 + fields.capacity()];
        body[0] = 12;
        body[1] = (byte) msgId;
        System.arraycopy(fields.array(), 0, body, 4, fields.capacity());
        return body;
    }

    private static LatLng onMap(int moment) {
        FLatLng gcj = CoordinateConverter.wgsToGcj(LAT + 0.001 * moment, LON);
        return new LatLng(gcj.latitude, gcj.longitude);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
