package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.StartRun;

/**
 * The ISO/shutter lists of the camera settings: a row picked reaches the panel with the list's key,
 * only once the list takes clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class StringListAdapterTest {

    @Test
    public void pickedRowReachesTheListenerOnlyWhenClickable() {
        // Shown on a screen, as the camera settings panel shows it.
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<>();
        StringListAdapter adapter = new StringListAdapter(context, Arrays.asList("100", "200", "400"),
                (key, value, position) -> picked.add(key + "=" + value + "@" + position), "iso");
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        context.setContentView(list);
        layout(list);

        StartRun.click(list.getChildAt(1));
        assertTrue("no pick while the list is locked", picked.isEmpty());

        adapter.setClickEnabled(true);
        layout(list);
        StartRun.click(list.getChildAt(2));
        assertEquals(Arrays.asList("iso=400@2"), picked);
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
    }
}
