/*
 * A FrameLayout whose children can carry percentage layout info parsed from their XML attributes.
 * Each measure pass first passes the parent's measure specs to a shared helper, then measures, and
 * measures again if the helper asks. After layout, the helper's restoreOriginalParams runs, so
 * adjustments do not carry into the next pass.
 */
package com.briritor.kernel.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PercentFrameLayout extends FrameLayout {
    /**
     * There is one helper per layout, bound to this view and shared by onMeasure and onLayout.
     */
    private final PercentLayoutHelper layoutHelper;

    public PercentFrameLayout(Context context) {
        super(context);
        this.layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.layoutHelper = new PercentLayoutHelper(this);
    }

    /**
     * Inflated children get params carrying percentage info, which the helper reads through
     * PercentLayoutProvider.
     */
    public PercentFrameLayout.PercentFrameLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentFrameLayout.PercentFrameLayoutParams(this.getContext(), attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This must come before super.onMeasure, so the base measurement sees whatever the helper
        // adjusted.
        this.layoutHelper.adjustMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The second full measure of all children happens only when the helper reports it is
        // needed.
        if(this.layoutHelper.shouldRemeasure()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs after the base layout and undoes what the helper set up in onMeasure.
        this.layoutHelper.restoreOriginalParams();
    }

    public static class PercentFrameLayoutParams extends LayoutParams implements PercentLayoutHelper.PercentLayoutProvider {
        private PercentLayoutHelper.PercentLayoutInfo percentInfo;

        public PercentFrameLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Percentage info is parsed from the same attributes that the base params were built
            // from.
            this.percentInfo = PercentLayoutHelper.createLayoutInfo(c, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return this.percentInfo;
        }

        /**
         * Reading of width and height attributes goes through the helper instead of the base
         * class.
         */
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            PercentLayoutHelper.fetchLayoutAttributes(this, a, widthAttr, heightAttr);
        }
    }
}
