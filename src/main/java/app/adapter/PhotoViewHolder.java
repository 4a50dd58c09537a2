/*
 * Looks up the views of a media grid cell once, so binding code can set them directly: the
 * thumbnail, the selection icon and mask, the download mask, the state view and its text, the
 * video flag, the downloaded mark and the file size. The constructor is package-private, so only
 * classes in app.adapter create it.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.album.widget.DownloadStateView;
import com.briritor.app.x8s21.R;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView thumbnail;
    public ImageView selectedIcon;
    public ImageView downloadMask;
    public ImageView selectMask;
    public TextView fileSize;
    public ImageView videoFlag;
    public ImageView downloaded;
    public DownloadStateView downloadStateView;
    public TextView downloadState;

    PhotoViewHolder(View itemView) {
        super(itemView);
        thumbnail =  itemView.findViewById(R.id.simpledraweeview);
        selectedIcon =  itemView.findViewById(R.id.selected_iv);
        downloadMask =  itemView.findViewById(R.id.iv_download_mask);
        selectMask = itemView.findViewById(R.id.iv_select_mask);
        videoFlag = itemView.findViewById(R.id.iv_video_flag);
        fileSize = itemView.findViewById(R.id.tv_filesize);
        // The file size text is emboldened through its Paint's fake-bold flag rather than through
        // a bold typeface.
        fileSize.getPaint().setFakeBoldText(true);
        downloaded = itemView.findViewById(R.id.iv_downloaded);
        downloadStateView = itemView.findViewById(R.id.download_state_view);
        downloadState = itemView.findViewById(R.id.tv_download_state);
    }
}
