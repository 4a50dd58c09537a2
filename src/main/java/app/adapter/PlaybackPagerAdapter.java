/*
 * Serves a fixed list of fragments to a ViewPager, with FragmentStatePagerAdapter saving and
 * removing pages that leave the kept range.
 */
package app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class PlaybackPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public PlaybackPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages, so getItem is then never asked for one.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Both overrides only delegate to the superclass, which adds, saves and removes the
        // fragments.
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
