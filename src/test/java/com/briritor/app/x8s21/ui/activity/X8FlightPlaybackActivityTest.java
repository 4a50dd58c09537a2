package com.briritor.app.x8s21.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.adapter.FlightLogAdapter;
import app.flightlog.DroneMapFragment;
import app.flightlog.FlightLogLoader;
import app.locale.AppConfig;
import app.locale.AppContextHolder;
import app.util.AppDirs;
import app.util.AudioFiles;

import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import v6.CoordinateConverter;

/**
 * A flight recorded as the app records it (the flight controller's heart and sport-state reports
 * while flying) is listed under its day, opens in the player from its row, and plays its first
 * and last positions onto the map, with its error report in the left tools; seeking to the middle shows the middle moment's values. An
 * empty log beside it is listed but not counted as playable, as the loader does.
 */
@RunWith(RobolectricTestRunner.class)
public class X8FlightPlaybackActivityTest {
    private static final int MOMENTS = 10;
    private static final double LAT = 22.5431, LON = 113.9436;

    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        AudioFiles.delete(new File(AppDirs.getLogDir("")));
        AppConfig.getInstance().logDir = "";
    }

    @Test
    public void recordedFlightIsListedAndPlaysBack() throws Exception {
        File log = recordFlight();
        new File(log.getParentFile(), "flight_2026-01-01_00-00-00.fl").createNewFile();

        // The list's screen hosts the adapter.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FlightLogAdapter adapter = new FlightLogAdapter(host, () -> { });
        List<Message> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(Message.obtain(msg));
            }
        };
        FlightLogLoader loader = new FlightLogLoader(adapter, handler, true, false, false);
        loader.start();
        loader.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.get(0).what);
        assertEquals("playable", 1, results.get(0).arg1);
        assertEquals("listed", 2, results.get(0).arg2);
        List<X8FlightLogFile> listed = adapter.getRootSection().getLogFiles();
        int row = 0;
        while (!listed.get(row).getPlaybackFile().equals(log)) {
            row++;
        }
        assertEquals(log.getParentFile(), listed.get(row).getFile());

        // The row (after the day's header) opens the player on the log.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 1);
        adapter.onBindViewHolder(holder, row + 1);
        holder.itemView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(log.getAbsolutePath(), intent.getStringExtra("x8_flightlog_path"));

        X8FlightPlaybackActivity activity = Robolectric.buildActivity(X8FlightPlaybackActivity.class, intent).setup().get();
        SeekBar seekBar = activity.findViewById(R.id.x8_seebar_paly);
        for (int i = 0; i < 100 && seekBar.getMax() != MOMENTS; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(MOMENTS, seekBar.getMax());
        DroneMapFragment map = (DroneMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment);

        activity.findViewById(R.id.x8_btn_paly).performClick();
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
        // At the end the drawn track is cleared for the next run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, map.getTrackPoints().size());

        activity.onStartTrackingTouch(seekBar);
        seekBar.setProgress(MOMENTS / 2);
        activity.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("H 5.0 m", text(activity, R.id.x8_tv_playback_height));
        assertEquals("00:05", text(activity, R.id.x8_tv_playback_flight_time));
        // The track is drawn again up to the middle moment, which it ends at.
        assertEquals(MOMENTS / 2 + 1, map.getTrackPoints().size());
        assertEquals(onMap(MOMENTS / 2), map.getTrackPoints().get(MOMENTS / 2));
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

    private static String text(X8FlightPlaybackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
