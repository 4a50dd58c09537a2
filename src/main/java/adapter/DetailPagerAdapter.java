package adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.album.entity.MediaModel;

import java.util.List;

import album.MediaManager;
import album.MediaSourceHolder;
import app.callback3.ViewHolderFactory;

/**
 * Pages over the album's media, one per item; the factory builds each page. The list is the one
 * MediaDetailAdapter reads for the current source, so removing a page removes the item there.
 */
public class DetailPagerAdapter extends PagerAdapter {
    private ViewHolderFactory factory;

    public DetailPagerAdapter(ViewHolderFactory factory) {
        this.factory = factory;
    }

    private List<? extends MediaModel> media() {
        MediaManager<MediaModel> store = MediaManager.getInstance();
        return MediaSourceHolder.isCameraSource() ? store.getMediaList() : store.getLoadedMedia();
    }

    @Override
    public int getCount() {
        List<? extends MediaModel> media = media();
        return media == null ? 0 : media.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return factory.createViewHolder(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void removeItem(int position) {
        media().remove(position);
        notifyDataSetChanged();
    }
}
