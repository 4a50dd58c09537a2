/*
 * Shows a tip text with a close control. Clicking the control hides the whole view and records
 * that the user closed it. Callers can read isClosed to avoid showing a tip again after the user
 * dismissed it, and can reset the flag with setClose.
 */
package com.briritor.app.x8s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s.R;

public class X8AiTipWithCloseView extends RelativeLayout implements View.OnClickListener {
    private TextView tipView;
    private View closeView;
    /**
     * Set true only by a click on the close control or by setClose. show() leaves it as it is.
     */
    private boolean closed;
    public X8AiTipWithCloseView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.x8_ai_tip_with_close_view, this, true);
        this.tipView = (TextView) findViewById(R.id.tv_tip);
        this.closeView= findViewById(R.id.tl_close);
        setCloseListener();
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tl_close){
            setVisibility(View.GONE);
            /**
             * 给这个布局添加一个close标记，
             * 记录这个布局已被用户关闭过
             */
            closed=true;
        }
    }

    public X8AiTipWithCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public X8AiTipWithCloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setCloseListener() {

        this.closeView.setOnClickListener(this);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Makes the view visible again without clearing closed. isClosed keeps returning true until
     * setClose(false) is called.
     */
    public void show(){
        setVisibility(View.VISIBLE);

    }

    /**
     * A View holds a single OnClickListener. If a caller sets one on this returned view, it
     * replaces this class's listener, and clicks no longer hide the view or set closed.
     */
    public View getvClose() {
        return closeView;
    }
    public void setClose(boolean close){
        this.closed=close;
    }
    public void setTipText(String text) {
        tipView.setText(text);
    }
}
