/*
 * A TextView that keeps the caller's text as given but displays a spaced copy of it. applySpacing
 * puts a no-break space between each pair of characters and scales only those inserted spaces
 * horizontally by a factor taken from spacing. Both setText and setSpacing re-run it, and getText
 * returns the stored text rather than the spaced text on screen.
 */
package com.briritor.kernel.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 修改TextView文字间距
 */
public class ChangeTextSpaceView extends TextView {

    private float spacing = 0.0f;//文字间距
    private CharSequence text;//文本

    public ChangeTextSpaceView(Context context) {
        super(context);
    }

    public ChangeTextSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeTextSpaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 在字符之间插入空格并按间距缩放
     */
    private void applySpacing() {
        // With no stored text nothing is rebuilt, so whatever is on screen stays as it is.
        if (this.text == null)
            return;

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i += 2) {
                // The factor is (spacing + 1) / 10, so spacing 0 gives 0.1, spacing 9 gives 1.0,
                // and larger values widen the gaps.
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // This calls super.setText so that it does not re-enter the overridden setText, which
        // would store the spaced text as the original.
        super.setText(finalText, BufferType.SPANNABLE);
    }

    /**
     * 追加字间距
     *
     * @param spacing
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    /**
     * 获取字间距
     */
    public float getSpacing() {
        return this.spacing;
    }

    /**
     * 获取文本信息
     */
    @Override
    public CharSequence getText() {
        return this.text;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        applySpacing();
    }

}
