/*
 * Shows a marker view that follows a finger dragged from an anchor image inside a RelativeLayout,
 * then reports where the finger was lifted. The constructor installs the anchor's touch listener
 * at once, so the anchor must be non-null when the object is built. The marker is added on
 * ACTION_DOWN, repositioned through its left and top margins on each ACTION_MOVE, and removed on
 * ACTION_UP or ACTION_CANCEL. Only ACTION_UP calls the DragPointListener, with coordinates in the
 * container's space.
 */
package ai.flightmode;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

public class DragPointHandler {
    private RelativeLayout container;
    private ImageView anchorView;
    private ImageView dragMarker;
    private TextView hintLabel;
    private DragPointListener listener;

    public DragPointHandler(RelativeLayout container, ImageView anchorView, TextView hintLabel) {
        this.container = container;
        this.anchorView = anchorView;
        this.hintLabel = hintLabel;
        bindTouchListener();
    }

    /**
     * Hides or shows the anchor and hint label together; GONE also frees their layout space, and
     * the call does nothing if either view is null.
     */
    public void setHintVisible(boolean visible) {
        if (anchorView == null || hintLabel == null) {
            return;
        }
        if (visible) {
            anchorView.setVisibility(View.VISIBLE);
            hintLabel.setVisibility(View.VISIBLE);
        } else {
            anchorView.setVisibility(View.GONE);
            hintLabel.setVisibility(View.GONE);
        }
    }

    public void bindTouchListener() {
        anchorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A new marker is created for each press and starts at the anchor's top-left
                // corner.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragMarker = new ImageView(container.getContext());
                    dragMarker.setBackgroundResource(R.drawable.x8_img_ai_line_inreterst_max2);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    lp.setMargins(anchorView.getLeft(), anchorView.getTop(), 0, 0);
                    container.addView(dragMarker, lp);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragMarker.getLayoutParams();
                    // Centres the marker on the finger horizontally and lifts it above the finger.
                    // For an anchor at (100, 200), a touch at (30, 40) and a 20x40 marker: left =
                    // 100 + 30 - 10 = 120 and top = 200 + 40 - 60 = 180, so the marker's bottom
                    // edge sits half its height above the finger.
                    lp.setMargins(
                            anchorView.getLeft() + (int) event.getX() - dragMarker.getWidth() / 2,
                            anchorView.getTop() + (int) event.getY() - (int) (1.5f * dragMarker.getHeight()),
                            0,
                            0
                    );
                    dragMarker.setLayoutParams(lp);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Reports the raw finger point shifted by the anchor's origin, not the
                    // marker's position: the same touch gives (130, 240). The listener is called
                    // without a check, so setListener has to run before the first drag ends.
                    listener.onPointDropped(anchorView.getLeft() + (int) event.getX(), anchorView.getTop() + (int) event.getY());
                    container.removeView(dragMarker);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    container.removeView(dragMarker);
                }
                // Returning true claims the gesture, so the later MOVE and UP events reach this
                // listener.
                return true;
            }
        });
    }

    public void setListener(DragPointListener listener) {
        this.listener = listener;
    }

    public interface DragPointListener {
        void onPointDropped(int x, int y);
    }
}
