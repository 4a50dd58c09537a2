/*
 * Shows the options of one camera parameter as a list, with row 0 as a section title carrying a
 * back button and every other row as a selectable option. On each bind, onBindViewHolder restores
 * a recycled row, dims rows that the camera state locks, and calls bindSubOptions to reopen the
 * sub-option panel of the current value unless a click has set pending. Clicks go to the listener
 * either as a sub-option toggle or as a plain option select. clearSubOptions is the only place
 * that resets pending, and it also empties the panel of the most recently bound row.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.aircraft.DroneManager;
import app.model3.AckCameraCurrentParameters;
import convert.TextConverter;
import app.model4.PhotoSubParamItem;
import com.briritor.app.x8s.R;
import com.briritor.app.x8s.controls.camera.CameraConfig;
import com.briritor.x8sdk.entity.X8CameraParamsValue;
import holder.CameraParamViewHolder;
import holder.OnCameraParamListener;
import holder.SectionTitleViewHolder;

public class CameraParamAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Index of the last accepted click, or -1 before any click; bind receives it but setting it
     * triggers no rebind.
     */
    private int selectedPosition = -1;
    private PhotoSubParamItem param;
    private OnCameraParamListener listener;
    private boolean interactive = false;
    /**
     * Set after any click whose key is non-empty; while true, bindSubOptions opens nothing, so a
     * rebind cannot reopen a panel the user closed.
     */
    private boolean pending;

    /**
     * Whichever option holder was bound last, which is not necessarily the selected row.
     */
    private CameraParamViewHolder lastHolder;

    public CameraParamAdapter(Context context,PhotoSubParamItem param) {
        this.context = context;
        this.param = param;
    }

    /**
     * Matches substrings in a fixed order and returns the row position of that resolution: 4K is
     * 1, 2.7K is 2, 1080P is 3, 720P is 4, and no match or a null value is -1. For example, "1080P
     * 60fps" gives 3, and bindSubOptions compares that with the row position.
     */
    private int resolutionIndex(PhotoSubParamItem param) {
        int resolution = -1;
        if (param.getParamValue() != null) {
            String value = param.getParamValue();
            if (value.contains("4K")) {
                resolution = 1;
            } else if (value.contains("2.7K")) {
                resolution = 2;
            } else if (value.contains("1080P")) {
                resolution = 3;
            } else if (value.contains("720P")) {
                resolution = 4;
            }
        }
        return resolution;
    }

    /**
     * True when the current camera mode code is 22 or 19, and the photo format rows are then
     * dimmed.
     */
    private boolean isFormatLocked() {
        AckCameraCurrentParameters ackCameraCurrentParameters = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        return ackCameraCurrentParameters.getCameraMode() == 22
                || ackCameraCurrentParameters.getCameraMode() == 19;
    }

    /**
     * Rebinds every row because the flag decides both how rows are bound and whether clicks are
     * handled.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and the previous parameter stays on screen.
     */
    public void setParam(PhotoSubParamItem param) {
        if (param != null) {
            this.param = param;
            notifyDataSetChanged();
        }
    }

    /**
     * Resets pending first, so the next bind may open sub-options again even if lastHolder is
     * null.
     */
    public void clearSubOptions() {
        pending = false;
        if (lastHolder != null) {
            if (lastHolder.getOptionsLayout().getChildCount() > 0) {
                lastHolder.getOptionsLayout().removeAllViews();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof CameraParamViewHolder) {
            CameraParamViewHolder subHolder = (CameraParamViewHolder) holder;
            // Rewritten on every bind, so after a full refresh it holds the last row RecyclerView
            // bound.
            lastHolder = subHolder;
            subHolder.bind(param, position, interactive, selectedPosition);
            // Holders are recycled, so a row dimmed for a locked title would stay dimmed under
            // another title without this reset.
            holder.itemView.setEnabled(true);
            holder.itemView.setAlpha(1f);

            // Under the style title, only the saturation, contrast and sharpness rows get extra
            // setup, matched by their localized label.
            if (param.getTitleName().equals(context.getResources().getString(R.string.x8_camera_style))) {
                String option = param.getOptions().get(position);
                if (option.equals(context.getResources().getString(R.string.x8_camera_saturation)) || option.equals(context.getResources().getString(R.string.x8_camera_contrast))) {
                    subHolder.setupSaturationContrast();
                }
                if (option.equals(context.getResources().getString(R.string.x8_camera_sharpness))) {
                    subHolder.setupSharpness();
                }
            } else if (param.getTitleName().equals(context.getResources().getString(R.string.x8_photo_format))&&isFormatLocked()) {
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(0.4f);

            } else if (param.getTitleName().equals(context.getResources().getString(R.string.x8_photo_mode)) && DroneManager.getInstance().getCameraState().isLocked()) {
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(0.4f);
            }

            // A null key makes bindSubOptions return at once, and a click then only updates
            // selectedPosition.
            final String key = param.getParamKey();
            bindSubOptions(position, subHolder, key);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until both setListener and setInteractive(true) have been
                    // called, and also when the holder reports the title or this option as
                    // disabled or locked.
                    if (listener != null && interactive) {
                        if (!subHolder.isTitleDisabled(param.getTitleName()) && !subHolder.isTitleLocked(param.getTitleName()) && !subHolder.isOptionDisabled(param.getTitleName(), position) && !subHolder.isOptionLocked(param.getTitleName(), position)) {
                            if (key != null && !"".equals(key)) {
                                // Capture-mode rows after 3, record-mode row 3 and every
                                // video-resolution row act as toggles: if their panel has
                                // children, it is emptied and the method returns without setting
                                // pending or selectedPosition. Otherwise the listener is asked to
                                // open the panel.
                                if (key.equals("capture_mode") && position > 3) {
                                    if (((CameraParamViewHolder) holder).getOptionsLayout().getChildCount() > 0) {
                                        ((CameraParamViewHolder) holder).getOptionsLayout().removeAllViews();
                                        return;
                                    }
                                    listener.onSubOptionsToggle(param.getTitleName(), param.getOptions().get(position), param.getParamValue(), position, subHolder);
                                } else if (key.equals("record_mode") && position == 3) {
                                    if (((CameraParamViewHolder) holder).getOptionsLayout().getChildCount() > 0) {
                                        ((CameraParamViewHolder) holder).getOptionsLayout().removeAllViews();
                                        return;
                                    }
                                    listener.onSubOptionsToggle(param.getTitleName(), param.getOptions().get(position), param.getParamValue(), position, subHolder);
                                } else if (key.equals("video_resolution")) {
                                    if (((CameraParamViewHolder) holder).getOptionsLayout().getChildCount() > 0) {
                                        ((CameraParamViewHolder) holder).getOptionsLayout().removeAllViews();
                                        return;
                                    }
                                    listener.onSubOptionsToggle(param.getTitleName(), param.getOptions().get(position), param.getParamValue(), position, subHolder);
                                } else {
                                    listener.onOptionSelect(param.getTitleName(), param.getOptions().get(position), position, subHolder);
                                }
                                // Reached after either listener call, so auto-opening stays off
                                // until clearSubOptions.
                                pending = true;
                            }
                            selectedPosition = position;
                        }
                    }
                }
            });
        } else if (holder instanceof SectionTitleViewHolder) {
            SectionTitleViewHolder titleViewHolder = (SectionTitleViewHolder) holder;
            titleViewHolder.setTitle(param.getTitleName());
            // Row 0 is always the title type (see getItemViewType), so only its back button is
            // wired.
            if (position == 0) {
                holder.itemView.findViewById(R.id.item_back_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onBack();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reopens the sub-option panel of the row that matches the current value, passing an index to
     * onSubOptionsShow. For example, with key video_resolution, value "2.7K 30fps" and record
     * capture mode, row 2 is opened with index 2. The listener is called without a null check, so
     * setListener must come before a bind that matches.
     */
    private void bindSubOptions(int position, CameraParamViewHolder subHolder, String key) {
        if (key == null) return;
        boolean showOpts = key.equals("video_resolution") && !pending;
        int resolution = resolutionIndex(param);
        if (showOpts && (position == resolution &&
                CameraConfig.captureMode == CameraConfig.CaptureMode.record)) {
            listener.onSubOptionsShow(param.getTitleName(), param.getOptions().get(position), param.getParamValue(), position, subHolder, resolution);
        }

        // Reused below both for row 4 and for the row-5 check, so both depend on the capture_mode
        // key.
        showOpts = key.equals("capture_mode") && !pending;
        boolean timelapseCapture = param.getParamValue() != null && param.getParamValue().contains("timelapse_capture");
        if (showOpts && timelapseCapture && (position == 4)) {
            listener.onSubOptionsShow(param.getTitleName(), param.getOptions().get(position), param.getParamValue(), position, subHolder, 4);
        }

        // The record-mode panel opens only on row 3 and only when the value holds the record token
        // as written here.
        boolean recordOpts = key.equals("record_mode") && !pending;
        boolean timelapseRecord = param.getParamValue() != null && param.getParamValue().contains("timelapase_record");
        if (recordOpts && timelapseRecord && (position == 3)) {
            listener.onSubOptionsShow(param.getTitleName(), param.getOptions().get(position), param.getParamValue(), position, subHolder, 3);
        }

        // Row 5 opens when the value contains the converted localized string; it shares showOpts
        // with the row-4 check.
        if (showOpts && param.getParamValue() != null && param.getParamValue().contains(TextConverter.convert(context.getString(R.string.x8_timelapse_capture_8)))
                && (position == 5)) {
            listener.onSubOptionsShow(param.getTitleName(), param.getOptions().get(position), param.getParamValue(), position, subHolder, 5);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder hodler;
        // Type 1 is the title layout; any other type gets an option row, which receives the
        // listener at creation time, so setListener must be called before holders are created.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.x8_iso_recycler_item_title, parent, false);
            hodler = new SectionTitleViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.x8_photo_sub_param_list_item, parent, false);
            hodler = new CameraParamViewHolder(itemView, listener);
        }
        return hodler;
    }

    public void setListener(OnCameraParamListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The title occupies row 0, so option 0 is never shown as an option row, and a null
        // parameter or options list gives an empty list.
        return param != null && param.getOptions() != null ? param.getOptions().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 is a title; every other row is an option.
        return position == 0 ? 1 : 2;
    }
}
