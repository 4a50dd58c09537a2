/*
 * A RelativeLayout whose children can carry percentage layout info parsed from XML. onMeasure
 * passes the measure specs to a shared helper before the base measure and repeats the measure when
 * the helper's shouldRemeasure reports true. onLayout then has the helper restore the original
 * params. Children receive PercentRelativeLayoutParams, which expose the parsed info to the
 * helper.
 */
package com.briritor.kernel.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    /**
     * This single helper is bound to this view and used by both measure and layout.
     */
    private final PercentLayoutHelper layoutHelper;

    public PercentRelativeLayout(Context context) {
        super(context);
        this.layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        this.layoutHelper = new PercentLayoutHelper(this);
    }

    /**
     * Inflated children get params with percentage info attached.
     */
    public PercentRelativeLayout.PercentRelativeLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentRelativeLayout.PercentRelativeLayoutParams(this.getContext(), attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper must see the specs before the base class measures, or its adjustments would
        // not apply to this pass.
        this.layoutHelper.adjustMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Relative rules may depend on sibling sizes, so the extra pass runs only when the helper
        // requests it.
        if(this.layoutHelper.shouldRemeasure()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This restores params after positioning, so the next measure starts from the unadjusted
        // values.
        this.layoutHelper.restoreOriginalParams();
    }

    public static class PercentRelativeLayoutParams extends RelativeLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutProvider {
        private PercentLayoutHelper.PercentLayoutInfo percentInfo;

        public PercentRelativeLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            this.percentInfo = PercentLayoutHelper.createLayoutInfo(c, attrs);
        }

        /**
         * This copy constructor leaves percentInfo null, so getPercentLayoutInfo returns null for
         * params built this way.
         */
        public PercentRelativeLayoutParams(ViewGroup.LayoutParams other) {
            super(other);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return this.percentInfo;
        }

        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // Width and height attribute reading is delegated to the helper instead of the base
            // class.
            PercentLayoutHelper.fetchLayoutAttributes(this, a, widthAttr, heightAttr);
        }
    }
}
