/*
 * Exercises the black-box log list three ways: through BlackBoxLogView over log files written on
 * disk, with uploads sent to a local VendorServer that writes what it receives into a JSON file;
 * through BlackBoxAdapter row binding alone; and through BlackBoxLogLoader's grouping of files by
 * day. Each case that reads files first wipes the app base directory so only the logs it writes
 * are found. A saved user detail is shared state and is cleared after every case.
 */
package app.blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.gallery.BlackBoxAdapter;
import app.locale.AppContextHolder;
import app.model.TrackGroup;
import app.model4.BlackBoxFileItem;
import app.upload.ItemState;
import app.util.AppDirs;
import app.util.AudioFiles;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.briritor.app.x8s.R;
import com.briritor.host.HostConstants;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.VendorServer;
import start.DroneLink;
import start.StartRun;

/**
 * The black-box list has no host in the built screens (no page, panel or route builds it),
 * so it is built here as its host would: inflated into a parent view, with a callback for leaving.
 * The downloaded logs are listed under their days; "upload all" sends each to the vendor's server
 * (its stand-in keeps the day/file name); delete clears them and the list shows it has none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class BlackBoxJobTest {

    @After
    public void tearDown() {
        // Clears the signed-in user saved in the first case so it does not carry into later cases.
        HostConstants.saveUserDetail(null);
    }

    @Test
    public void logsAreListedUploadedAndDeleted() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.setAppContext(host.getApplicationContext());
        // Empties the base directory so the list holds only the two logs written next.
        AudioFiles.delete(new File(AppDirs.getBaseDir()));
        File first = log("2026-05-01", "flight_2026-05-01_10-20-30.fl");
        File second = log("2026-05-02", "flight_2026-05-02_08-00-00.fl");
        // Signed in (the account's own job): uploads need a user id.
        HostConstants.saveUserDetail("{\"fimiId\":\"pilot\"}");

        FrameLayout parent = new FrameLayout(host);
        host.setContentView(parent);
        boolean[] exited = {false};
        // Builds its rows into parent; the callback records that the return button asked to leave.
        new BlackBoxLogView(parent, () -> exited[0] = true);
        RecyclerView list = parent.findViewById(R.id.ryv_black_box);
        // Four items: two day headers plus one log under each day.
        assertTrue("logs loaded", DroneLink.waitFor(() -> list.getAdapter().getItemCount() == 4));
        // Not asserted; it only waits for the four rows to be laid out, since texts reads attached
        // children only.
        DroneLink.waitFor(() -> list.getChildCount() == 4);
        // Newest day first. Header rows show the day; log rows show the date and time that also
        // appear in the file name, for example flight_2026-05-02_08-00-00.fl gives 2026-05-02
        // 08:00:00.
        assertEquals("[2026-05-02, 2026-05-02 08:00:00, 2026-05-01, 2026-05-01 10:20:30]", texts(list).toString());

        // The server writes what it receives into this file, so it starts as an empty JSON object.
        File state = File.createTempFile("vendor", ".json");
        Files.write(state.toPath(), "{}".getBytes());
        VendorServer server = new VendorServer(state);
        // Listens on the port from HostConstants.HostURL, so the app's upload requests reach this
        // server.
        server.start(URI.create(HostConstants.HostURL).getPort(), 0);
        Button toggle = parent.findViewById(R.id.btn_upload_toggle);
        try {
            StartRun.click(toggle);
            // Uploading is over when the toggle's text returns to the upload-all string.
            assertTrue("uploaded", DroneLink.waitFor(() -> host.getString(R.string.x8_modify_black_box_upload_all).equals(toggle.getText().toString())));
            JSONArray sent = JSON.parseObject(new String(Files.readAllBytes(state.toPath()))).getJSONArray("flightlogs");
            assertEquals(2, sent.size());
            // Entries come in list order, newer day first, each named day/file name.
            assertEquals("2026-05-02/" + second.getName(), sent.getJSONObject(0).getString("name"));
            assertEquals("2026-05-01/" + first.getName(), sent.getJSONObject(1).getString("name"));
        } finally {
            // Stops the server even if an upload assert fails, so the port is free for later
            // cases.
            server.stop();
        }

        StartRun.click(parent.findViewById(R.id.img_delete));
        // The delete asks for confirmation in a dialog; its right button confirms.
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertTrue("deleted", DroneLink.waitFor(() -> parent.findViewById(R.id.tv_no_files).getVisibility() == View.VISIBLE));
        assertEquals(0, list.getAdapter().getItemCount());
        // Delete removes the files from disk, not only the rows from the list.
        assertFalse(first.exists() || second.exists());

        StartRun.click(parent.findViewById(R.id.img_return));
        // The return button's click calls the callback given to the view.
        assertTrue(exited[0]);
    }

    /** A row that showed an idle log and is reused for one already queued takes no upload tap. */
    @Test
    public void reusedRowOfAQueuedLogTakesNoTap() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BlackBoxFileItem idle = new BlackBoxFileItem();
        idle.bindFile(new File("flight_2026-05-01_10-20-30.fl"), "2026-05-01");
        BlackBoxFileItem queued = new BlackBoxFileItem();
        queued.bindFile(new File("flight_2026-05-01_11-00-00.fl"), "2026-05-01");
        // Only the second item is queued; the first keeps its default state.
        queued.setState(ItemState.WAIT);
        BlackBoxAdapter adapter = new BlackBoxAdapter(host);
        adapter.addSection("2026-05-01", new TrackGroup("2026-05-01", Arrays.asList(idle, queued), true));
        // View type 1 is a log row; type 0 is a day header, as the last case's asserted types
        // show.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 1);
        // Position 0 is the day header, so 1 binds the idle log.
        adapter.onBindViewHolder(row, 1);
        View saveFlag = row.itemView.findViewById(R.id.rlSaveFlag);
        assertTrue(saveFlag.hasOnClickListeners());
        // Rebinding the same holder to the queued log must remove the listener the idle bind set,
        // not leave it in place.
        adapter.onBindViewHolder(row, 2);
        assertFalse(saveFlag.hasOnClickListeners());
    }

    /** A day's log modified after another day's log still goes under its own day. */
    @Test
    public void interleavedDaysKeepTheirOwnSections() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.setAppContext(host.getApplicationContext());
        AudioFiles.delete(new File(AppDirs.getBaseDir()));
        // Timestamps interleave the days: 05-01 10:20 is newest, 05-02 is one minute older and
        // 05-01 09:00 two minutes older. The times set here replace the ones log() sets.
        long now = System.currentTimeMillis();
        log("2026-05-01", "flight_2026-05-01_10-20-30.fl").setLastModified(now);
        log("2026-05-02", "flight_2026-05-02_08-00-00.fl").setLastModified(now - 60000);
        log("2026-05-01", "flight_2026-05-01_09-00-00.fl").setLastModified(now - 120000);
        BlackBoxAdapter adapter = new BlackBoxAdapter(host);
        // Results are handed back through a main-looper handler, so the looper is run before the
        // adapter is read.
        new BlackBoxLogLoader(adapter, new Handler(Looper.getMainLooper()), true).loadFiles();
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        // The first day's header and its two logs, then the second day's header and its log.
        assertEquals(Arrays.asList(0, 1, 1, 0, 1), types);
    }

    /**
     * Writes 100 zero bytes into the day's log directory, creating it first if needed.
     */
    private static File log(String day, String name) throws Exception {
        File file = new File(AppDirs.getLogDir(day), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[100]);
        // A day ending in 1 is made one minute older: 2026-05-01 files get now minus 60000 ms and
        // 2026-05-02 files get now, which puts the second day first in the list.
        file.setLastModified(System.currentTimeMillis() - (day.endsWith("1") ? 60000 : 0));
        return file;
    }

    /**
     * Reads tvItme1 from each attached child in display order; rows not laid out are not counted.
     */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tvItme1)).getText().toString());
        }
        return texts;
    }
}
