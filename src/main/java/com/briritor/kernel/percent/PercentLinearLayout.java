/*
 * A LinearLayout that wraps its own measuring and layout with a PercentLayoutHelper bound to this
 * view. Before the normal measure pass the helper is handed the incoming specs. A second measure
 * pass runs only when the helper asks for it. After the normal layout the helper restores the
 * children's params. Children inflated from XML get PercentLinearLayoutParams, which carry the
 * percent data the helper reads through PercentLayoutProvider.
 */
package com.briritor.kernel.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {
    /**
     * Every constructor creates the helper with this layout as its host, so it is never null once
     * construction ends.
     */
    private final PercentLayoutHelper layoutHelper;

    public PercentLinearLayout(Context context) {
        super(context);
        this.layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        this.layoutHelper = new PercentLayoutHelper(this);
    }

    /**
     * Only the XML inflation path is overridden. Children added from code with other params carry
     * no percent info.
     */
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentLinearLayoutParams(this.getContext(), attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper sees the specs before LinearLayout measures, and both super passes get the
        // same unchanged specs.
        this.layoutHelper.adjustMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.layoutHelper.shouldRemeasure()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This runs after super.onLayout, so restoring happens only once the children are
        // positioned.
        this.layoutHelper.restoreOriginalParams();
    }

    public static class PercentLinearLayoutParams extends LinearLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutProvider {
        private PercentLayoutHelper.PercentLayoutInfo percentInfo;

        public PercentLinearLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            this.percentInfo = PercentLayoutHelper.createLayoutInfo(c, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return this.percentInfo;
        }

        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // super.setBaseAttributes is not called, so reading the width and height attributes is
            // left to the helper.
            PercentLayoutHelper.fetchLayoutAttributes(this, a, widthAttr, heightAttr);
        }
    }
}
