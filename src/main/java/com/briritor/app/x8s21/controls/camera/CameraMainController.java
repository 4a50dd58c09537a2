/*
 * Shows the camera's settings as a one-column list whose rows depend on whether the camera is
 * taking photos or recording. updateParams rebuilds the row list from a key-to-value map, and the
 * inner adapter draws each row as a title and a value. While the panel is hidden, rows are dimmed
 * and clicks are ignored. Clicking a row passes its key, shown value and holder to the click
 * listener. bindView must run before updateParams or onVisibilityChanged, since both use the
 * adapter it creates.
 */
package com.briritor.app.x8s21.controls.camera;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import app.adapter.holder.ParamItemClickListener;
import app.flow.BaseControlView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main list of the camera mode settings: one row per parameter with its current value. A
 * click on a row asks the listener to open that parameter's sub-menu.
 */
public class CameraMainController extends BaseControlView {

    /** Rows shown while taking photos: parameter key and title. */
    private static final String[] PHOTO_KEYS = {"capture_mode", "photo_size", "photo_format", "awb",
            "digital_effect", "camera_style", "metering_mode"};
    /**
     * Paired by index with PHOTO_KEYS, so both arrays must keep the same length and order; a
     * shorter title array makes updateParams throw.
     */
    private static final int[] PHOTO_TITLES = {R.string.x8_photo_mode, R.string.x8_photo_size,
            R.string.x8_photo_format, R.string.x8_camera_awb, R.string.x8_camera_digita,
            R.string.x8_camera_style, R.string.x8_camera_metering};
    /** Rows shown while recording. */
    private static final String[] RECORD_KEYS = {"record_mode", "video_resolution", "video_quality",
            "video_encode", "awb", "digital_effect", "camera_style", "metering_mode"};
    /**
     * Paired by index with RECORD_KEYS in the same way: eight keys and eight titles.
     */
    private static final int[] RECORD_TITLES = {R.string.x8_record_mode, R.string.x8_video_resolution,
            R.string.x8_record_quality, R.string.x8_video_encode_mode, R.string.x8_camera_awb,
            R.string.x8_camera_digita, R.string.x8_camera_style, R.string.x8_camera_metering};

    /**
     * Each entry is {key, title, shown value}; onBindViewHolder reads them by index 1 and 2 and
     * passes index 0 to the listener.
     */
    private final List<String[]> rows = new ArrayList<>();
    private RowAdapter adapter;
    private ParamItemClickListener paramClickListener;
    /**
     * Read at bind time for the row's alpha and again at click time, so a row bound while enabled
     * still ignores clicks once the panel is hidden.
     */
    private boolean enabled = true;

    public CameraMainController(View root) {
        super(root);
    }

    @Override
    public void bindView(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.param_recycler);
        // The recycler itself becomes the base class's overlay view.
        overlayView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        adapter = new RowAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
    }

    public void setParamClickListener(ParamItemClickListener listener) {
        this.paramClickListener = listener;
    }

    /**
     * Rows are clickable only while the panel is active.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        enabled = visible;
        // Rebinds every row so the new alpha and click state take effect at once.
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows for the capture mode; "camera_style" shows saturation and contrast
     * together.
     */
    public void updateParams(CameraSettings.CaptureMode mode, Map<String, String> values) {
        // Both record and recording use the record rows; any other mode, including null, falls
        // back to the photo rows.
        boolean record = mode == CameraSettings.CaptureMode.record || mode == CameraSettings.CaptureMode.recording;
        String[] keys = record ? RECORD_KEYS : PHOTO_KEYS;
        int[] titles = record ? RECORD_TITLES : PHOTO_TITLES;
        // Rows are replaced, not merged, so switching mode drops rows that belong only to the
        // other set.
        rows.clear();
        for (int i = 0; i < keys.length; i++) {
            String value = values.get(keys[i]);
            // For example, saturation "2" and contrast "-1" give the value "2/-1". Without a
            // saturation entry the row shows the plain camera_style value.
            if (keys[i].equals("camera_style") && values.get("saturation") != null) {
                value = values.get("saturation") + "/" + values.get("contrast");
            }
            // A key missing from the map shows as an empty value rather than "null"; the map
            // itself must not be null.
            rows.add(new String[]{keys[i], getStringById(titles[i]), value == null ? "" : value});
        }
        adapter.notifyDataSetChanged();
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(parent.getContext());
            TextView value = new TextView(parent.getContext());
            value.setGravity(Gravity.END);
            // Zero width with weight 1 on both views gives title and value half the row each.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
            // hold the row.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final String[] row = rows.get(position);
            // Child 0 is the title and child 1 is the value, in the order onCreateViewHolder adds
            // them.
            LinearLayout layout = (LinearLayout) holder.itemView;
            ((TextView) layout.getChildAt(0)).setText(row[1]);
            ((TextView) layout.getChildAt(1)).setText(row[2]);
            // A disabled row is drawn at 40% opacity.
            holder.itemView.setAlpha(enabled ? 1.0f : 0.4f);
            holder.itemView.setOnClickListener(v -> {
                if (enabled && paramClickListener != null) {
                    // The lambda captures this row's array, so the key and value sent are those at
                    // bind time; updateParams rebinds all rows, which replaces them.
                    paramClickListener.bindSubParamMenu(row[0], row[2], holder);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
