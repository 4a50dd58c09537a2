package app.adapter.holder;

import android.support.v7.widget.RecyclerView;

/**
 * Between the camera parameter list and its sub-menus: a main row opens its sub-menu, and the
 * sub-menu reports the value chosen when it closes.
 */
public interface ParamItemClickListener {

    /**
     * "camera_style" takes two values (saturation, contrast); every other key takes one.
     */
    void onParamChanged(String key, String... value);

    void bindSubParamMenu(String key, String value, RecyclerView.ViewHolder holder);
}
