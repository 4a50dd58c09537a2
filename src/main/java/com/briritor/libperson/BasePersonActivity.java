package com.briritor.libperson;

import android.content.Context;
import android.content.Intent;

import com.briritor.kernel.base.BaseActivity;

/**
 * Shared parent for person screens: the screen as a Context, the status bar height its titles
 * keep clear of, and opening a screen from an intent.
 */
public abstract class  BasePersonActivity extends BaseActivity {

    protected Context context;
    protected int statusBarHeight;
    /**
     * Extra space a title keeps below the status bar; none unless a screen sets it.
     */
    protected int topOffset;

    @Override
    protected void setupActivity() {
        context = this;
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    protected void openActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
