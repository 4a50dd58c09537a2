/*
 * Controls a zoomable view: index selection, offsets, locking, bounds, and an animated transition
 * taking a FollowState and a pause flag.
 */
package app.base2;

import android.graphics.Rect;
import app.follow.FollowState;

public interface ZoomController {


    void setIndex(int newIndex);

    void setOffset(int deltaX, int deltaY);

    int getCurrentIndex();

    void setLocked(boolean isLock);

    Rect getBounds();

    void animateTo(boolean reset, float animationDuration, FollowState zoomFactor, boolean isPause);
}
