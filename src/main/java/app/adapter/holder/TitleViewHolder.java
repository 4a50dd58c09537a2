package app.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

/**
 * Title row of a camera sub-parameter list, with its back button.
 */
public class TitleViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleText;

    public TitleViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.item_title);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
