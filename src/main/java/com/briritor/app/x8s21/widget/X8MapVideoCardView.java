package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briritor.app.R;

/**
 * The small corner window of the main screen. The live video sits in rl_fullscreen and the map in
 * rl_smallscreen; one container fills the screen behind this window and the other is this window's
 * content, and switchContent makes the two trade places. isFullscreen is true while the video is
 * the large view.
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

    /** True while the map (rl_smallscreen) is this window's content. */
    public boolean isSmallScreen() {
        return fullscreen;
    }

    /** The container in this window and the one behind it trade places; content is the map view. */
    public void switchContent(View content) {
        ViewGroup large = container(R.id.rl_fullscreen);
        ViewGroup small = container(R.id.rl_smallscreen);
        if (!switchEnabled || large == null || small == null) {
            return;
        }
        ViewGroup inWindow = large.getParent() == this ? large : small;
        ViewGroup behind = inWindow == large ? small : large;
        ViewGroup screen = (ViewGroup) behind.getParent();
        int index = screen.indexOfChild(behind);
        ViewGroup.LayoutParams screenParams = behind.getLayoutParams();
        ViewGroup.LayoutParams windowParams = inWindow.getLayoutParams();
        screen.removeView(behind);
        removeView(inWindow);
        inWindow.setVisibility(VISIBLE);
        screen.addView(inWindow, index, screenParams);
        addView(behind, 0, windowParams);
        fullscreen = large.getParent() != this;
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
