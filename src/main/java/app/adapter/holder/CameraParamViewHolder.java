package app.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.controls.camera.CameraSettings;

import app.flight.SubParamItem;
import app.flow.IntCallback;
import app.midaro.mission.DroneCommands;

/**
 * One option row of a camera sub-parameter list. Its special container holds either a second
 * level of choices (video resolution frame rates) or a slider (saturation, contrast).
 */
public class CameraParamViewHolder extends RecyclerView.ViewHolder {

    private final CameraParamListener listener;
    private final TextView optionText;
    private final FrameLayout specialContainer;
    private IntCallback indexListener;
    private SubParamItem model;
    private int position;

    public CameraParamViewHolder(View itemView, CameraParamListener listener) {
        super(itemView);
        this.listener = listener;
        optionText = new TextView(itemView.getContext());
        specialContainer = new FrameLayout(itemView.getContext());
        ((ViewGroup) itemView).addView(optionText);
        ((ViewGroup) itemView).addView(specialContainer);
    }

    /**
     * The row of the current value, or else the row clicked last, is shown selected.
     */
    public void bind(SubParamItem model, int position, boolean enabled, int lastPosition) {
        this.model = model;
        this.position = position;
        String option = model.getOptions().get(position);
        optionText.setText(option);
        boolean selected = option.equals(model.getParamValue()) || (position == lastPosition && !enabled);
        itemView.setSelected(selected);
        optionText.setEnabled(enabled);
    }

    /** Saturation and contrast rows get a slider in their special container. */
    public void applyColorStyle() {
        specialContainer.removeAllViews();
        final String key = position == 1 ? "saturation" : "contrast";
        SeekBar seekBar = new SeekBar(itemView.getContext());
        seekBar.setMax(256);
        String stored = model.getOptionMap().get(key);
        if (stored != null && stored.matches("\\d+")) {
            seekBar.setProgress(Integer.parseInt(stored));
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                if (listener != null) listener.onScrollEnableChanged(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                if (listener != null) {
                    listener.onScrollEnableChanged(true);
                    listener.onValueChanged(key, s.getProgress());
                }
            }
        });
        specialContainer.addView(seekBar);
    }

    /** Sharpness has no setting of its own here: the row is shown dimmed. */
    public void applySharpnessStyle() {
        itemView.setEnabled(false);
        itemView.setAlpha(0.4f);
    }

    /** While recording no camera setting can change. */
    public boolean isTitleLocked(String title) {
        return CameraSettings.captureMode == CameraSettings.CaptureMode.recording;
    }

    /** The sharpness row of the style list takes no clicks. */
    public boolean isTitleRestricted(String title) {
        return title != null && title.equals(itemView.getContext().getString(R.string.x8_camera_style))
                && model.getOptions().get(position).equals(itemView.getContext().getString(R.string.x8_camera_sharpness));
    }

    /** Row 0 is the title entry, not an option. */
    public boolean isOptionBlocked(String title, int position) {
        return position <= 0 || position >= model.getOptions().size();
    }

    public ViewGroup getSpecialContainer() {
        return specialContainer;
    }

    public void setIndexListener(IntCallback indexListener) {
        this.indexListener = indexListener;
    }

    /**
     * Opens the second level under this row: for a video resolution, its frame rates from the
     * resolution list (entries "4K 30fps" under "4K"); for a photo or record mode, the values of
     * that mode's list under its label ("Timelapse 2s" under "Timelapse"). A choice reports its
     * index and is handed to the listener like a plain option.
     */
    public void bindSubParams(Context context, DroneCommands cameraController, int layoutId, int selectedIndex,
                              final String key, String option, String currentValue) {
        specialContainer.removeAllViews();
        LinearLayout subLayout = (LinearLayout) LayoutInflater.from(context).inflate(layoutId, specialContainer, false);
        int arrayId = key.equals(context.getString(R.string.x8_photo_mode)) ? R.array.x8_timelapse_capture_array
                : key.equals(context.getString(R.string.x8_record_mode)) ? R.array.x8_timelapse_record_array
                : R.array.x8_2022_ntsc_resolution_array;
        String[] entries = context.getResources().getStringArray(arrayId);
        int index = 0;
        for (final String entry : entries) {
            if (!entry.split("\\s+")[0].equals(option)) {
                index++;
                continue;
            }
            final int entryIndex = index++;
            TextView choice = new TextView(context);
            choice.setText(entry.split("\\s+")[1]);
            choice.setSelected(entryIndex == selectedIndex || entry.equals(currentValue));
            choice.setOnClickListener(v -> {
                if (indexListener != null) indexListener.onIntValue(entryIndex);
                if (listener != null) listener.onItemSelected(key, entry, entryIndex + 1, CameraParamViewHolder.this);
            });
            subLayout.addView(choice);
        }
        specialContainer.addView(subLayout);
    }
}
