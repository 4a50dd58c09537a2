/*
 * Shows three follow-mode buttons and an open/close button. Collapsing hides the first two buttons
 * and leaves the third visible. Clicking a mode button highlights only that button through setMode
 * and then passes its mode value to the registered ModeListener. item1 reports 2, item2 reports 1
 * and item3 reports 0. The view starts expanded with item3 selected, which matches mode 0.
 */
package com.briritor.app.x8s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.app.x8s.R;

public class X8AiFollowModeItemView extends RelativeLayout implements View.OnClickListener {
    private final ImageView openCloseImage;
    private final ImageView item1Image;
    private final ImageView item2Image;
    private final ImageView item3Image;
    /**
     * Starts true and is flipped only by the open/close button. It decides whether the next toggle
     * hides or shows items 1 and 2.
     */
    private boolean expanded = true;
    private int[] modeIcons = {
            R.drawable.x8_btn_ai_follow_lockup,
            R.drawable.x8_btn_ai_follow_parallel,
            R.drawable.x8_btn_ai_follow_normal,
    };
    /**
     * Entry i is the value reported for item i+1. This mirrors setMode's mapping, where item1 is
     * 2, item2 is 1 and item3 is 0.
     */
    private int[] modeValues = {
            2,1,0
    };

    private int mode = 0;
    private ModeListener listener;

    public X8AiFollowModeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.x8_ai_follow_item_mode_layout, this, true);


        openCloseImage = (ImageView) findViewById(R.id.img_open_close);
        item1Image = (ImageView) findViewById(R.id.img_item1);
        item2Image = (ImageView) findViewById(R.id.img_item2);
        item3Image = (ImageView) findViewById(R.id.img_item3);

        openCloseImage.setOnClickListener(this);
        item1Image.setOnClickListener(this);
        item2Image.setOnClickListener(this);
        item3Image.setOnClickListener(this);

        // Pre-selects item3 so the initial highlight matches mode 0 before any click or setMode
        // call.
        item3Image.setSelected(true);
    }
    /**
     * Leaves exactly one item selected for modes 0, 1 and 2, and changes nothing for any other
     * value. It does not notify the listener, so it can sync the display from outside without
     * triggering onModeSelected.
     */
    public void setMode(int mode) {
        if (mode==2){
            item1Image.setSelected(true);
            item2Image.setSelected(false);
            item3Image.setSelected(false);
        }else if (mode==1){
            item1Image.setSelected(false);
            item2Image.setSelected(true);
            item3Image.setSelected(false);
        }else if (mode==0){
            item1Image.setSelected(false);
            item2Image.setSelected(false);
            item3Image.setSelected(true);
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_open_close) {
            // In the collapsed state only item3 and the toggle stay on screen. The toggle's
            // background swaps to the open icon, and the next click restores the close icon.
            if (expanded) {
                expanded = false;
                openCloseImage.setBackgroundResource(R.drawable.x8_btn_ai_follow_mode_open);
                item1Image.setVisibility(View.GONE);
                item2Image.setVisibility(View.GONE);
            } else {
                expanded = true;
                openCloseImage.setBackgroundResource(R.drawable.x8_btn_ai_follow_mode_close);
                item1Image.setVisibility(View.VISIBLE);
                item2Image.setVisibility(View.VISIBLE);
            }

        }
        // The selection updates before the listener is called. setListener must have been called
        // before an item is clicked, because listener is used without a null check.
        if (id == R.id.img_item1) {
            setMode(2);
            listener.onModeSelected(modeValues[0]);
        }
        if (id == R.id.img_item2) {
            setMode(1);
            listener.onModeSelected(modeValues[1]);
        }
        if (id == R.id.img_item3) {
            setMode(0);
            listener.onModeSelected(modeValues[2]);
        }
    }

    public interface ModeListener {
        void onModeSelected(int mode);
    }

    public void setListener(ModeListener listener) {
        this.listener = listener;
    }
}
