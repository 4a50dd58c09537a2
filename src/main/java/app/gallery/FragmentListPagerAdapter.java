/*
 * Pages a list of fragments through the state-saving pager adapter, one page per list entry, with
 * a null list giving no pages.
 */
package app.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 里面的Item是Fragment的FragmentStatePagerAdapter
 */
public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference, so the caller's later edits to the list change the page count the pager
     * reads.
     */
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments=fragments;
    }

    /**
     * Delegates without change, so page state is handled entirely by the superclass.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragments==null? 0:fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments==null? null:fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }


}
