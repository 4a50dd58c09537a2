/*
 * Robolectric tests of the album screen, run against the real media folder and the shared
 * MediaManager singleton. setUp empties the folder and both of the singleton's lists, then writes
 * three small files. Each test then calls openAlbum, which lets the background load fill
 * getLoadedMedia before the screen is resumed and laid out. The tests compare the grid against two
 * lists: getLoadedMedia, which holds only the media items, and getPendingMedia, which holds the
 * grid's rows, including the head row and the day rows. closeAlbum destroys the controller that
 * openAlbum stored, so every test has to open the album.
 */
package com.briritor.album.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.language.LanguageConfig;
import com.example.album.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import album.MediaManager;
import app.adapter.MediaGridAdapter;
import app.adapter.TitleDescriptionViewHolder;
import app.locale.AppContextHolder;
import app.locale.LanguageManager;
import app.util.StoragePaths;

import start.StartRun;

/**
 * The phone album lists the photos and videos of its folder, and deleting one, from the grid or
 * from the photo pager, removes the file and its item.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAlbumTest {
    /**
     * The album's folder from StoragePaths; setUp empties it and refills it for each test.
     */
    private File dir;
    /**
     * Set only by openAlbum and destroyed in closeAlbum.
     */
    private ActivityController<MediaActivity> album;

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        LanguageManager.getInstance().setLanguageModel(LanguageConfig.defaultLanguage);
        // The app's start (the launcher) sets up what the album's images need.
        StartRun.agree(StartRun.launch());
        // mkdirs comes first because listFiles returns null for a directory that does not exist,
        // and the loop below would then fail.
        dir = new File(StoragePaths.getLocalMediaPath());
        dir.mkdirs();
        // Other screens' tests may have left media there and in the shared lists.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // The singleton outlives each test, so both of its lists are reset here before the counts
        // below are checked.
        store().clearAll();
        store().resetCollection();
        // The tests expect two loaded media from these three files, so the text file is the one
        // the album must skip.
        write("IMG_0001.JPG");
        write("VID_0002.MP4");
        write("notes.txt");
    }

    /**
     * Creates or overwrites a three-byte file in the folder; the tests check only names,
     * modification times and whether the file exists.
     */
    private void write(String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    /**
     * The process-wide store whose lists the screen fills and the tests read.
     */
    private static MediaManager<MediaModel> store() {
        return MediaManager.getInstance();
    }

    /**
     * Runs create and start so loading begins, then idles the main looper. It then polls up to 100
     * times at 20 ms, so for at most 2 seconds, until two media are loaded. It waits 50 ms more
     * and idles again, so the queued adds reach the adapter before postCreate, resume and visible
     * lay the screen out.
     */
    private MediaActivity openAlbum() throws Exception {
        album = Robolectric.buildActivity(MediaActivity.class).create().start();
        shadowOf(Looper.getMainLooper()).idle();
        // The grid adds its items through the main thread's queue; the screen is laid out once
        // they are in, as it would be a frame later on a phone.
        List<MediaModel> media = store().getLoadedMedia();
        // The loop also ends when time runs out; the test then goes on, and the count assertions
        // report the shortfall.
        for (int i = 0; i < 100 && media.size() < 2; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        album.postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return album.get();
    }

    @After
    public void closeAlbum() {
        // Closing the album empties its shared lists, as leaving the screen does.
        album.destroy();
        StartRun.finishAll();
    }

    /**
     * The fragment's view exists only after openAlbum, so this must not be called before it.
     */
    private RecyclerView grid(MediaActivity activity) {
        return (RecyclerView) activity.getMediaFragment().getView().findViewById(R.id.recycleview);
    }

    @Test
    public void listsThePhotosAndVideosOfTheFolder() throws Exception {
        MediaActivity activity = openAlbum();
        List<MediaModel> media = store().getLoadedMedia();
        // Three files were written but only two are counted, so notes.txt is not listed.
        assertEquals(2, media.size());
        // Head row, the day's row, then the photo and the video.
        assertEquals(4, grid(activity).getAdapter().getItemCount());
    }

    /**
     * The new file is written first and then added through the adapter, as a new capture would be.
     * The grid's child count checks that the added item got a view of its own.
     */
    @Test
    public void aPhotoAddedToTheShownGridTakesOneRow() throws Exception {
        MediaActivity activity = openAlbum();
        RecyclerView grid = grid(activity);
        write("IMG_0003.JPG");
        MediaModel photo = new MediaModel();
        photo.setName("IMG_0003.JPG");
        photo.setFileLocalPath(new File(dir, "IMG_0003.JPG").getPath());
        photo.setThumLocalFilePath(photo.getFileLocalPath());
        ((MediaGridAdapter<MediaModel>) grid.getAdapter()).requestAddItem(photo);
        // The same wait of up to 2 seconds, here for a third loaded item.
        for (int i = 0; i < 100 && store().getLoadedMedia().size() < 3; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        // A frame may lay the grid out before the main thread gets to the insert.
        layOut(grid);
        shadowOf(Looper.getMainLooper()).idle();
        // Head row, the day's row, then the three media.
        assertEquals(5, grid.getChildCount());
    }

    /**
     * Measures the grid at exactly its current size and lays it out at its current bounds, so its
     * child views are rebuilt without a real frame. requestLayout comes first so that measure and
     * layout are not skipped as already done.
     */
    private static void layOut(RecyclerView grid) {
        grid.requestLayout();
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    /**
     * The first two files are dated before the album opens, and two more arrive afterwards in the
     * order 10, then 5. The day rows in getPendingMedia must come out newest first.
     */
    @Test
    public void eachNewDayGoesInDateOrder() throws Exception {
        // Days 2 and 7 are shown, then day 10 and day 5 come in.
        dated("IMG_0001.JPG", 2);
        dated("VID_0002.MP4", 7);
        MediaGridAdapter<MediaModel> adapter = (MediaGridAdapter<MediaModel>) grid(openAlbum()).getAdapter();
        for (int day : new int[]{10, 5}) {
            MediaModel photo = new MediaModel();
            // The names come out as IMG_0010.JPG and IMG_005.JPG; they only need to differ from
            // the existing files.
            photo.setFileLocalPath(dated("IMG_00" + day + ".JPG", day).getPath());
            adapter.requestAddItem(photo);
        }
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder days = new StringBuilder();
        for (MediaModel row : store().getPendingMedia()) {
            if (row.isCategory()) {
                // Characters 8 to 10 of the formatted date are the day; from a title such as
                // "2026.12.02" this gives "02".
                days.append(row.getFormatDate().substring(8, 10)).append(' ');
            }
        }
        assertEquals("10 07 05 02 ", days.toString());
    }

    /**
     * Sets the modification time to noon on the given day of one fixed month, so each day's row
     * follows from this day number alone.
     */
    private File dated(String name, int day) throws Exception {
        write(name);
        File file = new File(dir, name);
        file.setLastModified(new GregorianCalendar(2026, Calendar.DECEMBER, day, 12, 0).getTimeInMillis());
        return file;
    }

    /**
     * Walks the grid's rows by adapter position and skips the head row and the day rows. A video
     * must open the player with its path. A photo must open the pager with its index in
     * getLoadedMedia, which differs from its row index because the pager counts media only.
     */
    @Test
    public void tappingAnItemOpensThePhotoPagerOrTheVideoPlayer() throws Exception {
        MediaActivity activity = openAlbum();
        RecyclerView grid = grid(activity);
        List<MediaModel> rows = store().getPendingMedia();
        for (int i = 0; i < rows.size(); i++) {
            MediaModel row = rows.get(i);
            if (row.isHeadView() || row.isCategory()) {
                continue;
            }
            // Relies on every media row having a view holder after openAlbum's layout; a position
            // that is not laid out has none.
            StartRun.click(grid.findViewHolderForAdapterPosition(i).itemView);
            // getNextStartedActivity takes each intent off the queue, so every tap is checked
            // against its own intent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (row.isVideo()) {
                assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(row.getFileLocalPath(), next.getStringExtra("videoPlayUrl"));
            } else {
                assertEquals(MediaDetailActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(store().getLoadedMedia().indexOf(row), next.getIntExtra("selectPosition", -1));
            }
        }
    }

    /**
     * Turns on selection mode, selects everything and deletes it. Afterwards no file, loaded item
     * or grid row may be left, not even the head row.
     */
    @Test
    public void deleteFromTheGridRemovesFileAndItem() throws Exception {
        MediaActivity activity = openAlbum();
        StartRun.click(activity.findViewById(R.id.media_select_btn));
        // The item is captured before the deletion, because the list empties afterwards.
        MediaModel photo = store().getLoadedMedia().get(0);
        StartRun.click(activity.findViewById(R.id.all_select_btn));
        StartRun.click(activity.findViewById(R.id.bottom_delete_ibtn));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(photo.getFileLocalPath()).exists());
        assertEquals(0, store().getLoadedMedia().size());
        assertEquals(0, grid(activity).getAdapter().getItemCount());
    }

    /**
     * Opens the pager at position 0 twice and deletes the item shown each time. With newest-first
     * order this removes the day-10 photo, then the day-7 photo. Each day that loses its last item
     * must drop its day row.
     */
    @Test
    public void daysEmptiedInThePhotoPagerLeaveTheGrid() throws Exception {
        // Days 10 and 7 hold a photo each, deleted one after the other in the pager; day 2 stays.
        dated("IMG_0001.JPG", 10);
        dated("IMG_0007.JPG", 7);
        dated("VID_0002.MP4", 2);
        MediaActivity album = openAlbum();
        // Waits up to 2 seconds for all three files to be loaded.
        for (int i = 0; i < 100 && store().getLoadedMedia().size() < 3; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh pager is built on each pass. After the first deletion, position 0 is the next
        // remaining item.
        for (int i = 0; i < 2; i++) {
            Intent intent = new Intent(album, MediaDetailActivity.class).putExtra("selectPosition", 0);
            StartRun.click(Robolectric.buildActivity(MediaDetailActivity.class, intent).setup().get()
                    .findViewById(R.id.bottom_delete_ibtn));
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView grid = grid(album);
        // The children are read from the laid-out grid, so a layout pass must run after the
        // deletions.
        layOut(grid);
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            RecyclerView.ViewHolder row = grid.getChildViewHolder(grid.getChildAt(i));
            if (row instanceof TitleDescriptionViewHolder) {
                days.append(((TitleDescriptionViewHolder) row).titleView.getText()).append(' ');
            }
        }
        assertEquals("2026.12.02 ", days.toString());
    }

    /**
     * Deletes the first item from the pager and checks the file, both lists, and that the other
     * file still exists.
     */
    @Test
    public void deleteInThePhotoPagerRemovesTheGridItem() throws Exception {
        MediaActivity album = openAlbum();
        // The checks below read this same reference after the deletion, so they rely on it showing
        // the removal.
        List<MediaModel> media = store().getLoadedMedia();
        MediaModel first = media.get(0);
        Intent intent = new Intent(album, MediaDetailActivity.class).putExtra("selectPosition", 0);
        MediaDetailActivity detail = Robolectric.buildActivity(MediaDetailActivity.class, intent).setup().get();
        StartRun.click(detail.findViewById(R.id.bottom_delete_ibtn));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(first.getFileLocalPath()).exists());
        assertEquals(1, media.size());
        assertFalse(store().getPendingMedia().contains(first));
        assertTrue(new File(media.get(0).getFileLocalPath()).exists());
    }
}
