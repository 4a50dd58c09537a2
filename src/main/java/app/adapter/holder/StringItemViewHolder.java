package app.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

/**
 * One row of a single-choice string list (ISO, shutter).
 */
public class StringItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView itemText;

    public StringItemViewHolder(View itemView) {
        super(itemView);
        itemText = itemView.findViewById(R.id.item_text);
    }

    /**
     * Rows that cannot be clicked yet are dimmed.
     */
    public void bind(String item, boolean clickEnabled) {
        itemText.setText(item);
        itemView.setAlpha(clickEnabled ? 1.0f : 0.4f);
    }

    public void setSelected(boolean selected) {
        itemView.setSelected(selected);
        itemText.setSelected(selected);
    }
}
