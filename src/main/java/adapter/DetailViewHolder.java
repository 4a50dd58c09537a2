package adapter;

import android.view.View;
import android.widget.ProgressBar;

import com.example.album.R;

import photo.PhotoDraweeView;

/**
 * One page of the media detail pager: the photo and the bar shown while it loads.
 */
public class DetailViewHolder {
    public PhotoDraweeView photoView;
    public ProgressBar progressBar;

    public DetailViewHolder(View item) {
        photoView = item.findViewById(R.id.photo_view);
        progressBar = item.findViewById(R.id.loading);
    }
}
