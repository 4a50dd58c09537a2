/*
 * Prepares the header row of a media list, with a description and a select-all button whose width
 * depends on the region.
 */
package app.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DensityUtils;
import app.util.FontUtils;
import app.util.LocaleUtils;
import com.briritor.app.x8s.R;

public class SelectAllViewHolder extends RecyclerView.ViewHolder {

    public TextView descriptionText;

    public ImageView selectAllButton;

    public SelectAllViewHolder(View itemView) {
        super(itemView);

        descriptionText = (TextView) itemView.findViewById(R.id.title_description);
        selectAllButton = (ImageView) itemView.findViewById(R.id.btn_all_select);

        // The cast requires the button's parent to be a RelativeLayout; the width is 54.3dp in the
        // Chinese region and 70.6dp elsewhere, converted to pixels.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectAllButton.getLayoutParams();
        if (LocaleUtils.isChineseRegion()) {
            layoutParams.width = DensityUtils.dp2px(itemView.getContext(), 54.3f);
        } else {
            layoutParams.width = DensityUtils.dp2px(itemView.getContext(), 70.6f);
        }
        selectAllButton.setLayoutParams(layoutParams);

        // Applies the app font to both the description and the button.
        FontUtils.applyFont(itemView.getContext().getAssets(), descriptionText, selectAllButton);
    }
}
