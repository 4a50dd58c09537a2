/*
 * Shows a tip text box with a close icon. Clicking the icon hides only the inner rl_bg_content
 * view, so the outer view keeps its place in the parent.
 */
package com.briritor.app.x8s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s.R;

public class X8AiFollowTipBgView extends RelativeLayout implements View.OnClickListener {

    private TextView tipView;
    private ImageView closeImage;
    private View contentView;

    public X8AiFollowTipBgView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Every constructor runs this. The lookups and the listener registration depend on the layout
     * being inflated first.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.x8_ai_follow_tip_bg_view, this, true);
        this.tipView = (TextView) findViewById(R.id.tv_tip);
        this.closeImage = (ImageView) findViewById(R.id.img_tip_close);
        this.contentView = findViewById(R.id.rl_bg_content);
        setCloseListener();
    }

    @Override
    public void onClick(View v) {
        // Only the content view is set to GONE. Calls to setTipText after closing still change the
        // text, but it stays hidden.
        if (v.getId()==R.id.img_tip_close){
            contentView.setVisibility(View.GONE);
        }
    }

    public X8AiFollowTipBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public X8AiFollowTipBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setCloseListener() {

        this.closeImage.setOnClickListener(this);
    }

    public void setTipText(String text) {
        tipView.setText(text);
    }
}
