/*
 * Lets the user drag a marker out of an anchor image and drop it on the container to pick a point.
 * Touching down on the anchor adds a temporary image to the container, and moving keeps it just
 * above the finger. Lifting reports the drop point in container coordinates to the
 * RegionSelectListener and removes the image; a cancel only removes it.
 */
package app.ai.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s.R;

public class RegionDrawController {
    private RelativeLayout container;
    private ImageView anchorImage;
    private TextView anchorText;
    private RegionSelectListener listener;

    private ImageView touchDrawImage;

    public RegionDrawController(RelativeLayout container, ImageView anchorIv, TextView anchorTv) {
        this.container = container;
        this.anchorImage = anchorIv;
        this.anchorText = anchorTv;
        bindTouch();
    }

    public void setVisible(boolean isVisible) {
        // Does nothing if either view is null. Otherwise both views are shown or hidden together.
        if (anchorImage != null && anchorText != null) {
            if (isVisible) {
                anchorImage.setVisibility(View.VISIBLE);
                anchorText.setVisibility(View.VISIBLE);
            } else {
                anchorImage.setVisibility(View.GONE);
                anchorText.setVisibility(View.GONE);
            }
        }
    }

    public void bindTouch() {
        this.anchorImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action codes 0, 2, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_MOVE, ACTION_UP
                // and ACTION_CANCEL. Each gesture therefore creates one image on down and removes
                // it on up or cancel.
                if (event.getAction() == 0) {
                    touchDrawImage = new ImageView(container.getContext());
                    touchDrawImage.setBackgroundResource(R.drawable.x8_img_ai_line_inreterst_max2);
                    // -2 is WRAP_CONTENT. The left and top margins place the image at the anchor's
                    // top-left corner.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
                    lp.setMargins(anchorImage.getLeft(), anchorImage.getTop(), 0, 0);
                    container.addView(touchDrawImage, lp);
                } else if (event.getAction() == 2) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) touchDrawImage.getLayoutParams();
                    // Event coordinates are relative to the anchor, so the anchor's offset is
                    // added. With the anchor at (100, 200), a touch at (30, 40) and a 20x20 image,
                    // the margins are 100 + 30 - 10 = 120 and 200 + 40 - 30 = 210, centred across
                    // and one and a half heights above the finger.
                    param.setMargins(anchorImage.getLeft() + (int) event.getX() - touchDrawImage.getWidth() / 2, anchorImage.getTop()
                            + (int) event.getY() - (int) (touchDrawImage.getHeight() * 1.5f), 0, 0);
                    touchDrawImage.setLayoutParams(param);
                } else if (event.getAction() == 1) {
                    // Reports (130, 240) for the same example. The listener must be set before the
                    // first drop.
                    listener.onRegionDrawn(anchorImage.getLeft() + (int) event.getX(), anchorImage.getTop() + (int) event.getY());
                    container.removeView(touchDrawImage);
                } else if (event.getAction() == 3) {
                    container.removeView(touchDrawImage);
                }
                // Returning true for every event keeps the move and up events of the gesture
                // coming to this listener.
                return true;
            }
        });
    }

    public void setListener(RegionSelectListener listener) {
        this.listener = listener;
    }

    public interface RegionSelectListener {
        void onRegionDrawn(int x, int y);
    }
}
