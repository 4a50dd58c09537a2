/*
 * Pages through media items in a ViewPager and lets the user delete the item on screen. initView
 * reads the selectPosition extra, builds a MediaDetailAdapter around this activity and the pager,
 * wraps it in a DetailPagerAdapter, and opens on the requested page. initListener sends delete
 * clicks and page changes to that MediaDetailAdapter. Getters expose the top tab, title text and
 * bottom bar views.
 */
package com.briritor.album.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mediaview.MediaDetailAdapter;
import app.util.FontUtils;

import com.example.album.R;
import com.briritor.kernel.base.BaseActivity;

import adapter.DetailPagerAdapter;

public class MediaDetailActivity extends BaseActivity {

    private ViewPager viewPager;
    private MediaDetailAdapter presenter;
    private TextView deleteText;
    private ImageButton backButton;
    private ImageButton deleteButton;
    private int selectedPosition;
    private DetailPagerAdapter adapter;
    private TextView photoNameText;
    private LinearLayout topTabLayout;
    private RelativeLayout bottomLayout;

    @Override
    public void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes whichever page is current at click time, not the page the activity
                // opened on.
                presenter.deleteItem(viewPager.getCurrentItem());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the title in step with the page the user swipes to.
                presenter.showTitleAt(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.album_activity_media_detial;
    }

    @Override
    public void initView() {
        topTabLayout = (LinearLayout) findViewById(R.id.shoto_top_tab_ll);
        bottomLayout = (RelativeLayout)findViewById(R.id.media_select_bottom_rl);
        bottomLayout.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) findViewById(R.id.viewpaper);
        backButton = (ImageButton) findViewById(R.id.media_back_btn);
        deleteButton = (ImageButton) findViewById(R.id.bottom_delete_ibtn);
        deleteText = (TextView) findViewById(R.id.delete_tv);
        photoNameText = (TextView) findViewById(R.id.photo_name_tv);
        FontUtils.applyFont(getAssets(), deleteText, photoNameText);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent; selectedPosition also stays 0 when there is
            // no intent.
            selectedPosition = intent.getIntExtra("selectPosition", 0);
        }
        presenter = new MediaDetailAdapter<>(this, viewPager);
        adapter = new DetailPagerAdapter(presenter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewPager.setAdapter(adapter);
        // A position at or beyond the page count is ignored, which leaves the pager on its first
        // page with no title set. For example, with 5 items a position of 5 is skipped, while 4
        // opens the last page.
        if (selectedPosition < adapter.getCount()) {
            // The title for the starting page is set directly rather than left to the page-change
            // listener.
            presenter.showTitle(selectedPosition);
            viewPager.setCurrentItem(selectedPosition);
        }

    }

    @Override
    protected void initData() {

    }


    public LinearLayout getTopTabLayout() {
        return topTabLayout;
    }

    public TextView getPhotoNameText() {
        return photoNameText;
    }

    public RelativeLayout getBottomLayout(){
        return bottomLayout;
    }

}
