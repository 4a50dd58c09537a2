/*
 * Shows a tip message in a panel with a close button. Each constructor inflates the layout, looks
 * up the text, button and content views, and binds the button to onClick. Tapping the button hides
 * only the inner content panel, and this view itself stays visible.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

public class X8AiFollowTipBgView extends RelativeLayout implements View.OnClickListener {
    private TextView tipText;
    private ImageView closeButton;
    private View contentView;

    public X8AiFollowTipBgView(Context context) {
        super(context);
        initView(context);
    }

    public X8AiFollowTipBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public X8AiFollowTipBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.x8s21_ai_follow_tip_bg_view, this, true);
        this.tipText = (TextView) findViewById(R.id.tv_tip);
        this.closeButton = (ImageView) findViewById(R.id.img_tip_close);
        this.contentView = findViewById(R.id.rl_bg_content);
        bindCloseListener();
    }

    @Override
    public void onClick(View v) {
        // Hides rl_bg_content, not this view, so making this view visible again does not bring the
        // tip back; the content panel itself must be shown.
        if (v.getId() == R.id.img_tip_close) {
            this.contentView.setVisibility(View.GONE);
        }
    }

    public void bindCloseListener() {
        this.closeButton.setOnClickListener(this);
    }

    public void setTipText(String text) {
        this.tipText.setText(text);
    }
}
