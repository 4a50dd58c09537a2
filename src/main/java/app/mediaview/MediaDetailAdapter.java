/*
 * Builds the pages of a full-screen media viewer. For each pager position it inflates an item,
 * chooses a local file or a remote URL, and loads the image through FrescoImageLoader while a
 * progress bar shows. The media list comes from MediaManager: the camera list when the camera
 * source is active, otherwise the locally loaded media. Taps on the photo toggle the top and
 * bottom bars, and deleteItem broadcasts the removal, drops the page from the pager adapter and
 * deletes the local and thumbnail files.
 */
package app.mediaview;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.callback3.ViewHolderFactory;
import app.util.FileDeleter;
import app.util.FrescoImageLoader;

import album.MediaManager;
import album.MediaSourceHolder;
import album.NoOpImageListener;

import com.example.album.R;
import com.facebook.imagepipeline.image.ImageInfo;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.ui.MediaDetailActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import adapter.DetailPagerAdapter;
import adapter.DetailViewHolder;
import photo.PhotoTapListener;

public class MediaDetailAdapter<T extends MediaDetailActivity> implements ViewHolderFactory, PhotoTapListener {

    protected String filePrefix = "file://";

    private WeakReference<T> activityRef;
    /**
     * A strong reference taken from the weak one in the constructor; all methods use this field.
     */
    private MediaDetailActivity activity;
    private int screenWidth, screenHeight;
    private ViewPager viewPager;
    private MediaManager<MediaModel> mediaPool;
    private ViewGroup container;
    private CopyOnWriteArrayList<? extends MediaModel> mediaList;

    public MediaDetailAdapter(T activity, ViewPager pager) {
        mediaPool = MediaManager.getInstance();
        activityRef = new WeakReference<>(activity);
        this.activity = activityRef.get();
        // The screen size in pixels is passed to the loader as the target size for each image.
        screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        this.viewPager = pager;
        loadMediaList();
    }

    /**
     * Loads the media list of the current source
     */
    private void loadMediaList() {
        // In camera mode, mediaList keeps its old value when the manager has no list; otherwise it
        // takes the loaded-media list.
        if (MediaSourceHolder.isCameraSource()) {
            if (mediaPool.getMediaList() != null) {
                mediaList = mediaPool.getMediaList();
            }
        } else {
            mediaList = mediaPool.getLoadedMedia();
        }
    }

    private void bindImage(final DetailViewHolder holder, int position, MediaModel model) {
        // The title is set to this item's name, so it follows the most recently created page.
        activity.getPhotoNameText().setText(model.getName());
        String localPath = model.getFileLocalPath();
        String image = "";
        java.io.File localFile = new File(localPath);
        // A local copy is used first; otherwise videos show their thumbnail URL and photos their
        // full file URL.
        if (localFile.exists()) {
            image = filePrefix + localPath;
        } else {
            if (model.isVideo()) {
                image = model.getThumFileUrl();
            } else {
                image = model.getFileUrl();
            }
        }

        holder.progressBar.setVisibility(View.VISIBLE);
        holder.photoView.setOnPhotoTapListener(this);
        // The progress bar stays visible until one of the two callbacks hides it; on success the
        // photo view also gets the image's real width and height.
        app.util.FrescoImageLoader.loadImageWithListener(holder.photoView, image, screenWidth, screenHeight, new NoOpImageListener() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                holder.progressBar.setVisibility(View.GONE);
                holder.photoView.setImageSize(imageInfo.getWidth(), imageInfo.getHeight());
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                super.onFailure(s, throwable);
                holder.progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Each bar flips on its own, based on isShown, which is also false when an ancestor view
        // is hidden.
        if (activity.getTopTabLayout().isShown()) {
            activity.getTopTabLayout().setVisibility(View.GONE);
        } else {
            activity.getTopTabLayout().setVisibility(View.VISIBLE);
        }
        if (activity.getBottomLayout().isShown()) {
            activity.getBottomLayout().setVisibility(View.GONE);
        } else {
            activity.getBottomLayout().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object createViewHolder(ViewGroup viewGroup, int position) {
        // position must be inside mediaList or get throws.
        MediaModel model = mediaList.get(position);

        View item = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.album_adapter_detail_item, viewGroup, false);
        final DetailViewHolder holder = new DetailViewHolder(item);
        // The tag and container hold only the latest holder and parent; each new page overwrites
        // them.
        viewGroup.setTag(holder);
        container = viewGroup;
        bindImage(holder, position, model);
        viewGroup.addView(item);
        return item;
    }

    public void deleteItem(int position) {
        // An index past the end closes the activity without deleting anything.
        if (position < mediaList.size()) {
            MediaModel model = mediaList.get(position);
            // Broadcast the deleted item locally
            android.content.Intent intent = new android.content.Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("deleteItem", model);
            intent.putExtras(bundle);
            intent.setAction("deleteItemAction");
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);

            // The pager's adapter must be a DetailPagerAdapter or the cast throws.
            DetailPagerAdapter dPager = (DetailPagerAdapter) viewPager.getAdapter();
            dPager.removeItem(position);
            FileDeleter.getInstance().delete(model.getFileLocalPath());
            FileDeleter.getInstance().delete(model.getThumLocalFilePath());
            // If the list is empty after the removal, the viewer closes.
            if (mediaList.size() == 0) {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    public void showTitleAt(int position) {
        // Out-of-range positions are ignored here. showTitle below has no such check.
        if (position < mediaList.size()) {
            activity.getPhotoNameText().setText(mediaList.get(position).getName());
        }
    }

    public void showTitle(int position) {
        MediaModel model = mediaList.get(position);
        activity.getPhotoNameText().setText(model.getName());
    }

}
