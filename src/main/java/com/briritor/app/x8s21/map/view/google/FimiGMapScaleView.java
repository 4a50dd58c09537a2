package com.briritor.app.x8s21.map.view.google;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The Google map's scale bar: the map view passes the camera's zoom and latitude, the calculator
 * turns them into a round length and its bar width, and the drawer paints label and bar.
 */
public class FimiGMapScaleView extends View {
    private final ScaleCalculator calculator;
    private final ScaleBarDrawer drawer;
    private final int maxWidth;
    private final float strokeWidth;
    private final boolean useMiles;

    public FimiGMapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ScaleViewAttributes attributes = new ScaleViewAttributes(context, attrs);
        this.maxWidth = attributes.maxWidth;
        this.strokeWidth = attributes.strokeWidth;
        this.useMiles = attributes.useMiles;
        // A 256 px tile at zoom 0 is 256 dp on screen, so the tile size is the density.
        this.calculator = new ScaleCalculator(density);
        this.drawer = new ScaleBarDrawer(attributes.color, attributes.textSize, attributes.strokeWidth, density,
                attributes.showOutline, attributes.rightToLeft);
    }

    /**
     * Called by the map view on each camera move with the camera's zoom and target latitude.
     */
    public void f(float zoom, double latitude) {
        this.calculator.setCache(zoom, latitude);
        updateLabel();
        invalidate();
    }

    private void updateLabel() {
        this.drawer.setLabelPair(new ScaleLabelPair(this.calculator.computeScaleBar(!this.useMiles), null));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(this.maxWidth, widthMeasureSpec);
        int height = resolveSize(this.drawer.getBarHeight(), heightMeasureSpec);
        // The bar may take the view's width, less the stroke that caps its end.
        if (this.calculator.updateZoom(width - (int)this.strokeWidth)) {
            updateLabel();
        }
        this.drawer.setOffsetX(width);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.drawer.draw(canvas);
    }
}
