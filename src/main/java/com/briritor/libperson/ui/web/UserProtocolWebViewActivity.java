package com.briritor.libperson.ui.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.StatusBarUtil;

import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;

/**
 * Shows one of the agreement pages: the extras "web_url" (the page) and "web_title" (the title).
 */
public class UserProtocolWebViewActivity extends BasePersonActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.libperson_activity_web;
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void initViews() {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTvTitle(getIntent().getStringExtra("web_title"));
        WebView webView = findViewById(R.id.web_view);
        // Links inside the page open here, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }
}
