/*
 * Lists the options of one camera setting held in a SubParamItem: row 0 is a title with a back
 * button, and every later row is an option bound through CameraParamViewHolder. An accepted option
 * click goes to CameraParamListener. Rows that open a secondary panel in the holder's special
 * container call onOptionClicked, and all other rows call onItemSelected. The changed flag ties
 * binding, clicks and resetSelection together: while it is false, binding reopens the panel of the
 * active value through onOptionSelected, the first accepted click sets it, and resetSelection
 * clears it. setListener has to run before rows are created, because each holder receives the
 * listener at creation.
 */
package app.adapter;

import app.adapter.holder.CameraParamListener;
import app.adapter.holder.CameraParamViewHolder;
import app.adapter.holder.TitleViewHolder;
import app.aircraft.DroneManager;
import app.drone.command.CameraCommands;
import app.flight.SubParamItem;
import app.model3.AckCameraCurrentParameters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.controls.camera.CameraSettings;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

public class CameraParamAdapter extends RecyclerView.Adapter {
    private Context context;
    private SubParamItem model;
    /**
     * Rows accept clicks only while this is true; setEditable changes it and rebinds every row.
     */
    private boolean enabled = false;
    private CameraParamListener paramListener;
    /**
     * Position of the last accepted click, handed to bind on every bind; -1 means no click has
     * been accepted yet.
     */
    private int lastPosition = -1;
    //判断参数设置是否改变
    private boolean changed;
    //最近绑定的参数ViewHolder
    private CameraParamViewHolder currentHolder;

    public CameraParamAdapter(Context context, SubParamItem model) {
        this.context = context;
        this.model = model;
    }

    public void setEditable(boolean editable) {
        enabled = editable;
        notifyDataSetChanged();
    }

    /**
     * A null model is ignored, so the previous options stay on screen.
     */
    public void setModel(SubParamItem model) {
        if (model != null) {
            this.model = model;
            notifyDataSetChanged();
        }
    }

    /**
     * Maps the current value to an option row by substring: a value containing "4K" gives 1,
     * "2.7K" gives 2, "1080P" gives 3 and "720P" gives 4. Anything else, or a null value, gives
     * -1, which matches no row. showSpecialOptions compares the result with row positions, so it
     * points at the right row only while the options keep that order.
     */
    private int resolutionIndex(SubParamItem model) {
        int index = -1;
        if (model.getParamValue() == null) return index;
        String res = model.getParamValue();

        if (res.contains("4K")) {
            index = 1;
        } else if (res.contains("2.7K")) {
            index = 2;
        } else if (res.contains("1080P")) {
            index = 3;
        } else if (res.contains("720P")) {
            index = 4;
        }
        return index;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof CameraParamViewHolder) {
            CameraParamViewHolder myHolder = (CameraParamViewHolder) holder;
            // Only the most recently bound option row is remembered, so resetSelection collapses
            // that row's panel and no other.
            currentHolder = myHolder;
            myHolder.bind(model, position, enabled, lastPosition);
            // Holders are recycled, so the enabled state and full opacity are restored first;
            // otherwise a row dimmed for one setting would stay dimmed when reused.
            holder.itemView.setEnabled(true);
            holder.itemView.setAlpha(1.0f);
            // Titles and options are compared with localized resource strings, so these branches
            // follow the current locale. Under the style title, saturation and contrast rows get
            // the colour style and the sharpness row gets its own style.
            if (model.getTitleName().equals(context.getResources().getString(R.string.x8_camera_style))) {
                String content = model.getOptions().get(position);
                if (content.equals(context.getResources().getString(R.string.x8_camera_saturation)) || content.equals(context.getResources().getString(R.string.x8_camera_contrast))) {
                    myHolder.applyColorStyle();
                }
                if (content.equals(context.getResources().getString(R.string.x8_camera_sharpness))) {
                    myHolder.applySharpnessStyle();
                }
            }else if(model.getTitleName().equals(context.getResources().getString(R.string.x8_photo_format))&&isRecordingState()){
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(0.4f);
            }else if(model.getTitleName().equals(context.getResources().getString(R.string.x8_photo_mode))&&DroneManager.getInstance().getCameraManager().isBusy()){
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(0.4f);
            }
            String key = model.getParamKey();

            // May reopen the secondary panel of the active value during binding, depending on the
            // key, the row and the changed flag.
            showSpecialOptions(position, myHolder, key);

            // The click handler uses the position captured at bind time, which is why the lint
            // check on the position parameter is suppressed.
            holder.itemView.setOnClickListener((v)-> {
                // A click counts only when a listener is set, editing is enabled, and the holder
                // reports that the title is neither locked nor restricted and that this option is
                // not blocked.
                if (paramListener != null && enabled && !myHolder.isTitleLocked(model.getTitleName())
                        && !myHolder.isTitleRestricted(model.getTitleName())
                        && !myHolder.isOptionBlocked(model.getTitleName(), position)
                ) {
                    //判断不同的参数设置是否为空
                    if (key != null && !"".equals(key)) {
                        //当前setting为capture_mode，并且选项位置大于3
                        if (key.equals("capture_mode") && position > 3) {
                            // The three panel cases act as toggles: capture_mode rows past 3,
                            // record_mode row 3 and any video_resolution row. If the special
                            // container already has children, the click just empties it and
                            // returns, updating neither changed nor lastPosition; otherwise
                            // onOptionClicked opens it.
                            if (myHolder.getSpecialContainer().getChildCount() > 0) {
                                myHolder.getSpecialContainer().removeAllViews();
                                return;
                            } else {
                                paramListener.onOptionClicked(model.getTitleName(), model.getOptions().get(position), model.getParamValue(), position, myHolder);
                            }
                        } else if (key.equals("record_mode") && position == 3) {//当前setting为record_mode，并且选项位置为3
                            if (myHolder.getSpecialContainer().getChildCount() > 0) {
                                myHolder.getSpecialContainer().removeAllViews();
                                return;
                            } else {
                                paramListener.onOptionClicked(model.getTitleName(), model.getOptions().get(position), model.getParamValue(), position, myHolder);
                            }
                        } else if (key.equals("video_resolution")) {//当前setting为video_resolution
                            if (myHolder.getSpecialContainer().getChildCount() > 0) {
                                myHolder.getSpecialContainer().removeAllViews();
                                return;
                            } else {
                                paramListener.onOptionClicked(model.getTitleName(), model.getOptions().get(position), model.getParamValue(), position, myHolder);
                            }
                        } else {
                            // Every other key is reported as a plain selection.
                            paramListener.onItemSelected(model.getTitleName(), model.getOptions().get(position), position, myHolder);
                        }
                        // Set after any accepted click with a non-empty key, which stops
                        // showSpecialOptions from reopening panels on later binds until
                        // resetSelection runs.
                        changed = true;
                    }
                    // Updated even when the key is empty, but not on the early returns that
                    // collapse a panel.
                    lastPosition = position;
                }
            });
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).setTitle(model.getTitleName());
            // Only the title row at position 0 wires its back button to the listener's onParamBack.
            if (position == 0) {
                holder.itemView.findViewById(R.id.item_back_btn).setOnClickListener((v) -> {
                    onBackClick(v);
                });
            }
        }
    }

    /**
     * Reads the cached current camera parameters on every call and returns true when the camera
     * mode equals either of two mode codes.
     */
    private boolean isRecordingState(){
        AckCameraCurrentParameters ackCameraCurrentParameters=X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        return ackCameraCurrentParameters.getCameraMode()==0x16||ackCameraCurrentParameters.getCameraMode()==0x13;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 is the title row. All other types use the option layout and receive paramListener
        // now, so a listener set later never reaches holders that were already created.
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.x8s21_iso_recycler_item_title, parent, false);
            holder = new TitleViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.x8s21_photo_sub_param_list_item, parent, false);
            holder = new CameraParamViewHolder(v, paramListener);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // One row per option string, with the first one drawn as the title; the count is zero when
        // the model or its options are null.
        return model != null && model.getOptions() != null ? model.getOptions().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    private void onBackClick(View v) {
        if (paramListener != null) {
            paramListener.onParamBack();
        }
    }

    public void setListener(CameraParamListener listener) {
        this.paramListener = listener;
    }

    /**
     * 显示各个选项的二级菜单
     *
     * @param position   菜单选项对于位置
     * @param myHolder   菜单ViewHolder
     * @param paramKey   菜单选项对应的param的key
     */
    private void showSpecialOptions(int position, CameraParamViewHolder myHolder, String paramKey) {
        // Without a param key no panel is reopened.
        if (paramKey == null){
            return;
        }
        // For video_resolution, before any click and while the capture mode is record, the row at
        // resolutionIndex reopens its panel. Example: a value of "4K 30fps" gives index 1, so only
        // binding row 1 calls onOptionSelected with 1.
        boolean showBothRecordAndPhotoParams = paramKey.equals("video_resolution") && !changed;
        //视频分辨率候选索引
        int resolutionIndex = resolutionIndex(model);
        if (showBothRecordAndPhotoParams) {
            if (position == resolutionIndex && CameraSettings.captureMode == CameraSettings.CaptureMode.record) {
                paramListener.onOptionSelected(model.getTitleName(), model.getOptions().get(position), model.getParamValue(), position, myHolder, resolutionIndex);
            }
        }

        //拍摄模式参数
        showBothRecordAndPhotoParams = paramKey.equals("capture_mode") && !changed;
        //拍摄模式选项
        boolean captureModeOptions = model.getParamValue() != null && model.getParamValue().contains("timelapse_capture");
        if (showBothRecordAndPhotoParams && captureModeOptions && position == 4) {
            paramListener.onOptionSelected(model.getTitleName(), model.getOptions().get(position), model.getParamValue(), position, myHolder, 4);
        }

        //录像模式参数
        showBothRecordAndPhotoParams = paramKey.equals("record_mode") && !changed;
        //录像模式选项
        captureModeOptions = model.getParamValue() != null && model.getParamValue().contains("timelapase_record");
        if (showBothRecordAndPhotoParams && captureModeOptions && position == 3) {
            paramListener.onOptionSelected(model.getTitleName(), model.getOptions().get(position), model.getParamValue(), position, myHolder, 3);
        }

        // A second capture_mode case, for row 5, keyed on the text CameraCommands.firstChar
        // returns for the x8_timelapse_capture_8 string. Each case needs a different key or row,
        // so one bind calls onOptionSelected at most once.
        showBothRecordAndPhotoParams = paramKey.equals("capture_mode") && !changed;
        //拍摄模式选项
        captureModeOptions = model.getParamValue() != null && model.getParamValue().contains(CameraCommands.firstChar(context.getString(R.string.x8_timelapse_capture_8)));
        if (showBothRecordAndPhotoParams && captureModeOptions && position == 5) {
            paramListener.onOptionSelected(model.getTitleName(), model.getOptions().get(position), model.getParamValue(), position, myHolder, 5);
        }
    }

    /**
     * 重置参数改变状态，并清空当前ViewHolder的二级菜单
     */
    public void resetSelection() {
        // Clearing changed lets the next bind reopen the panel of the active value; only
        // currentHolder's container is emptied.
        changed = false;
        if (currentHolder != null) {
            if (currentHolder.getSpecialContainer().getChildCount() > 0) {
                currentHolder.getSpecialContainer().removeAllViews();
            }
        }
    }
}
