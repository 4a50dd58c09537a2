/*
 * Draws a map scale bar: a label, a horizontal bar below it, and end ticks. An optional second
 * label can sit under the bar with its own tick. Text and bar can get an opaque white halo drawn
 * beneath them. Drawing starts at x = 0, or ends at offsetX when right-aligned. measureText
 * recomputes the text height and the bar's y position whenever the text style, stroke or outline
 * setting changes.
 */
package com.briritor.app.x8s21.map.view.google;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

public class ScaleBarDrawer{
    private final Paint textPaint;
    private final Paint linePaint;
    private final Path barPath;
    private final Paint haloPaint;
    private final Path tickPath;
    private float tickStart;
    private float tickOffset;
    private float outlineWidth;
    private boolean showOutline;
    private ScaleLabelPair labelPair;
    private float textHeight;
    private float baselineY;
    private int offsetX;
    private boolean alignRight;

    ScaleBarDrawer(int color, float textSize,float strokeWidth, float outlineWidth, boolean showOutline, boolean alignRight) {
        this.textPaint = new Paint();
        this.linePaint = new Paint();
        this.barPath = new Path();
        this.haloPaint = new Paint();
        this.tickPath = new Path();
        // These starting values are all replaced further down from the constructor arguments.
        this.tickStart = 2.0F;
        this.tickOffset = this.tickStart / 2.0F / 2.0F;
        this.outlineWidth = 3.0F;
        this.showOutline = true;
        this.labelPair = new ScaleLabelPair(null, null);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(color);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTextSize(textSize);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(color);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(strokeWidth);
        // The halo copies the line paint's stroke style and then becomes opaque white. setColor
        // later leaves it white.
        this.haloPaint.set(this.linePaint);
        this.haloPaint.setARGB(255, 255, 255, 255);
        // Each tick is as wide as two bar strokes, and the bar ends stop half a stroke short of
        // each edge. For example, a stroke of 4 gives tickStart 8 and tickOffset 2.
        this.tickStart = strokeWidth * 2.0F;
        this.tickOffset = strokeWidth / 2.0F;
        // A stroke is centred on its path, so doubling the width makes the halo reach outlineWidth
        // beyond each edge.
        this.outlineWidth = outlineWidth * 2.0F;
        this.showOutline = showOutline;
        this.alignRight = alignRight;
        this.measureText();
    }

    private void measureText() {
        this.haloPaint.setTextSize(this.textPaint.getTextSize());
        this.haloPaint.setTypeface(this.textPaint.getTypeface());
        this.haloPaint.setStrokeWidth(this.outlineWidth);
        Rect textBounds = new Rect();
        // The sample text holds every digit and unit letter, so the height fits any label. The
        // bar's y position is 1.5 times that height; for example, a height of 20 puts the bar at
        // 30.
        Paint paint = this.showOutline?this.haloPaint: this.textPaint;
        paint.getTextBounds("1234567890kmift", 0, "1234567890kmift".length(), textBounds);
        this.textHeight = (float)textBounds.height();
        this.baselineY = this.textHeight + this.textHeight / 2.0F;
    }

    void draw(Canvas canvas) {
        ScaleLabel primaryLabel = this.labelPair.getPrimaryLabel();
        if (primaryLabel == null) {
        } else {
            // Right alignment with no offset would draw off the left edge, so it is turned off for
            // good, not just for this frame.
            if (this.alignRight && this.offsetX == 0) {
                this.alignRight = false;
            }

            if (this.alignRight) {
                this.haloPaint.setTextAlign(Paint.Align.RIGHT);
                this.textPaint.setTextAlign(Paint.Align.RIGHT);
            } else {
                this.haloPaint.setTextAlign(Paint.Align.LEFT);
                this.textPaint.setTextAlign(Paint.Align.LEFT);
            }

            // The halo is drawn first so the coloured text lands on top of it.
            if (this.showOutline) {
                this.haloPaint.setStrokeWidth(this.outlineWidth);
                canvas.drawText(primaryLabel.getText(), this.alignRight ? (float)this.offsetX : 0.0F, this.textHeight, this.haloPaint);
            }

            canvas.drawText(primaryLabel.getText(), this.alignRight ? (float)this.offsetX : 0.0F, this.textHeight, this.textPaint);
            this.barPath.rewind();
            // The bar starts tickOffset in from the aligned edge, runs to the primary label's
            // width, then turns up toward the text. With the halo on, it stops tickOffset short of
            // textHeight, and the tick path covers that gap.
            this.barPath.moveTo(this.alignRight ? (float)this.offsetX - this.tickOffset : this.tickOffset, this.baselineY);
            this.barPath.lineTo(this.alignRight ? (float)this.offsetX - primaryLabel.getWidth() : primaryLabel.getWidth(), this.baselineY);
            if (this.showOutline) {
                this.barPath.lineTo(this.alignRight ? (float)this.offsetX - primaryLabel.getWidth() : primaryLabel.getWidth(), this.textHeight + this.tickOffset);
            } else {
                this.barPath.lineTo(this.alignRight ? (float)this.offsetX - primaryLabel.getWidth() : primaryLabel.getWidth(), this.textHeight);
            }

            ScaleLabel secondaryLabel = this.labelPair.getSecondaryLabel();
            if (secondaryLabel != null) {
                // A longer secondary label extends the bar out to its width. Otherwise the path
                // just jumps to the secondary width, and the tick drops from the bar down to twice
                // textHeight.
                if (secondaryLabel.getWidth() > primaryLabel.getWidth()) {
                    this.barPath.moveTo(this.alignRight ? (float)this.offsetX - primaryLabel.getWidth() : primaryLabel.getWidth(), this.baselineY);
                    this.barPath.lineTo(this.alignRight ? (float)this.offsetX - secondaryLabel.getWidth() : secondaryLabel.getWidth(), this.baselineY);
                } else {
                    this.barPath.moveTo(this.alignRight ? (float)this.offsetX - secondaryLabel.getWidth() : secondaryLabel.getWidth(), this.baselineY);
                }

                this.barPath.lineTo(this.alignRight ? (float)this.offsetX - secondaryLabel.getWidth() : secondaryLabel.getWidth(), this.textHeight * 2.0F);
                // The secondary baseline is three times textHeight. With a textHeight of 20 the
                // values are: primary text 20, bar 30, tick end 40, secondary text 60.
                float baseline = this.baselineY + this.textHeight + this.textHeight / 2.0F;
                if (this.showOutline) {
                    canvas.drawText(secondaryLabel.getText(), this.alignRight ? (float)this.offsetX : 0.0F, baseline, this.haloPaint);
                }

                canvas.drawText(secondaryLabel.getText(), this.alignRight ? (float)this.offsetX : 0.0F, baseline, this.textPaint);
            }

            // The end pieces are drawn only in the halo paint, at tickStart width. Then the halo
            // is drawn under the whole bar before the coloured stroke goes on top.
            if (this.showOutline) {
                this.haloPaint.setStrokeWidth(this.tickStart);
                this.tickPath.rewind();
                this.tickPath.moveTo(this.alignRight ? (float)this.offsetX : 0.0F, this.baselineY);
                this.tickPath.lineTo(this.alignRight ? (float)this.offsetX - this.tickOffset : this.tickOffset, this.baselineY);
                this.tickPath.moveTo(this.alignRight ? (float)this.offsetX - primaryLabel.getWidth() : primaryLabel.getWidth(), this.textHeight + this.tickOffset);
                this.tickPath.lineTo(this.alignRight ? (float)this.offsetX - primaryLabel.getWidth() : primaryLabel.getWidth(), this.textHeight);
                if (secondaryLabel != null) {
                    this.tickPath.moveTo(this.alignRight ? (float)this.offsetX - secondaryLabel.getWidth() : secondaryLabel.getWidth(), this.textHeight * 2.0F);
                    this.tickPath.lineTo(this.alignRight ? (float)this.offsetX - secondaryLabel.getWidth() : secondaryLabel.getWidth(), this.textHeight * 2.0F + this.tickOffset);
                }

                canvas.drawPath(this.tickPath, this.haloPaint);
                canvas.drawPath(this.barPath, this.haloPaint);
            }

            canvas.drawPath(this.barPath, this.linePaint);
        }
    }

    /**
     * With no secondary label, the height runs to the bar plus one stroke. With one, it covers
     * three text heights plus half the halo width.
     */
    int getBarHeight() {
        float barHeight;
        if (this.labelPair.getSecondaryLabel() == null) {
            barHeight = this.baselineY + this.linePaint.getStrokeWidth();
        } else {
            barHeight = this.textHeight * 3.0F + this.outlineWidth / 2.0F;
        }

        return (int)barHeight;
    }

    void setColor(int color) {
        this.textPaint.setColor(color);
        this.linePaint.setColor(color);
    }

    void setShowOutline(boolean isShow) {
        this.showOutline = isShow;
        this.measureText();
    }

    void setStrokeWidth(float width) {
        this.linePaint.setStrokeWidth(width);
        this.tickStart = width * 2.0F;
        this.tickOffset = width / 2.0F;
        this.measureText();
    }

    void setTypeface(Typeface typeface) {
        this.textPaint.setTypeface(typeface);
        this.measureText();
    }

    void setTextSize(float textSize) {
        this.textPaint.setTextSize(textSize);
        this.measureText();
    }

    /**
     * The width is the longer label width plus one stroke, truncated to an int.
     */
    int getBarWidth() {
        return (int)(this.labelPair.getMaxWidth() + this.linePaint.getStrokeWidth());
    }

    void setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    void setLabelPair(ScaleLabelPair labelPair) {
        this.labelPair = labelPair;
    }

    void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }
}
