/*
 * Offers three follow modes as icon buttons, keeps one icon selected and reports each tap to a
 * listener. A tapped item is selected through selectMode, and the matching entry of modeValues is
 * then passed to the listener. The open/close button hides or shows the first two items and
 * records this in expanded. Items 1, 2 and 3 map to modes 2, 1 and 0 in both selectMode and
 * modeValues, so the two must change together.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.app.x8s21.R;

public class X8AiFollowModeItemView extends RelativeLayout implements View.OnClickListener {
    private final ImageView openCloseView;
    private final ImageView item1View;
    private final ImageView item2View;
    private final ImageView item3View;
    private FollowModeListener listener;
    private int[] modeIcons = {R.drawable.x8_btn_ai_follow_lockup, R.drawable.x8_btn_ai_follow_parallel, R.drawable.x8_btn_ai_follow_normal};
    /**
     * Indexed by item position: item1 sends 2, item2 sends 1, item3 sends 0.
     */
    private int[] modeValues = {2, 1, 0};
    private int selectedMode = 0;
    /**
     * Starts true to match the inflated layout, so the first tap on the toggle collapses the row.
     */
    private boolean expanded = true;

    public X8AiFollowModeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.x8s21_ai_follow_item_mode_layout, this, true);
        this.openCloseView = (ImageView) findViewById(R.id.img_open_close);
        this.item1View = (ImageView) findViewById(R.id.img_item1);
        this.item2View = (ImageView) findViewById(R.id.img_item2);
        this.item3View = (ImageView) findViewById(R.id.img_item3);
        this.openCloseView.setOnClickListener(this);
        this.item1View.setOnClickListener(this);
        this.item2View.setOnClickListener(this);
        this.item3View.setOnClickListener(this);
        // Matches the default mode 0 held in selectedMode.
        this.item3View.setSelected(true);
    }

    /**
     * Selects the icon for the given mode and clears the other two. A mode outside 0 to 2 changes
     * nothing.
     */
    public void selectMode(int mode) {
        if (mode == 2) {
            this.item1View.setSelected(true);
            this.item2View.setSelected(false);
            this.item3View.setSelected(false);
        } else if (mode == 1) {
            this.item1View.setSelected(false);
            this.item2View.setSelected(true);
            this.item3View.setSelected(false);
        } else if (mode == 0) {
            this.item1View.setSelected(false);
            this.item2View.setSelected(false);
            this.item3View.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_open_close) {
            // Collapsing hides only item1 and item2, so item3 stays visible and tappable.
            if (this.expanded) {
                this.expanded = false;
                this.openCloseView.setBackgroundResource(R.drawable.x8_btn_ai_follow_mode_open);
                this.item1View.setVisibility(View.GONE);
                this.item2View.setVisibility(View.GONE);
            } else {
                this.expanded = true;
                this.openCloseView.setBackgroundResource(R.drawable.x8_btn_ai_follow_mode_close);
                this.item1View.setVisibility(View.VISIBLE);
                this.item2View.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.img_item1) {
            selectMode(2);
            this.listener.onModeSelected(this.modeValues[0]);
        } else if (id == R.id.img_item2) {
            selectMode(1);
            this.listener.onModeSelected(this.modeValues[1]);
        } else if (id == R.id.img_item3) {
            selectMode(0);
            this.listener.onModeSelected(this.modeValues[2]);
        }
    }

    public void setListener(FollowModeListener listener) {
        this.listener = listener;
    }

    public interface FollowModeListener {
        void onModeSelected(int followMode);
    }
}
