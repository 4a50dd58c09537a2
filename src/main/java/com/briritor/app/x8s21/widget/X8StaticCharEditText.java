/*
 * EditText that paints an extra fixed string at its right padding edge on top of its normal text,
 * and redraws whenever that string is replaced.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class X8StaticCharEditText extends EditText {
  private   String fixedText;

    public X8StaticCharEditText(Context context, AttributeSet atts) {
        super(context,atts);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(fixedText)){
            // Adding getScrollX keeps the string at the same on-screen spot while the content
            // scrolls horizontally.
            canvas.drawText(fixedText, getScrollX()+getWidth() - getPaddingRight(), getBaseline(), getPaint());
        }
    }

    public void setFixedText(String text){
            fixedText = text;
            invalidate();
    }
}
