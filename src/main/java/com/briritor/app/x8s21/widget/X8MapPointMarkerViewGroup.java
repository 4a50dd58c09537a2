/*
 * Lays out and draws a map point marker: a vertical column of child views, each centred
 * horizontally in the width of the widest counted child, joined by a vertical line drawn behind
 * them. The layoutType read from XML attributes picks one of four arrangements, and onMeasure,
 * onLayout and onDraw each branch on it in step. In every arrangement one child is not stacked but
 * centred on the child before it, and that child is left out of the measured size. The set...Info
 * methods fill the children by index, store the selected and highlighted flags and post a redraw;
 * onDraw then picks line colour and child backgrounds from those flags. The setters and onDraw
 * cast children by position, so the XML child order must fit the chosen type.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import app.util.DistanceFormatter;

/**
 * Child order, as the setters fill it: type 1 is top text, image, text centred on the image,
 * bottom text; type 2 drops the bottom text; type 3 is top icon, text, image, text centred on the
 * image, bottom text; type 4 drops that bottom text.
 */
public class X8MapPointMarkerViewGroup extends ViewGroup {

    //信息杆颜色
    private int lineColor  ;
    //信息背景
    private int backgroundRes ;

    //是否选中
    private boolean selected ;
    //是否高亮显示
    private boolean highlighted;

    // type布局有四种情况
    private int layoutType;

    //最后一个文字控件上方的间距
    private int margin3;

    //第0个与第1个子控件之间的间距
    private int margin1;
    //图标上方的间距
    private int margin2;
    //高亮线段的起始位置
    private int highlightOffset;
    //默认间距(dp)
    private int defaultMargin = 10;

    /**
     * Passes null attributes, so readAttributes skips the styled values and layoutType and the
     * three margins stay 0.
     */
    public X8MapPointMarkerViewGroup(Context context) {
        this(context, null);
    }



    /**
     * Reads the type and the three margins from the X8MapPointView styleable. Each margin falls
     * back to defaultMargin in pixels.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            // The TypedArray is recycled right after the reads, and no value is read from it
            // later.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.X8MapPointView);
            layoutType = a.getInt(R.styleable.X8MapPointView_type,1);
            margin1 = a.getDimensionPixelSize(R.styleable.X8MapPointView_margin1, dpToPx(defaultMargin));
            margin2 = a.getDimensionPixelSize(R.styleable.X8MapPointView_margin2, dpToPx(defaultMargin));
            margin3 = a.getDimensionPixelSize(R.styleable.X8MapPointView_margin3, dpToPx(defaultMargin));

            a.recycle();
        }
        // Sets the unselected colour and background up front, though onDraw recomputes both before
        // each use.
        lineColor = getContext().getResources().getColor(R.color.black_65);
        backgroundRes = R.drawable.x8_ai_follow_marker_info_bg;
    }


    //根据测量规格确定尺寸
    private int resolveHeight(int measureSpec, int size) {
        int result = size;
        // EXACTLY takes the spec size, AT_MOST caps the content size and UNSPECIFIED keeps it. For
        // example, AT_MOST 150 with a size of 200 gives 150.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(size, specSize);
        }
        return result;
    }

    /**
     * Same rule as resolveHeight, applied to maxChildWidth; EXACTLY 300 gives 300 whatever the
     * children measure.
     */
    private int resolveWidth(int measureSpec, int size) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(size, specSize);
        }
        return result;
    }

    /**
     * Reset and raised in each onMeasure pass, so it holds the widest counted child of the latest
     * pass. Every layout centres each child inside this width.
     */
    int maxChildWidth;
    /**
     * Adds the gaps each type inserts between stacked children, so the measured height equals the
     * bottom of the last stacked child. With all margins at 30 px, type 3 adds 90 and type 2 adds
     * 30; any other type adds nothing.
     */
    public int addLayoutSpacing(int height){
        if(layoutType == 1){
            height += margin2;
            height += margin3;
        }else if(layoutType == 2){
            height += margin2;
        }else if(layoutType == 3){
            height += margin1;
            height += margin2;
            height += margin3;
        }else if(layoutType == 4){
            height += margin1;
            height += margin2;
        }
        return height;
    }

    /**
     * Stacks child 0, then child 1 after margin2, then child 3 after margin3. Child 2 is centred
     * on child 1 and does not move the stack.
     */
    public void layoutForType1(boolean changed, int l, int t, int r, int b) {
        // Running bottom edge of the last stacked child, in the group's own coordinates.
        int parentTop = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            int offsetLeft = 0;
            int offsetRight = 0;
            int offsetTop = 0;
            int offsetBottom = 0;
            if(i == 0){
                // Both branches give the same box, because integer division keeps the child's
                // width: with maxChildWidth 101 and width 50, left is 25 and right is 75.
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                }
                offsetTop = parentTop;
                offsetBottom = offsetTop + childHeight;
                parentTop = offsetBottom;
            }

            //设置icon
            if(i == 1){
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                    offsetTop = parentTop + margin2;
                    offsetBottom = offsetTop + childHeight;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                    offsetTop = parentTop + margin2;
                    offsetBottom = offsetTop + childHeight;
                }
                parentTop = offsetBottom;
            }

            //以图标的竖直中线为中心放置
            if(i == 2){

                // Child 1 is the image that child 2 is centred on vertically.
                View view2 = getChildAt(1);
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                }
                // parentTop is the image's bottom, so parentTop minus half its height is the
                // image's centre. With heights 40 and 60 and margin2 30, parentTop is 130 and the
                // centre is 100, so a 20 px child spans 90 to 110.
                offsetTop = (int) ((parentTop- view2.getMeasuredHeight() * 0.5f) - childHeight * 0.5f);
                offsetBottom =  getMeasuredHeight() ;
                // Records the overlay's top for onDraw, which switches to the accent colour there
                // when highlighted.
                highlightOffset = offsetTop;
                offsetBottom = (int) ((parentTop - view2.getMeasuredHeight() * 0.5f) + childHeight * 0.5f);
            }

            if(i == 3){
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                    offsetTop = parentTop + margin3;
                    offsetBottom = offsetTop + childHeight;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                    offsetTop = parentTop + margin3;
                    offsetBottom = offsetTop + childHeight;
                }
                parentTop = offsetBottom;
            }


            // A child at index 4 or above keeps all offsets at 0 and gets an empty box at the
            // origin.
            view.layout(offsetLeft, offsetTop, offsetRight, offsetBottom);
        }
    }

    /**
     * Stacks child 0 and child 1, with margin2 between them. Child 2 is centred on child 1, in the
     * same way as in layoutForType1.
     */
    public void layoutForType2(boolean changed, int l, int t, int r, int b) {
        int parentTop = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            int offsetLeft = 0;
            int offsetRight = 0;
            int offsetTop = 0;
            int offsetBottom = 0;

            if(i == 0){
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                }
                offsetTop = parentTop;
                offsetBottom = offsetTop + childHeight;
                parentTop = offsetBottom;
            }
            if(i == 1){
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                    offsetTop = parentTop + margin2;
                    offsetBottom = offsetTop + childHeight;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                    offsetTop = parentTop + margin2;
                    offsetBottom = offsetTop + childHeight;
                }
                parentTop = offsetBottom;
            }
            if(i == 2){
                View view2 = getChildAt(1);
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                }
                // Centres child 2 on the vertical midpoint of child 1, which is the last stacked
                // child.
                offsetTop = (int) ((parentTop- view2.getMeasuredHeight() * 0.5f) - childHeight * 0.5f);
                offsetBottom =  getMeasuredHeight() ;
                offsetBottom = (int) ((parentTop - view2.getMeasuredHeight() * 0.5f) + childHeight * 0.5f);
            }
            view.layout(offsetLeft, offsetTop, offsetRight, offsetBottom);
        }
    }

    /**
     * Stacks children 0, 1, 2 and 4 with gaps of margin1, margin2 and margin3. Child 3 is centred
     * on child 2.
     */
    public void layoutForType3(boolean changed, int l, int t, int r, int b) {
        int parentTop = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            int offsetLeft = 0;
            int offsetRight = 0;
            int offsetTop = 0;
            int offsetBottom = 0;

            if(i == 0){
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                }
                offsetTop = parentTop;
                offsetBottom = offsetTop + childHeight;
                parentTop = offsetBottom;
            }

            if(i == 1){
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                    offsetTop = parentTop + margin1;
                    offsetBottom = offsetTop + childHeight;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                    offsetTop = parentTop + margin1;
                    offsetBottom = offsetTop + childHeight;
                }
                parentTop = offsetBottom;
            }
            if(i == 2){
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                    offsetTop = parentTop + margin2;
                    offsetBottom = offsetTop + childHeight;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                    offsetTop = parentTop + margin2;
                    offsetBottom = offsetTop + childHeight;
                }
                parentTop = offsetBottom;
            }
            if(i == 3){
                // Child 2 is the image that child 3 is centred on.
                View view2 = getChildAt(2);
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                }
                // parentTop here is child 2's bottom, because child 4 is handled on a later pass
                // of the loop.
                offsetTop = (int) ((parentTop- view2.getMeasuredHeight() * 0.5f) - childHeight * 0.5f);
                offsetBottom =  getMeasuredHeight() ;
                offsetBottom = (int) ((parentTop - view2.getMeasuredHeight() * 0.5f) + childHeight * 0.5f);
            }

            if(i == 4){
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                    offsetTop = parentTop + margin3;
                    offsetBottom = offsetTop + childHeight;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                    offsetTop = parentTop + margin3;
                    offsetBottom = offsetTop + childHeight;
                }
                parentTop = offsetBottom;
            }

            view.layout(offsetLeft, offsetTop, offsetRight, offsetBottom);
        }
    }

    /**
     * Stacks children 0, 1 and 2 with gaps of margin1 and margin2. Child 3 is centred on child 2.
     */
    public void layoutForType4(boolean changed, int l, int t, int r, int b) {
        int parentTop = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            int offsetLeft = 0;
            int offsetRight = 0;
            int offsetTop = 0;
            int offsetBottom = 0;

            if(i == 0){

                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                }
                offsetTop = parentTop;
                offsetBottom = offsetTop + childHeight;
                parentTop = offsetBottom;
            }

            if(i == 1){
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                    offsetTop = parentTop + margin1;
                    offsetBottom = offsetTop + childHeight;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                    offsetTop = parentTop + margin1;
                    offsetBottom = offsetTop + childHeight;
                }
                parentTop = offsetBottom;
            }
            if(i == 2){
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                    offsetTop = parentTop + margin2;
                    offsetBottom = offsetTop + childHeight;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                    offsetTop = parentTop + margin2;
                    offsetBottom = offsetTop + childHeight;
                }
                parentTop = offsetBottom;
            }
            if(i == 3){
                View view2 = getChildAt(2);
                if (maxChildWidth == childWidth) {
                    offsetLeft = 0;
                    offsetRight = offsetLeft + childWidth;
                }else {
                    offsetLeft = (maxChildWidth - childWidth ) /2 ;
                    offsetRight = ((maxChildWidth + childWidth ) / 2 ) ;
                }
                // Centres child 3 on child 2's midpoint, which lies half of child 2's height above
                // the bottom of the stack.
                offsetTop = (int) ((parentTop- view2.getMeasuredHeight() * 0.5f) - childHeight * 0.5f);
                offsetBottom =  getMeasuredHeight() ;
                offsetBottom = (int) ((parentTop - view2.getMeasuredHeight() * 0.5f) + childHeight * 0.5f);
            }

            view.layout(offsetLeft, offsetTop, offsetRight, offsetBottom);
        }
    }



    /**
     * Fills the type 1 children: distance text in child 0, icon as child 1's background, empty
     * text in child 2 and "POI" plus the number in child 3. A child of another class throws
     * ClassCastException.
     */
    public void setStandardInfo(int iconResId, float distance, int POI, boolean selected, boolean backlight){
        // Formatted with 0 as the second argument before it becomes child 0's text.
        String d = DistanceFormatter.format(distance, 0, true);
        ((TextView)getChildAt(0)).setText("" + d);
        ((ImageView)getChildAt(1)).setBackgroundResource(iconResId);
        ((TextView)getChildAt(2)).setText("");
        ((TextView)getChildAt(3)).setText("POI" + POI);
        this.selected = selected;
        this.highlighted = backlight;
        // Asks for a redraw so onDraw applies the new selected and highlighted flags.
        postInvalidate();
    }

    /**
     * Only the type 3 and type 4 branches of onDraw read this flag.
     */
    private boolean iconVisible = true;//顶部图标是否显示， true是显示 false是隐藏
    /**
     * Fills the type 4 children: top icon, distance text, a rotated image and the POI number
     * centred on it.
     */
    public void setIconInfo(int iconResId, int typeResId, float distance, int POI, float angle, boolean selected, boolean backlight){
        // -1 marks no icon. INVISIBLE keeps the icon's space, so layout is unchanged and only
        // onDraw's line start moves down.
        if (iconResId == -1){
            iconVisible = false;
            ((ImageView)getChildAt(0)).setImageResource(iconResId);
            ((ImageView)getChildAt(0)).setVisibility(View.INVISIBLE);
        }else {
            iconVisible = true;
            ((ImageView)getChildAt(0)).setImageResource(iconResId);
            ((ImageView)getChildAt(0)).setVisibility(View.VISIBLE);
        }

        String d = DistanceFormatter.format(distance, 0, true);
        ((TextView)getChildAt(1)).setText("" + d);
        ((ImageView)getChildAt(2)).setBackgroundResource(typeResId);
        ((ImageView)getChildAt(2)).setRotation(angle);
        ((TextView)getChildAt(3)).setText("" + POI);

        this.selected = selected;
        this.highlighted = backlight;
        postInvalidate();
    }

    /**
     * Fills the type 3 children in the same way as setIconInfo, and also writes index into the
     * bottom text child 4.
     */
    public void setExtendedInfo(int iconResId, int typeResId, float distance, int poi, int index, float angle, boolean selected, boolean backlight){
        if (iconResId == -1){
            iconVisible = false;
            ((ImageView)getChildAt(0)).setImageResource(iconResId);
            ((ImageView)getChildAt(0)).setVisibility(View.INVISIBLE);
        }else {
            iconVisible = true;
            ((ImageView)getChildAt(0)).setImageResource(iconResId);
            ((ImageView)getChildAt(0)).setVisibility(View.VISIBLE);
        }

        String d = DistanceFormatter.format(distance, 0, true);
        ((TextView)getChildAt(1)).setText("" + d);
        ((ImageView)getChildAt(2)).setBackgroundResource(typeResId);
        ((ImageView)getChildAt(2)).setRotation(angle);
        ((TextView)getChildAt(3)).setText("" + poi);
        ((TextView)getChildAt(4)).setText("" + index);
        this.selected = selected;
        this.highlighted = backlight;
        postInvalidate();
    }

    /**
     * Fills the type 2 children: distance text, an image rotated by angle, and the POI number
     * centred on the image.
     */
    public void setRotatedInfo(int iconResId, float distance, int POI, float angle, boolean selected, boolean backlight){
        String d = DistanceFormatter.format(distance, 0, true);
        ((TextView)getChildAt(0)).setText("" + d);
        ((ImageView)getChildAt(1)).setBackgroundResource(iconResId);
        ((ImageView)getChildAt(1)).setRotation(angle);
        ((TextView)getChildAt(2)).setText("" + POI);
        this.selected = selected;
        this.highlighted = backlight;
        postInvalidate();
    }

    /**
     * Type 1 variant of setRotatedInfo: the same first three children, plus count in the bottom
     * text child 3.
     */
    public void setRotatedInfoWithCount(int iconResId, float distance, int POI, int count, float angle, boolean selected, boolean backlight){
        String d = DistanceFormatter.format(distance, 0, true);
        ((TextView)getChildAt(0)).setText("" + d);
        ((ImageView)getChildAt(1)).setBackgroundResource(iconResId);
        ((ImageView)getChildAt(1)).setRotation(angle);
        ((TextView)getChildAt(2)).setText("" + POI);
        ((TextView)getChildAt(3)).setText("" + count);
        this.selected = selected;
        this.highlighted = backlight;
        postInvalidate();
    }


    /**
     * Rotates child 1 only, which is the image in types 1 and 2 but the text in types 3 and 4.
     */
    public void setAngle(float angle){
        ((ImageView)getChildAt(1)).setRotation(angle);
        postInvalidate();
    }

    /**
     * Runs before the children are drawn, because View.draw calls onDraw and then dispatchDraw, so
     * the connecting line always lies beneath the child views.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // A new Paint is made on every draw and only its colour and stroke width are set.
        Paint paint = new Paint();
        float startY = 0;
        float stopY = 0;
        float startX = 0;
        float stopX = 0;

        // The selected flag decides both the line colour and the background of the text children
        // below.
        if (selected){
            lineColor = getContext().getResources().getColor(R.color.colorAccent);
            backgroundRes = R.drawable.x8_ai_follow_marker_info_select_bg;
        }else {
            lineColor = getContext().getResources().getColor(R.color.black_65);
            backgroundRes = R.drawable.x8_ai_follow_marker_info_bg;
        }
        paint.setColor(lineColor);
        // Stroke width is in pixels, not scaled by density.
        paint.setStrokeWidth(5);

        if(layoutType == 1){
            TextView view = (TextView) getChildAt(0);
            TextView view2 = (TextView) getChildAt(3);

            view.setBackgroundResource(backgroundRes);
            // The line runs at the horizontal centre from child 0's bottom to child 3's top. With
            // heights 40 and 40 in a 200 px group, it spans 40 to 160.
            startY =  view.getMeasuredHeight();
            startX = getMeasuredWidth()/2;
            stopX =  getMeasuredWidth()/2;
            stopY = getMeasuredHeight() - view2.getMeasuredHeight() ;

            //高亮时底部文字使用选中背景，并以高亮色绘制下半段连线
            if (highlighted){
                view2.setBackgroundResource(R.drawable.x8_ai_follow_marker_info_select_bg);
                // This segment ends at the overlay's top, where the accent segment drawn next
                // starts and runs down to the bottom text.
                canvas.drawLine(startX, startY, stopX, highlightOffset, paint);
                int color = getContext().getResources().getColor(R.color.colorAccent);
                paint.setColor(color);
                canvas.drawLine(startX, highlightOffset, stopX, stopY, paint);
            }else {
                view2.setBackgroundResource(backgroundRes);
                canvas.drawLine(startX, startY, stopX, stopY, paint);
            }

        }else if(layoutType == 2){
            // Type 2 has no bottom text, so the line stops at child 1's centre, and the image
            // drawn later covers its end.
            View view = getChildAt(0);
            View view1 = getChildAt(1);
            view.setBackgroundResource(backgroundRes);
            startX = getMeasuredWidth()/2;
            stopX =  getMeasuredWidth()/2;
            startY =  view.getMeasuredHeight();
            // Child 1 is the last stacked child, so the measured height minus half its height is
            // its centre.
            stopY =  getMeasuredHeight() - view1.getMeasuredHeight()/2 ;
            canvas.drawLine(startX, startY, stopX, stopY, paint);

        }else if(layoutType == 3){
            // view1 is child 4, the bottom text, and view2 is child 1, the text below the icon;
            // both get backgrounds.
            View view = getChildAt(0);
            View view1 = getChildAt(4);
            View view2 = getChildAt(1);
            getChildAt(1).setBackgroundResource(backgroundRes);
            view1.setBackgroundResource(backgroundRes);
            //根据顶部图标是否显示确定连线的起点
            if (iconVisible){
                startX =  getMeasuredWidth()/2;
                stopX =  getMeasuredWidth()/2;
                // With the icon shown, the line starts at the icon's vertical centre and ends at
                // the bottom text's top.
                startY =  view.getMeasuredHeight()/2;
                stopY =  getMeasuredHeight() - view1.getMeasuredHeight() ;
                canvas.drawLine(startX, startY, stopX, stopY, paint);

            }
            else {
                startX =  getMeasuredWidth()/2;
                stopX =  getMeasuredWidth()/2;
                // The hidden icon still keeps its height, so the start is that height plus margin1
                // plus half of child 1's height.
                startY =  view.getMeasuredHeight() + margin1 + view2.getMeasuredHeight()/2;
                stopY =  getMeasuredHeight() - view1.getMeasuredHeight() ;
                canvas.drawLine(startX, startY, stopX, stopY, paint);

            }


        }else if(layoutType == 4){
            // view1 is child 2, the bottom image, and view2 is child 1, the text that gets the
            // background.
            View view = getChildAt(0);
            View view1 = getChildAt(2);
            View view2 = getChildAt(1);
            getChildAt(1).setBackgroundResource(backgroundRes);
            //根据顶部图标是否显示确定连线的起点
            if (iconVisible){
                startX =  getMeasuredWidth()/2;
                stopX =  getMeasuredWidth()/2;
                startY =  view.getMeasuredHeight()/2;
                // The line ends at the image's centre, the same rule type 2 uses for its last
                // child.
                stopY =  getMeasuredHeight() - view1.getMeasuredHeight()/2 ;
                canvas.drawLine(startX, startY, stopX, stopY, paint);
            }
            else {
                startX =  getMeasuredWidth()/2;
                stopX =  getMeasuredWidth()/2;
                startY =  view.getMeasuredHeight() + margin1 + view2.getMeasuredHeight()/2;
                stopY =  getMeasuredHeight() - view1.getMeasuredHeight()/2 ;
                canvas.drawLine(startX, startY, stopX, stopY, paint);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Child boxes are set in the group's own coordinates, so l, t, r and b are passed on but not
     * used for placement.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if(layoutType == 1){
            layoutForType1(changed, l, t, r, b);
        }else if(layoutType == 2){
            layoutForType2(changed, l, t, r, b);
        }else if(layoutType == 3){
            layoutForType3(changed, l, t, r, b);
        }else {
            layoutForType4(changed, l, t, r, b);
        }
    }

    /**
     * Measures every child with the parent's specs. It sums the heights of the stacked children
     * only and takes the widest of them, then adds the gaps and resolves against the specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int parentHeight = 0;
        // Reset on each pass, so a child that has narrowed since the last pass no longer widens
        // the group.
        maxChildWidth = 0;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // The overlay child is still measured, because its layout methods read its measured
            // size.
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            //type为1或2时第2个子控件不参与测量，type为3或4时第3个子控件不参与测量
            if(layoutType == 1 || layoutType == 2){
                if(i != 2){
                    if (childWidth > maxChildWidth) {
                        maxChildWidth = childWidth;
                    }
                    parentHeight += childHeight;
                }
            }else if(layoutType == 3 || layoutType == 4){
                if(i != 3){
                    if (childWidth > maxChildWidth) {
                        maxChildWidth = childWidth;
                    }
                    parentHeight += childHeight;
                }
            }
        }
        // Type 1 example: heights 40, 60 and 40 plus margin2 30 and margin3 30 give 200. An
        // AT_MOST 150 spec then caps it to 150, which moves onDraw's line ends, while child boxes
        // keep their positions.
        parentHeight = addLayoutSpacing(parentHeight);
        int measuredWidth = resolveWidth(widthMeasureSpec, maxChildWidth);
        int measuredHeight = resolveHeight(heightMeasureSpec, parentHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Rounds half up: 10 dp at density 2.75 is 27.5, and adding 0.5 makes 28.
     */
    public int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return  (int) (dp * density + 0.5f);
    }

    public X8MapPointMarkerViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor ends here, so attributes are read exactly once per instance.
     */
    public X8MapPointMarkerViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroup skips onDraw by default; without this call the connecting line would never be
        // drawn.
        setWillNotDraw(false);
        readAttributes(context, attrs);
    }
}
