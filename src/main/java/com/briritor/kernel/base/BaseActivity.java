/*
 * Subclasses override only the hooks they need; every hook here is empty, and the three layout
 * getters return 0.
 */
package com.briritor.kernel.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/**
 * Base of the app's plain screens. onCreate runs the steps a screen overrides, in this order:
 * window set-up, the content layout (the first non-zero of getLayoutId, getContentViewId and
 * getContentViewLayoutId), status bar, views, the map view (whose ready callback may come at once,
 * so after the views), data, then listeners.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context context;
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any hook runs, so every hook can use context.
        context = this;
        // Kept because the hooks take no arguments; they read it through getSavedInstanceState.
        this.savedInstanceState = savedInstanceState;
        initWindow();
        setupWindow();
        configureWindow();
        if (isFullscreenMode()) {
            // The fullscreen flag is set before setContentView, together with the other window
            // hooks.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setupActivity();
        int layoutId = getLayoutId();
        // The first non-zero id wins. For example, getLayoutId 0 and getContentViewId R.layout.x
        // uses R.layout.x, and getContentViewLayoutId is not called.
        if (layoutId == 0) {
            layoutId = getContentViewId();
        }
        if (layoutId == 0) {
            layoutId = getContentViewLayoutId();
        }
        // When all three are 0 no content is set here, and finding views in later hooks depends on
        // some hook setting content itself.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initStatusBar();
        applyStatusBar();
        setStatusBar();
        initConfig();
        initView();
        initViews();
        initMapView();
        initPage();
        initData();
        initActions();
        initListener();
        initListeners();
        bindListeners();
        initEvents();
    }

    protected Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    protected void launchActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        // With null extras a plain intent for cls is started.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getContentViewId() {
        return 0;
    }

    protected int getContentViewLayoutId() {
        return 0;
    }

    protected boolean isFullscreenMode() {
        return false;
    }

    protected void initWindow() {
    }

    protected void setupWindow() {
    }

    protected void configureWindow() {
    }

    protected void setupActivity() {
    }

    protected void initStatusBar() {
    }

    protected void applyStatusBar() {
    }

    protected void setStatusBar() {
    }

    protected void initConfig() {
    }

    protected void initMapView() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initPage() {
    }

    protected void initData() {
    }

    protected void initActions() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    protected void initEvents() {
    }
}
