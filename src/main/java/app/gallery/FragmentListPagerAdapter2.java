/*
 * Feeds a ViewPager a list of fragments through FragmentStatePagerAdapter. A null list gives zero
 * pages, and getItem then returns null. destroyItem and instantiateItem only defer to the base
 * class.
 */
package app.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListPagerAdapter2 extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter2(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return (fragments==null? 0:fragments.size());
    }

    @Override
    public Fragment getItem(int position) {
        return (fragments==null?null:fragments.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
