/*
 * Single-line field whose done key clears focus, and losing focus triggers commit. commit parses
 * the trimmed text as an int and reports either the number or, on failure, the raw content as an
 * error. onDraw paints the suffix just after the typed text.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Number field with a fixed suffix (e.g. "%") drawn after the text. When editing ends (done key
 * or focus lost) a whole number goes to onInputChanged, anything else to onInputError.
 */
public class X8FixedEditText extends EditText {
    private String fixedText = "";
    private InputChangedListener listener;

    public interface InputChangedListener {
        void onInputChanged(int viewId, int value);

        void onInputError(EditText editText, int viewId, String content);
    }

    public X8FixedEditText(Context context) {
        this(context, null);
    }

    public X8FixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Clearing focus instead of committing here sends the done key and leaving the
                // field down the same commit path, through the focus listener.
                clearFocus();
                return true;
            }
            return false;
        });
        setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                commit();
            }
        });
    }

    public void setFixedText(String fixedText) {
        this.fixedText = fixedText == null ? "" : fixedText;
        invalidate();
    }

    public void setOnInputChangedListener(InputChangedListener listener) {
        this.listener = listener;
    }

    private void commit() {
        // With no listener set, the text is not parsed at all.
        if (listener == null) {
            return;
        }
        String content = getText().toString().trim();
        try {
            // parseInt rejects empty text, decimals and values outside the int range, so "12.5"
            // and "" both go to onInputError.
            listener.onInputChanged(getId(), Integer.parseInt(content));
        } catch (NumberFormatException e) {
            listener.onInputError(this, getId(), content);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!fixedText.isEmpty()) {
            float textWidth = getPaint().measureText(getText().toString());
            // For centred text, the suffix starts at half the width plus half the text width,
            // which is right after the text.
            float x = (getWidth() + textWidth) / 2f;
            // Only an exact Gravity.CENTER counts as centred; any other gravity places the suffix
            // after the left padding, as for left-aligned text.
            if (getGravity() != android.view.Gravity.CENTER) {
                x = getPaddingLeft() + textWidth;
            }
            // The paint takes the current text colour so the suffix matches the text.
            getPaint().setColor(getCurrentTextColor());
            canvas.drawText(fixedText, x + getScrollX(), getBaseline(), getPaint());
        }
    }
}
