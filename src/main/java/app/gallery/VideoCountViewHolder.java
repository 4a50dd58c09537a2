package app.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8s.R;

/**
 * Holds the header text view of a video list row and gives it a fixed initial text.
 */
public class VideoCountViewHolder extends RecyclerView.ViewHolder {

    public TextView headText;

    public VideoCountViewHolder(View itemView) {
        super(itemView);
        this.headText = (TextView) itemView.findViewById(R.id.tv_head);
        // Set once at construction; any bind code can overwrite it.
        this.headText.setText("视频多少");

    }
}
