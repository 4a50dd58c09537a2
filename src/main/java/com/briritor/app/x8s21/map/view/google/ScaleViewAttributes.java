/*
 * Reads the scale view's styled attributes from XML into final fields, and uses a density-scaled
 * default for any attribute that is absent. Every value is read once, in the constructor, and
 * never changes afterwards, so new styling needs a new instance.
 */
package com.briritor.app.x8s21.map.view.google;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.briritor.app.x8s21.R;

public class ScaleViewAttributes {
    final int maxWidth;
    final int color;
    final float textSize;
    final float strokeWidth;
    final boolean useMiles;
    final boolean showOutline;
    final boolean rightToLeft;

    /**
     * Defaults are in dp scaled by density. At density 2 that gives a 200 px max width, 24 px text
     * and a 3 px stroke.
     */
    ScaleViewAttributes(Context context, AttributeSet attributes) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float density = displayMetrics.density;
        Resources.Theme theme = context.getTheme();
        // With zero for both the default style attribute and the default style resource, only the
        // given attributes and the theme supply values.
        TypedArray typedArray = theme.obtainStyledAttributes(attributes, R.styleable.MapScaleView, 0, 0);

        try {
            // getDimensionPixelSize rounds to a whole pixel count, while the text size and stroke
            // width below stay fractional floats.
            this.maxWidth = typedArray.getDimensionPixelSize(R.styleable.MapScaleView_scale_maxWidth, (int)(density * 100.0F));
            this.color = typedArray.getColor(R.styleable.MapScaleView_scale_color, Color.parseColor("#333333"));
            this.textSize = typedArray.getDimension(R.styleable.MapScaleView_scale_textSize, density * 12.0F);
            this.strokeWidth = typedArray.getDimension(R.styleable.MapScaleView_scale_strokeWidth, density * 1.5F);
            this.useMiles = typedArray.getBoolean(R.styleable.MapScaleView_scale_miles, false);
            // The outline is on unless the layout turns it off. Miles and right-to-left default to
            // off.
            this.showOutline = typedArray.getBoolean(R.styleable.MapScaleView_scale_outline, true);
            this.rightToLeft = typedArray.getBoolean(R.styleable.MapScaleView_scale_expandRtl, false);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            typedArray.recycle();
        }

    }
}
