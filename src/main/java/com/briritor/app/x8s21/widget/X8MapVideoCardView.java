package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The small corner window of the main screen. The live video and the map sit in two containers,
 * rl_fullscreen (large) and rl_smallscreen (this window's content); switchContent swaps what the
 * two show. isFullscreen is true while the video is the large view.
 */
public class X8MapVideoCardView extends FrameLayout {
    private boolean fullscreen = true;
    private boolean switchEnabled = true;

    public X8MapVideoCardView(Context context) {
        this(context, null);
    }

    public X8MapVideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewGroup container(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View view = id == 0 ? null : getRootView().findViewById(id);
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** True while the video is the small view. */
    public boolean isSmallScreen() {
        return !fullscreen;
    }

    /** Swaps the contents of the large and the small container; content is the map view. */
    public void switchContent(View content) {
        ViewGroup large = container("rl_fullscreen");
        ViewGroup small = container("rl_smallscreen");
        if (!switchEnabled || large == null || small == null) {
            return;
        }
        View[] largeChildren = children(large);
        View[] smallChildren = children(small);
        large.removeAllViews();
        small.removeAllViews();
        for (View child : smallChildren) {
            large.addView(child);
        }
        for (View child : largeChildren) {
            small.addView(child);
        }
        fullscreen = content.getParent() != large;
    }

    private static View[] children(ViewGroup group) {
        View[] views = new View[group.getChildCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = group.getChildAt(i);
        }
        return views;
    }

    /** Only the large view is shown. */
    public void showFullscreen() {
        ViewGroup small = container("rl_smallscreen");
        if (small != null) {
            small.setVisibility(INVISIBLE);
        }
    }

    /** The corner window is shown over the large view. */
    public void showSmallScreen() {
        setVisibility(VISIBLE);
        ViewGroup small = container("rl_smallscreen");
        if (small != null) {
            small.setVisibility(VISIBLE);
        }
    }

    public void collapse() {
        setVisibility(GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void disableSwitch() {
        switchEnabled = false;
    }

    /** Keeps the window a quarter of the screen wide at 16:9. */
    public void updateLayout() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels / 4;
        int height = width * 9 / 16;
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }
}
