/*
 * Shows the feedback screen: the layout comes from getLayoutId, initViews sets the title bar text,
 * no listeners are attached, and the status bar is switched to light mode.
 */
package com.briritor.libperson.ui.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import app.util.StatusBarUtil;

import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;

public class FeedbackActivity extends BasePersonActivity {

    @Override
    public void initViews() {
        TitleView titleView = findViewById(R.id.title_view);
        // The title is read from resources, so it follows the device locale like the other
        // strings.
        titleView.setTvTitle(getResources().getString(R.string.libperson_feedback_title));
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_feedback;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setStatusBarLightMode(this);
    }
}
