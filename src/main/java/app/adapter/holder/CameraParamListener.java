package app.adapter.holder;

import android.support.v7.widget.RecyclerView;

/**
 * Events of one camera sub-parameter list (CameraParamAdapter and its holders).
 */
public interface CameraParamListener {

    /** A row with a second-level menu was clicked (time-lapse, record mode, video resolution). */
    void onOptionClicked(String key, String option, String parentItem, int subParam, RecyclerView.ViewHolder holder);

    /** Reopens the second-level menu of the current value at row selected. */
    void onOptionSelected(String key, String option, String parentItem, int subParam, RecyclerView.ViewHolder holder, int selected);

    /** A plain option row was picked. */
    void onItemSelected(String key, String value, int index, RecyclerView.ViewHolder holder);

    void onScrollEnableChanged(boolean scrollEnable);

    void onParamBack();

    /** A slider row (contrast, saturation) moved to value. */
    void onValueChanged(String key, int value);
}
