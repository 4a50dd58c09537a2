/*
 * Looks up and keeps the views of one media grid cell so that adapters can fill them without
 * searching again.
 */
package app.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.album.widget.DownloadStateView;
import com.briritor.album.widget.MediaStrokeTextView;
import com.briritor.app.x8s.R;

public class MediaViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView thumbnail;

    public ImageView selectedIcon;

    public MediaStrokeTextView durationText;

    public ImageView downloadMask;

    public ImageView selectMask;

    public ImageView videoFlag;

    public TextView fileSizeText;

    public ImageView downloadedIcon;

    public DownloadStateView downloadStateView;

    public TextView downloadStateText;

    public MediaViewHolder(View itemView) {
        super(itemView);
        thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.simpledraweeview);
        selectedIcon = (ImageView) itemView.findViewById(R.id.selected_iv);
        durationText = (MediaStrokeTextView) itemView.findViewById(R.id.duringdate_tv);
        // Duration text and file size text are drawn with synthetic bold through their paint.
        durationText.getPaint().setFakeBoldText(true);
        downloadMask = (ImageView) itemView.findViewById(R.id.iv_download_mask);
        selectMask = (ImageView) itemView.findViewById(R.id.iv_select_mask);
        videoFlag = (ImageView) itemView.findViewById(R.id.iv_video_flag);
        fileSizeText = (TextView) itemView.findViewById(R.id.tv_filesize);
        fileSizeText.getPaint().setFakeBoldText(true);
        downloadedIcon = (ImageView) itemView.findViewById(R.id.iv_downloaded);

        // Download progress view and its state label, which adapters update as a download
        // progresses.
        downloadStateView = (DownloadStateView) itemView.findViewById(R.id.download_state_view);
        downloadStateText = (TextView) itemView.findViewById(R.id.tv_download_state);
    }
}
