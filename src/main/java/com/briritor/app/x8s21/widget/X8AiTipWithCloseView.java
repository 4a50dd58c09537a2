/*
 * Shows a tip message the user can close, and remembers the close in a flag that callers read
 * through isClosed. Tapping tl_close hides the whole view and sets closed. show restores only
 * visibility, so setClose(false) is the way to clear the flag.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

public class X8AiTipWithCloseView extends RelativeLayout implements View.OnClickListener {
    private View closeView;
    private boolean closed;
    private TextView tipText;

    public X8AiTipWithCloseView(Context context) {
        super(context);
        initView(context);
    }

    public X8AiTipWithCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public X8AiTipWithCloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.x8s21_ai_tip_with_close_view, this, true);
        this.tipText = (TextView) findViewById(R.id.tv_tip);
        this.closeView = findViewById(R.id.tl_close);
        bindCloseListener();
    }

    @Override
    public void onClick(View v) {
        // Hides this whole view, and closed then stays true until setClose changes it.
        if (v.getId() == R.id.tl_close) {
            setVisibility(GONE);
            this.closed = true;
        }
    }

    public void bindCloseListener() {
        this.closeView.setOnClickListener(this);
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Leaves closed unchanged, so isClosed still reports an earlier dismissal.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public View getvClose() {
        return this.closeView;
    }

    public void setClose(boolean close) {
        this.closed = close;
    }

    public void setTipText(String tip) {
        this.tipText.setText(tip);
    }
}
