/*
 * Contract for an on-screen target driven by gestures: its bounds, lock state, index, vertical
 * offsets, and updates carrying selection, a ratio and a FollowState.
 */
package app.flow;

import android.graphics.Rect;

import follow.FollowState;

public interface GestureTargetView {
    Rect getBounds();

    void setLocked(boolean locked);

    void setIndex(int index);

    void onGestureUpdate(boolean selectedTrue, float ratio, FollowState gestureFollowState, boolean forceUpdate);

    void setOffset(int offsetUp, int offsetDown);

    int getCurrentIndex();
}
