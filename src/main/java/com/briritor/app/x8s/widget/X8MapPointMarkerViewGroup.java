/*
 * Draws a map marker as a vertical stack of child views joined by a vertical line, in one of four
 * arrangements chosen by layoutType. onMeasure adds up the heights of the stacked children plus
 * per-type margins and takes the widest child as the width. In each type one child is left out of
 * that sum because the layout centres it over the child before it. onLayout hands off to one of
 * four layout methods that place children top to bottom, centred in maxChildWidth. onDraw then
 * sets backgrounds and draws the connecting line from the selected and highlighted flags, which
 * the bind methods set along with child text, images and rotation before calling postInvalidate.
 */
package com.briritor.app.x8s.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import format.DistanceFormatter;

/**
 * Depends on the framework order measure, layout, draw: maxChildWidth is written in onMeasure and
 * read by the layout methods, and separatorTop is written in layoutFirstStyle and read in onDraw.
 * Children are addressed by index and cast, so the XML child order must match the type in use.
 */
public class X8MapPointMarkerViewGroup extends ViewGroup {

    /**
     * Width of the widest stacked child, recomputed on every measure pass. It becomes the desired
     * width and the span that every child is centred in.
     */
    int maxChildWidth;
    /**
     * Gap above child 1 in types 3 and 4. Types 1 and 2 never use it.
     */
    private int firstMargin;
    /**
     * Gap above the second stacked child: child 1 in types 1 and 2, child 2 in types 3 and 4.
     */
    private int secondMargin;
    /**
     * Gap above the last stacked child: child 3 in type 1, child 4 in type 3. Types 2 and 4 have
     * no such gap.
     */
    private int thirdMargin;

    // from the "type" attribute; selects how children are laid out and drawn
    private int layoutType;

    /**
     * Value in dp, passed through dpToPx as the fallback for each margin attribute, so a density
     * of 3 gives 30 px.
     */
    private int defaultMargin = 10;

    /**
     * Background for the info children. onDraw reassigns it from selected on every pass, so the
     * value set at load time only lasts until the first draw.
     */
    private int backgroundRes;
    private int lineColor;
    /**
     * Top of the overlay child in type 1, stored so onDraw can switch the line colour at that
     * point when highlighted.
     */
    private int separatorTop;

    /**
     * False after a bind call passes -1 for the icon. In types 3 and 4 the line then starts at the
     * middle of child 1 instead of child 0.
     */
    private boolean iconVisible = true;

    /**
     * Set by every bind method and read only in onDraw. selected picks the accent colour and the
     * selected background; highlighted is used only by type 1.
     */
    private boolean selected;
    private boolean highlighted;

    public X8MapPointMarkerViewGroup(Context context) {
        this(context, null);
    }

    public X8MapPointMarkerViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public X8MapPointMarkerViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroup skips onDraw by default, and without this call the connector line and
        // background changes would never run.
        setWillNotDraw(false);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // With no attributes, as in code construction, the fields keep their Java defaults:
        // layoutType 0 and margins of 0. onLayout treats 0 like type 4, but onMeasure counts no
        // children for it.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.X8MapPointView);
            // Falls back to type 1, the four-child stack, when the attribute is absent.
            layoutType = typedArray.getInt(R.styleable.X8MapPointView_type, 1);
            firstMargin = typedArray.getDimensionPixelSize(R.styleable.X8MapPointView_margin1, dpToPx(defaultMargin));
            secondMargin = typedArray.getDimensionPixelSize(R.styleable.X8MapPointView_margin2, dpToPx(defaultMargin));
            thirdMargin = typedArray.getDimensionPixelSize(R.styleable.X8MapPointView_margin3, dpToPx(defaultMargin));
            // Hands the TypedArray back to the framework, so it must not be read after this line.
            typedArray.recycle();
        }
        // Sets the initial unselected colours, which onDraw sets again on every pass.
        lineColor = getContext().getResources().getColor(R.color.black_65);
        backgroundRes = R.drawable.x8_ai_follow_marker_info_bg;
    }

    /**
     * Follows the measure-spec rules: EXACTLY takes the parent's size and UNSPECIFIED keeps the
     * desired size. AT_MOST caps the desired size, so desired 180 with AT_MOST 150 gives 150.
     */
    private int resolveHeight(int measureSpec, int desired) {
        int resultSize = desired;
        int specSize = MeasureSpec.getSize(measureSpec);
        int resultMode = MeasureSpec.getMode(measureSpec);
        if (resultMode == MeasureSpec.EXACTLY) {
            resultSize = specSize;
        } else if (resultMode == MeasureSpec.AT_MOST) {
            resultSize = Math.min(desired, specSize);
        }
        return resultSize;
    }

    /**
     * Applies the same rules as resolveHeight, here to maxChildWidth.
     */
    private int resolveWidth(int measureSpec, int desired) {
        int resultSize = desired;
        int specSize = MeasureSpec.getSize(measureSpec);
        int resultMode = MeasureSpec.getMode(measureSpec);
        if (resultMode == MeasureSpec.EXACTLY) {
            resultSize = specSize;
        } else if (resultMode == MeasureSpec.AT_MOST) {
            resultSize = Math.min(desired, specSize);
        }
        return resultSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int measureHeight = 0;
        // Reset before the loop so that a child which shrank since the last pass does not keep the
        // old, larger width.
        maxChildWidth = 0;
        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            // Each child is measured with the parent's own specs, so even the skipped overlay
            // child gets measured dimensions for the layout methods.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // the child drawn over its predecessor adds neither width nor height
            if (layoutType == 1 || layoutType == 2) {
                if (i == 2) {
                    continue;
                }
                if (childWidth > maxChildWidth) {
                    maxChildWidth = childWidth;
                }
                measureHeight += childHeight;
            } else if (layoutType == 3 || layoutType == 4) {
                // Types 3 and 4 skip child 3, which is overlaid on child 2. A layoutType outside 1
                // to 4 adds no child sizes at all.
                if (i == 3) {
                    continue;
                }
                if (childWidth > maxChildWidth) {
                    maxChildWidth = childWidth;
                }
                measureHeight += childHeight;
            }
        }
        // Type 1 example with heights 40, 48, skipped, 30 and margins of 28 and 28: 118 plus 56
        // gives 174.
        measureHeight = addLayoutMargins(measureHeight);

        setMeasuredDimension(resolveWidth(widthMeasureSpec, maxChildWidth), resolveHeight(heightMeasureSpec, measureHeight));
    }

    /**
     * Adds only the gaps that the matching layout method inserts, so the measured height equals
     * the bottom of the last stacked child.
     */
    public int addLayoutMargins(int layoutHeight) {
        if (layoutType == 1) {
            layoutHeight += secondMargin;
            layoutHeight += thirdMargin;
        } else if (layoutType == 2) {
            layoutHeight += secondMargin;
        } else if (layoutType == 3) {
            layoutHeight += firstMargin;
            layoutHeight += secondMargin;
            layoutHeight += thirdMargin;
        } else if (layoutType == 4) {
            layoutHeight += firstMargin;
            layoutHeight += secondMargin;
        }
        return layoutHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Any layoutType other than 1, 2 or 3, including the 0 left when no attributes are given,
        // falls through to the fourth style.
        if (layoutType == 1) {
            layoutFirstStyle(changed, l, t, r, b);
        } else if (layoutType == 2) {
            layoutSecondStyle(changed, l, t, r, b);
        } else if (layoutType == 3) {
            layoutThirdStyle(changed, l, t, r, b);
        } else {
            layoutFourthStyle(changed, l, t, r, b);
        }
    }

    /**
     * Stacks child 0, then child 1 after secondMargin, overlays child 2 on child 1 without moving
     * elementTop, and places child 3 after thirdMargin. Positions are relative to this view, so l,
     * t, r and b are not used.
     */
    public void layoutFirstStyle(boolean changed, int l, int t, int r, int b) {
        int elementTop = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = 0;
            int childRight = 0;
            int childTop = 0;
            int childBottom = 0;

            if (i == 0) {
                // Both branches centre the child in maxChildWidth. With max 120 and width 81, left
                // is 39/2 = 19 and right is 201/2 = 100, which keeps the width at 81 after integer
                // division.
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = childLeft + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }
                childTop = 0;
                childBottom = elementTop + childHeight;
                elementTop = childBottom;
            } else if (i == 1) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = childLeft + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }
                childTop = elementTop + secondMargin;
                childBottom = childTop + childHeight;
                elementTop = childBottom;
            } else if (i == 2) {
                // centred on the middle of the previous child
                childLeft = (maxChildWidth - childWidth) / 2;
                childRight = (maxChildWidth + childWidth) / 2;
                // elementTop is child 1's bottom, so subtracting half of each height lines up the
                // two centres. Bottom 150, child 1 height 40 and overlay height 20 give top 120
                // and bottom 140, both children centred on 130.
                float cTop = elementTop - childHeight * 0.5f - getChildAt(1).getMeasuredHeight() * 0.5f;
                childTop = (int) cTop;
                childBottom = (int) (cTop + childHeight);
                // onDraw reads this to split the line into two colours when highlighted.
                separatorTop = childTop;
            } else if (i == 3) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = childLeft + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }
                // elementTop is still child 1's bottom here, because the overlay did not move it.
                childTop = elementTop + thirdMargin;
                childBottom = childTop + childHeight;
                elementTop = childBottom;
            }
            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    /**
     * Works like the first style but stops after overlay child 2, so there is no thirdMargin and
     * separatorTop is not updated.
     */
    public void layoutSecondStyle(boolean changed, int l, int t, int r, int b) {
        int elementTop = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = 0;
            int childRight = 0;
            int childTop = 0;
            int childBottom = 0;

            if (i == 0) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = childLeft + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }
                childTop = 0;
                childBottom = elementTop + childHeight;
                elementTop = childBottom;
            } else if (i == 1) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = childLeft + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }
                childTop = elementTop + secondMargin;
                childBottom = childTop + childHeight;
                elementTop = childBottom;
            } else if (i == 2) {
                childLeft = (maxChildWidth - childWidth) / 2;
                childRight = (maxChildWidth + childWidth) / 2;
                float cTop = elementTop - childHeight * 0.5f - getChildAt(1).getMeasuredHeight() * 0.5f;
                childTop = (int) cTop;
                childBottom = (int) (cTop + childHeight);
            }
            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    /**
     * Stacks children 0, 1, 2 and 4 with firstMargin before child 1, secondMargin before child 2
     * and thirdMargin before child 4. Child 3 is overlaid on child 2.
     */
    public void layoutThirdStyle(boolean changed, int l, int t, int r, int b) {
        int elementTop = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = 0;
            int childRight = 0;
            int childTop = 0;
            int childBottom = 0;

            if (i == 0) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = childLeft + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }
                childTop = 0;
                childBottom = elementTop + childHeight;
                elementTop = childBottom;
            } else if (i == 1) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = childLeft + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }
                childTop = elementTop + firstMargin;
                childBottom = childTop + childHeight;
                elementTop = childBottom;
            } else if (i == 2) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = childLeft + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }
                childTop = elementTop + secondMargin;
                childBottom = childTop + childHeight;
                elementTop = childBottom;
            } else if (i == 3) {
                childLeft = (maxChildWidth - childWidth) / 2;
                childRight = (maxChildWidth + childWidth) / 2;
                // Centres child 3 on child 2 with the same arithmetic as the first style's
                // overlay, using index 2.
                float cTop = elementTop - childHeight * 0.5f - getChildAt(2).getMeasuredHeight() * 0.5f;
                childTop = (int) cTop;
                childBottom = (int) (cTop + childHeight);
            } else if (i == 4) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = childLeft + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }
                // Uses child 2's bottom, since child 3 left elementTop unchanged.
                childTop = elementTop + thirdMargin;
                childBottom = childTop + childHeight;
                elementTop = childBottom;
            }
            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    /**
     * Works like the third style without child 4: three stacked children, with child 3 overlaid on
     * child 2.
     */
    public void layoutFourthStyle(boolean changed, int l, int t, int r, int b) {
        int elementTop = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = 0;
            int childRight = 0;
            int childTop = 0;
            int childBottom = 0;

            if (i == 0) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = childLeft + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }
                childTop = 0;
                childBottom = elementTop + childHeight;
                elementTop = childBottom;
            } else if (i == 1) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = childLeft + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }
                childTop = elementTop + firstMargin;
                childBottom = childTop + childHeight;
                elementTop = childBottom;
            } else if (i == 2) {
                if (maxChildWidth == childWidth) {
                    childLeft = 0;
                    childRight = childLeft + childWidth;
                } else {
                    childLeft = (maxChildWidth - childWidth) / 2;
                    childRight = (maxChildWidth + childWidth) / 2;
                }
                childTop = elementTop + secondMargin;
                childBottom = childTop + childHeight;
                elementTop = childBottom;
            } else if (i == 3) {
                childLeft = (maxChildWidth - childWidth) / 2;
                childRight = (maxChildWidth + childWidth) / 2;
                float cTop = elementTop - childHeight * 0.5f - getChildAt(2).getMeasuredHeight() * 0.5f;
                childTop = (int) cTop;
                childBottom = (int) (cTop + childHeight);
            }
            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A new Paint is made on each pass, so the colour and stroke set here apply only to this
        // draw.
        Paint paint = new Paint();
        // Colour and background are worked out again from selected on every draw, so the bind
        // methods only need to set the flag and invalidate.
        if (selected) {
            lineColor = getContext().getResources().getColor(R.color.colorAccent);
            backgroundRes = R.drawable.x8_ai_follow_marker_info_select_bg;
        } else {
            lineColor = getContext().getResources().getColor(R.color.black_65);
            backgroundRes = R.drawable.x8_ai_follow_marker_info_bg;
        }
        // The framework draws the children after onDraw, so everything drawn here lies beneath
        // them. The line shows only in the gaps and around the overlay.
        paint.setColor(lineColor);
        paint.setStrokeWidth(5);
        if (layoutType == 1) {
            TextView firstView = (TextView) getChildAt(0);
            // Type 1 expects TextViews at indices 0 and 3, and these casts throw if the XML order
            // differs.
            TextView lastView = (TextView) getChildAt(3);
            firstView.setBackgroundResource(backgroundRes);
            int startX = getMeasuredWidth() / 2;
            int startY = firstView.getMeasuredHeight();
            // When the measured height equals the stacked content, this is the top of child 3.
            // startY is the bottom of child 0.
            int endY = getMeasuredHeight() - lastView.getMeasuredHeight();
            // Highlighting splits the line at separatorTop. The upper part keeps lineColor, the
            // part from the overlay down to child 3 is drawn in the accent colour, and child 3
            // gets the selected background.
            if (highlighted) {
                lastView.setBackgroundResource(R.drawable.x8_ai_follow_marker_info_select_bg);
                canvas.drawLine(startX, startY, startX, separatorTop, paint);
                paint.setColor(getContext().getResources().getColor(R.color.colorAccent));
                canvas.drawLine(startX, separatorTop, startX, endY, paint);
            } else {
                lastView.setBackgroundResource(backgroundRes);
                canvas.drawLine(startX, startY, startX, endY, paint);
            }
        } else if (layoutType == 2) {
            View firstView = getChildAt(0);
            View secondView = getChildAt(1);
            firstView.setBackgroundResource(backgroundRes);
            int startX = getMeasuredWidth() / 2;
            int startY = firstView.getMeasuredHeight();
            // Ends at the vertical middle of child 1, which is the last stacked child in type 2.
            int endY = getMeasuredHeight() - secondView.getMeasuredHeight() / 2;
            canvas.drawLine(startX, startY, startX, endY, paint);
        } else if (layoutType == 3) {
            View firstView = getChildAt(0);
            View fourthView = getChildAt(4);
            View secondView = getChildAt(1);
            // Child 1 gets the background here; type 3 also gives it to child 4. Child 0 holds the
            // icon and keeps its own look.
            getChildAt(1).setBackgroundResource(backgroundRes);
            fourthView.setBackgroundResource(backgroundRes);
            int startX = getMeasuredWidth() / 2;
            int startY;
            // Child 0 is hidden with INVISIBLE, not GONE, so it still has its measured height and
            // the offset to the middle of child 1 stays valid. When the icon is shown, the line
            // starts at its centre and the icon covers that end.
            if (iconVisible) {
                startY = firstView.getMeasuredHeight() / 2;
            } else {
                startY = firstView.getMeasuredHeight() + firstMargin + secondView.getMeasuredHeight() / 2;
            }
            // The top of child 4, when the measured height equals the stacked content.
            int endY = getMeasuredHeight() - fourthView.getMeasuredHeight();
            canvas.drawLine(startX, startY, startX, endY, paint);
        } else if (layoutType == 4) {
            View firstView = getChildAt(0);
            View thirdView = getChildAt(2);
            View secondView = getChildAt(1);
            getChildAt(1).setBackgroundResource(backgroundRes);

            int startX = getMeasuredWidth() / 2;
            int startY;

            if (iconVisible) {
                startY = firstView.getMeasuredHeight() / 2;
            } else {
                startY = firstView.getMeasuredHeight() + firstMargin + secondView.getMeasuredHeight() / 2;
            }
            // The middle of child 2, the last stacked child in type 4.
            int endY = getMeasuredHeight() - thirdView.getMeasuredHeight() / 2;
            canvas.drawLine(startX, startY, startX, endY, paint);
        }
        super.onDraw(canvas);
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dpToPx(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Expects a TextView, an ImageView, a TextView and a TextView, the order that type 1 drawing
     * casts. Child 2 is emptied and child 3 shows POI followed by the number.
     */
    public void bindPoiInfo(int imgResId, float distance, int poiNum, boolean isSelected, boolean isHighlighted) {
        String distanceStr = DistanceFormatter.formatDistance(distance, 0, true);
        ((TextView) getChildAt(0)).setText("" + distanceStr);
        ((ImageView) getChildAt(1)).setBackgroundResource(imgResId);
        ((TextView) getChildAt(2)).setText("");
        ((TextView) getChildAt(3)).setText("POI" + poiNum);
        // The flags take effect only in onDraw, which postInvalidate schedules and which may be
        // called from a non-UI thread.
        selected = isSelected;
        highlighted = isHighlighted;
        postInvalidate();
    }

    /**
     * Expects the four-child type 4 order: icon, distance text, rotated image with background
     * bgResId, and height text.
     */
    public void bindIconInfo(int imgResId, int bgResId, float distance, int height, float angle, boolean isSelected, boolean isHighlighted) {
        // -1 means no icon: child 0 becomes INVISIBLE, and clearing iconVisible moves the line
        // start down to child 1.
        if (imgResId == -1) {
            iconVisible = false;
            ((ImageView) getChildAt(0)).setImageResource(imgResId);
            ((ImageView) getChildAt(0)).setVisibility(View.INVISIBLE);
        } else {
            iconVisible = true;
            ((ImageView) getChildAt(0)).setImageResource(imgResId);
            ((ImageView) getChildAt(0)).setVisibility(View.VISIBLE);
        }
        String distanceStr = DistanceFormatter.formatDistance(distance, 0, true);
        ((TextView) getChildAt(1)).setText("" + distanceStr);
        ((ImageView) getChildAt(2)).setBackgroundResource(bgResId);
        ((ImageView) getChildAt(2)).setRotation(angle);
        ((TextView) getChildAt(3)).setText("" + height);
        selected = isSelected;
        highlighted = isHighlighted;
        postInvalidate();
    }

    /**
     * Works like bindIconInfo with a fifth child, a TextView at index 4 for lineNum, matching the
     * five-child type 3 order.
     */
    public void bindFullInfo(int imgResId, int bgResId, float distance, int height, int lineNum, float angle, boolean isSelected, boolean isHighlighted) {
        if (imgResId == -1) {
            iconVisible = false;
            ((ImageView) getChildAt(0)).setImageResource(imgResId);
            ((ImageView) getChildAt(0)).setVisibility(View.INVISIBLE);
        } else {
            iconVisible = true;
            ((ImageView) getChildAt(0)).setImageResource(imgResId);
            ((ImageView) getChildAt(0)).setVisibility(View.VISIBLE);
        }
        String distanceStr = DistanceFormatter.formatDistance(distance, 0, true);
        ((TextView) getChildAt(1)).setText("" + distanceStr);
        ((ImageView) getChildAt(2)).setBackgroundResource(bgResId);
        ((ImageView) getChildAt(2)).setRotation(angle);
        ((TextView) getChildAt(3)).setText("" + height);
        ((TextView) getChildAt(4)).setText("" + lineNum);
        selected = isSelected;
        highlighted = isHighlighted;
        postInvalidate();
    }

    /**
     * Fills three children: distance text, rotated image and height text, the number the second
     * style lays out.
     */
    public void bindHeadingInfo(int bgResId, float distance, int height, float angle, boolean isSelected, boolean isHighlighted) {
        String distanceStr = DistanceFormatter.formatDistance(distance, 0, true);
        ((TextView) getChildAt(0)).setText("" + distanceStr);
        ((ImageView) getChildAt(1)).setBackgroundResource(bgResId);
        ((ImageView) getChildAt(1)).setRotation(angle);
        ((TextView) getChildAt(2)).setText("" + height);
        selected = isSelected;
        highlighted = isHighlighted;
        postInvalidate();
    }

    /**
     * Fills four children, with the rotated image at index 1 and lineNum in child 3.
     */
    public void bindHeadingDistanceInfo(int bgResId, float distance, int height, int lineNum, float angle, boolean isSelected, boolean isHighlighted) {
        String distanceStr = DistanceFormatter.formatDistance(distance, 0, true);
        ((TextView) getChildAt(0)).setText("" + distanceStr);
        ((ImageView) getChildAt(1)).setBackgroundResource(bgResId);
        ((ImageView) getChildAt(1)).setRotation(angle);
        ((TextView) getChildAt(2)).setText("" + height);
        ((TextView) getChildAt(3)).setText("" + lineNum);
        selected = isSelected;
        highlighted = isHighlighted;
        postInvalidate();
    }

    /**
     * Rotates only child 1, which holds the rotated image in the bindHeadingInfo and
     * bindHeadingDistanceInfo orders.
     */
    public void setAngle(float angle) {
        ((ImageView) getChildAt(1)).setRotation(angle);
        postInvalidate();
    }
}
