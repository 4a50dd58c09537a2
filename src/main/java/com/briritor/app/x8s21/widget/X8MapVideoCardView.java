package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briritor.app.R;

/**
 * The small corner window of the main screen. rl_fullscreen fills the screen behind this window and
 * rl_smallscreen is this window's content; the live video starts in the first and the map in the
 * second, and switchContent makes the two trade what they show. isFullscreen is true while the
 * video is the large view.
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

    private ViewGroup container(int id) {
        View view = getRootView().findViewById(id);
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** True while rl_smallscreen is this window's content, whichever of map and video it shows. */
    public boolean isSmallScreen() {
        ViewGroup small = container(R.id.rl_smallscreen);
        return small != null && small.getParent() == this;
    }

    /** The two containers trade what they show; content is the map view. */
    public void switchContent(View content) {
        ViewGroup large = container(R.id.rl_fullscreen);
        ViewGroup small = container(R.id.rl_smallscreen);
        if (!switchEnabled || large == null || small == null) {
            return;
        }
        View shownLarge = large.getChildAt(0);
        View shownSmall = small.getChildAt(0);
        large.removeView(shownLarge);
        small.removeView(shownSmall);
        large.addView(shownSmall);
        small.addView(shownLarge);
        fullscreen = content.getParent() != large;
    }

    private ViewGroup inWindow() {
        ViewGroup small = container(R.id.rl_smallscreen);
        return small != null && small.getParent() == this ? small : container(R.id.rl_fullscreen);
    }

    /** Only the large view is shown. */
    public void showFullscreen() {
        ViewGroup content = inWindow();
        if (content != null) {
            content.setVisibility(INVISIBLE);
        }
    }

    /** The corner window is shown over the large view. */
    public void showSmallScreen() {
        setVisibility(VISIBLE);
        ViewGroup content = inWindow();
        if (content != null) {
            content.setVisibility(VISIBLE);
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
