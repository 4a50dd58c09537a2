/*
 * Horizontally paged product carousel: construction inflates a card-slide layout, builds one
 * product view per matching class in HostNewMainActivity.batteryVoltageTwoText, and hands them to
 * a ViewPager through an inner adapter. The page views are created once and reused as the pager
 * adds and removes them. Page selections are forwarded to an optional PositionListener, and
 * setCurrentPosition drives the pager from outside.
 */
package com.briritor.app.ui.main;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briritor.app.R;

import java.util.ArrayList;
import java.util.List;

public class ProductShowWidget extends FrameLayout {

    /**
     * Pages in adapter order; built once in initViews and not rebuilt, so the adapter returns the
     * same instance for a given position each time.
     */
    private List<FrameLayout> views;

    private ViewPager pager;

    public ProductShowWidget(@NonNull Context context) {
        this(context, null);
    }

    private Context context;

    private void initViews() {
        View main = LayoutInflater.from(context).inflate(R.layout.layout_cardslide, this, true);
        pager = main.findViewById(R.id.vp);
        views = new ArrayList<>();
        // Entries matching neither product view class add no page, so with three entries of which
        // one is unrecognized the pager shows two pages.
        for (int i = 0; i < HostNewMainActivity.batteryVoltageTwoText.length; i++) {
            if (HostNewMainActivity.batteryVoltageTwoText[i] == HostX8sProductView.class) {
                views.add(new HostX8sProductView(context, null));
            } else if (HostNewMainActivity.batteryVoltageTwoText[i] == HostX8s21ProductView.class) {
                views.add(new HostX8s21ProductView(context));
            }
        }
        pager.setAdapter(new WidgetPagerAdapter());
        pager.setFocusable(true);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new PageChangeListener());


    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The listener is optional; with none set, selections are ignored.
            if (positionListener != null) {
                positionListener.onPageChanged(position);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public void setCurrentPosition(int position){
        if (pager!=null){
            pager.setCurrentItem(position);

        }
    }

    public void pauseAutoPlay(){

    }

    public void resumeAutoPlay(){

    }

    public ProductShowWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * context is stored before initViews because initViews inflates and creates pages with that
     * field; the other constructors chain here.
     */
    public ProductShowWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();

    }


    class WidgetPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the cached view and returns it as the page key, which isViewFromObject then
            // matches by identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in views for reuse when the page returns.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }

    PositionListener positionListener;


    public void setPositionListener(PositionListener positionListener){
        this.positionListener = positionListener;
    }

    public interface PositionListener {
        void onPageChanged(int position);
    }

}
