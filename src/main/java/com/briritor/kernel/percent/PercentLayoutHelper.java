/*
 * Runs as a three-step pass around the host's own measuring: adjustMeasureSpec writes pixel sizes
 * into the children's params, shouldRemeasure switches too-small wrap-content children back to
 * WRAP_CONTENT, and restoreOriginalParams puts the declared params back. Each child's
 * PercentLayoutInfo, reached because its params implement PercentLayoutProvider, saves the params
 * it first saw, so each pass starts from the declared values.
 */
package com.briritor.kernel.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the children of a percent layout: a child's layout_widthPercent / layout_heightPercent
 * (and the margin percents), written as "50%" in the app namespace, are turned into pixels of the
 * parent's measured size before the parent measures its children.
 */
public class PercentLayoutHelper {
    private static final String NS = "http://schemas.android.com/apk/res-auto";
    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    public interface PercentLayoutProvider {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    public static class PercentLayoutInfo {
        /**
         * Each percent is stored as a fraction (50% gives 0.5), and any negative value means
         * unset.
         */
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;
        /**
         * A snapshot of the declared size and margins; adjusted is true while the params hold
         * converted pixels awaiting restore.
         */
        final ViewGroup.MarginLayoutParams original = new ViewGroup.MarginLayoutParams(0, 0);
        boolean adjusted;

        void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            // The snapshot is taken only once per cycle, so a second fill before restore does not
            // save pixels in place of the declared values.
            if (!adjusted) {
                original.width = params.width;
                original.height = params.height;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
                    original.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
                }
                adjusted = true;
            }
            if (widthPercent >= 0) {
                // Example: a width hint of 600 with 0.5 gives 300.
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                // Left and right margins scale with the width hint, top and bottom with the height
                // hint.
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
                if (leftMarginPercent >= 0) m.leftMargin = Math.round(widthHint * leftMarginPercent);
                if (topMarginPercent >= 0) m.topMargin = Math.round(heightHint * topMarginPercent);
                if (rightMarginPercent >= 0) m.rightMargin = Math.round(widthHint * rightMarginPercent);
                if (bottomMarginPercent >= 0) m.bottomMargin = Math.round(heightHint * bottomMarginPercent);
            }
        }

        void restore(ViewGroup.LayoutParams params) {
            // Nothing to undo if no fill happened; clearing adjusted makes the next fill take a
            // fresh snapshot.
            if (!adjusted) {
                return;
            }
            params.width = original.width;
            params.height = original.height;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(original.leftMargin, original.topMargin, original.rightMargin, original.bottomMargin);
            }
            adjusted = false;
        }

        boolean isEmpty() {
            return widthPercent < 0 && heightPercent < 0 && leftMarginPercent < 0 && topMarginPercent < 0
                    && rightMarginPercent < 0 && bottomMarginPercent < 0;
        }
    }

    private static float percent(AttributeSet attrs, String name) {
        String value = attrs.getAttributeValue(NS, name);
        // A missing attribute or a non-number gives -1. "50%" and "50" both give 0.5, and "-5%"
        // gives a negative value that counts as unset.
        if (value == null) {
            return -1f;
        }
        value = value.trim();
        if (value.endsWith("%")) {
            value = value.substring(0, value.length() - 1);
        }
        try {
            return Float.parseFloat(value) / 100f;
        } catch (NumberFormatException e) {
            return -1f;
        }
    }

    /** Reads the percent attributes of a child; null when it has none. */
    public static PercentLayoutInfo createLayoutInfo(Context context, AttributeSet attrs) {
        // With no attributes, or all six unset, the child gets no info, and the later passes skip
        // it.
        if (attrs == null) {
            return null;
        }
        PercentLayoutInfo info = new PercentLayoutInfo();
        info.widthPercent = percent(attrs, "layout_widthPercent");
        info.heightPercent = percent(attrs, "layout_heightPercent");
        info.leftMarginPercent = percent(attrs, "layout_marginLeftPercent");
        info.topMarginPercent = percent(attrs, "layout_marginTopPercent");
        info.rightMarginPercent = percent(attrs, "layout_marginRightPercent");
        info.bottomMarginPercent = percent(attrs, "layout_marginBottomPercent");
        return info.isEmpty() ? null : info;
    }

    /** A child sized by percent may leave out layout_width / layout_height: those default to 0. */
    public static void fetchLayoutAttributes(ViewGroup.LayoutParams params, TypedArray array, int widthAttr, int heightAttr) {
        // A missing layout_width or layout_height falls back to 0 instead of being required.
        params.width = array.getLayoutDimension(widthAttr, 0);
        params.height = array.getLayoutDimension(heightAttr, 0);
    }

    public void adjustMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
        // The hint is the spec's size minus the host padding: 720 with 20 on each side gives 680.
        // The spec mode is not checked, so a spec size of 0 gives 0-pixel percents.
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutProvider) {
                PercentLayoutInfo info = ((PercentLayoutProvider) params).getPercentLayoutInfo();
                if (info != null) {
                    info.fillLayoutParams(params, width, height);
                }
            }
        }
    }

    /** True when a percent-sized child came out smaller than its content wants. */
    public boolean shouldRemeasure() {
        boolean remeasure = false;
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof PercentLayoutProvider) {
                PercentLayoutInfo info = ((PercentLayoutProvider) params).getPercentLayoutInfo();
                if (info == null) {
                    continue;
                }
                // Width is re-measured only when it is percent-sized, the child reports
                // MEASURED_STATE_TOO_SMALL, and it was declared WRAP_CONTENT; height follows the
                // same rule.
                if (info.widthPercent >= 0 && (child.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL) != 0
                        && info.original.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    remeasure = true;
                }
                if (info.heightPercent >= 0 && (child.getMeasuredHeightAndState() & View.MEASURED_STATE_TOO_SMALL) != 0
                        && info.original.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    remeasure = true;
                }
            }
        }
        // True when at least one child was changed, telling the host to measure again.
        return remeasure;
    }

    /**
     * Called after measuring, so the next pass converts from the declared values and not from
     * earlier pixels.
     */
    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutProvider) {
                PercentLayoutInfo info = ((PercentLayoutProvider) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restore(params);
                }
            }
        }
    }
}
