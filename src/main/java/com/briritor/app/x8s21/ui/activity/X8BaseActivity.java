/*
 * Base activity for full-screen screens: it hides the system bars on every resume and again
 * whenever its window regains focus, and it wraps the base context through LocaleUtils before
 * attaching it.
 */
package com.briritor.app.x8s21.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import app.util.LocaleUtils;

import app.image.DisplayUtils;

public class X8BaseActivity extends Activity{
    @Override
    protected void onResume() {
        super.onResume();
        DisplayUtils.hideSystemBars(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hiding only in onResume would miss focus returns that happen without a resume.
        if (hasFocus) {
            DisplayUtils.hideSystemBars(this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrap has to come before the super call, because super attaches whatever context it
        // is given.
        Context wrapped = LocaleUtils.wrapWithCurrentLocale(newBase);
        super.attachBaseContext(wrapped);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
