/*
 * Holds the header row's TextView and fills it with a fixed literal text at creation, so any other
 * heading must be set after the holder is built.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

public class HeadViewHolder extends RecyclerView.ViewHolder {
    public TextView headText;

    public HeadViewHolder(View itemView) {
        super(itemView);
        headText = itemView.findViewById(R.id.tv_head);
        headText.setText("视频多少");
    }
}
