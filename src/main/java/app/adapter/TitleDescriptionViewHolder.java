/*
 * Holds a header row with a title and a select-all button, sizes the button by region and applies
 * the app font to both views.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DensityUtils;
import app.util.FontUtils;
import app.util.LocaleUtils;

import com.briritor.app.x8s21.R;

public class TitleDescriptionViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView selectAllButton;

    public TitleDescriptionViewHolder(View v) {
        super(v);
        titleView = v.findViewById(R.id.title_description);
        selectAllButton = v.findViewById(R.id.btn_all_select);
        // The cast requires the button's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectAllButton.getLayoutParams();
        // The button is 54.3 dp wide in the Chinese region and 70.6 dp elsewhere; the width is
        // converted to pixels for the current display density.
        if (LocaleUtils.isChineseRegion()) {
            layoutParams.width = DensityUtils.dpToPx(v.getContext(), 54.3f);
        } else {
            layoutParams.width = DensityUtils.dpToPx(v.getContext(), 70.6f);
        }
        selectAllButton.setLayoutParams(layoutParams);

        FontUtils.applyFont(v.getContext().getAssets(), titleView, selectAllButton);
    }
}
