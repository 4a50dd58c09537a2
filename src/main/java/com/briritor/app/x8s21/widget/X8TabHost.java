/*
 * Horizontal segmented tab bar built from a title list read from XML attributes: the constructor
 * reads colors, sizes and titles, then buildTabs creates one equally weighted TextView per title,
 * tagged with its position. Taps go through onClick to setSelect, which restyles the old and new
 * tabs, and then the registered listener is told the previous position. selectIndex and lastIndex
 * are shared state that each selection path rewrites, and createTabDrawable rounds only the outer
 * ends of the bar. onDraw paints divider bars between tabs, and onMeasure can give tabs a fixed
 * width or height when the parent imposes no exact size.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

/**
 * the widget of tabs layout,can choice first select index ,size ,color ,textSize
 */
public class X8TabHost extends LinearLayout implements View.OnClickListener {
    /**
     * Receives the new position, its title and a previous-position value.
     */
    public interface OnTabSelectListener {
        void onTabSelected(int position, String tabText, int oldPosition);
    }

    private int bgColor = 0xFFFFFFFF;
    private int tabUnselectColor = 0xFF0000FF;
    private int tabSelectColor = 0;
    private int tabWidth = 80;
    /**
     * -1 means no fixed tab height; onMeasure only applies values above -1.
     */
    private int tabHeight = -1;
    private int textUnselectColor = 0xFFFFFFFF;
    private int textSelectColor = 0xFF0000FF;
    private float textSize = 16;
    private int tabSpace = 1;
    private int cornerRadius = 0;

    private OnTabSelectListener listener;
    /**
     * Both start at 1 but initAttributes resets them from default_index, which defaults to 0.
     */
    private int selectIndex = 1;
    private int lastIndex = 1;
    /**
     * Stays empty when no src array is given, which yields a tab bar with no children.
     */
    private String[] titles = new String[0];
    private int lineStroke,lineColor;

    public X8TabHost(Context context) {
        this(context, null);
    }

    public X8TabHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public X8TabHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        // Attributes must be read before buildTabs, which uses titles, colors and selectIndex.
        initAttributes(context, attrs);
        buildTabs();
    }

    private void buildTabs() {
        GradientDrawable gd = new GradientDrawable();
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left; here every corner shares cornerRadius, and setStroke draws the outline
        // lineStroke pixels wide.
        gd.setCornerRadii(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius });
        gd.setStroke(lineStroke,lineColor);
        setBackground(gd);
        removeAllViews();
        // Clamping keeps the selected style on an existing tab; with three titles a default_index
        // of 5 becomes 0.
        if (selectIndex >= titles.length || selectIndex < 0) {
            selectIndex = 0;
        }
        for (int i = 0; i < titles.length; i++) {
            TextView tv = new TextView(getContext());
            // Width 0 with weight 1 splits the width equally, unless onMeasure later sets a fixed
            // tabWidth.
            LayoutParams param = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            if (i > 0) {
                // The gap leaves room for the divider bars onDraw paints at each boundary.
                param.leftMargin = tabSpace;
            }
            GradientDrawable tabDrawable = createTabDrawable(i);
            if (selectIndex == i) {
                tv.setTextColor(textSelectColor);
                tabDrawable.setColor(tabSelectColor);
            } else {
                tv.setTextColor(textUnselectColor);
                tabDrawable.setColor(tabUnselectColor);
            }

            tv.setText(titles[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setBackground(tabDrawable);
            param.weight = 1;
            tv.setLayoutParams(param);
            // The tag holds the position that onClick reads back as an Integer.
            tv.setTag(i);
            tv.setOnClickListener(this);
            addView(tv);
        }
    }

    private GradientDrawable createTabDrawable(int index) {
        GradientDrawable gradientDrawable;
        // A lone tab rounds all four corners; the first rounds only its left pair, the last only
        // its right pair, and middle tabs are square. With three tabs: index 0 left, 1 none, 2
        // right.
        if (index == 0 && index == titles.length - 1) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadii(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius });
        } else if (index == 0) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadii(new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius });
        } else if (index == titles.length - 1) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadii(new float[] { 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 });
        } else {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        }
        return gradientDrawable;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.X8TabHost);
        selectIndex = a.getInt(R.styleable.X8TabHost_default_index, 0);
        lastIndex = selectIndex;
        // cornerRadius and lineStroke are still 0 here, so their fallbacks are 0 px: square
        // corners and no outline unless the attributes are set.
        cornerRadius = a.getDimensionPixelSize(R.styleable.X8TabHost_radiusC, dipToPx(cornerRadius));
        bgColor = a.getColor(R.styleable.X8TabHost_bg, 0xFFFFFFFF);
        lineColor= a.getColor(R.styleable.X8TabHost_lineColor, 0xFFFFFFFF);
        lineStroke= a.getDimensionPixelSize(R.styleable.X8TabHost_lineStroke, dipToPx(lineStroke));

        tabUnselectColor = a.getColor(R.styleable.X8TabHost_tab_unselect_color, Color.parseColor("#51B5EF"));
        tabSelectColor = a.getColor(R.styleable.X8TabHost_tab_select_color, Color.WHITE);
        textUnselectColor = a.getColor(R.styleable.X8TabHost_text_unselect_color, Color.WHITE);
        textSelectColor = a.getColor(R.styleable.X8TabHost_text_select_color, Color.parseColor("#51B5EF"));
        // tab_space falls back to 1 px; textSize stays in pixels because buildTabs applies it with
        // COMPLEX_UNIT_PX, so the 16 fallback means 16 px.
        tabSpace = a.getDimensionPixelSize(R.styleable.X8TabHost_tab_space, 1);
        tabWidth = a.getDimensionPixelSize(R.styleable.X8TabHost_tab_width, dipToPx(tabWidth));
        tabHeight = a.getDimensionPixelSize(R.styleable.X8TabHost_tab_height, -1);
        textSize = a.getDimension(R.styleable.X8TabHost_text_sizeC, textSize);
        // Each entry is turned into a String; a missing array leaves titles empty.
        CharSequence[] srcs = a.getTextArray(R.styleable.X8TabHost_src);
        if (srcs != null) {
            String[] strings = new String[srcs.length];
            for (int i = 0; i < srcs.length; i++) {
                strings[i] = String.valueOf(srcs[i]);
            }
            this.titles = strings;
        }
        // Recycling hands the TypedArray back, so no reads may follow.
        a.recycle();
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Captured before setSelect, which overwrites lastIndex with the new index.
        int oldPosition = lastIndex;
        setSelect(index);

        if (listener != null) {
            // Tags run from 0 to titles.length - 1, so this lookup stays in range.
            listener.onTabSelected(index, titles[index], oldPosition);
        }
    }

    /**
     * With b true a repeat of the current index is ignored; with b false the tabs are restyled and
     * the listener fires even when unchanged. Both the current and the new index must map to
     * existing children, because the getChildAt results are used without a null check.
     */
    public void selectTab(int index, boolean b) {
        if (index == selectIndex && b) {
            return;
        }
        TextView selectTV = (TextView) getChildAt(selectIndex);
        selectTV.setTextColor(textUnselectColor);
        GradientDrawable gd = createTabDrawable(selectIndex);
        gd.setColor(tabUnselectColor);
        selectTV.setBackground(gd);

        selectIndex = index;
        lastIndex = index;
        selectTV = (TextView) getChildAt(selectIndex);
        selectTV.setTextColor(textSelectColor);
        gd = createTabDrawable(selectIndex);
        gd.setColor(tabSelectColor);
        selectTV.setBackground(gd);

        if (listener != null) {
            listener.onTabSelected(index, titles[index], lastIndex);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before layout has given the view a width.
        if (getWidth() == 0) {
            return;
        }
        int len = titles.length;

        Paint paint = new Paint();
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.FILL);
        // Dividers sit at multiples of the equal tab width: width 300, three titles and tabSpace 2
        // give bars from 99 to 101 and from 199 to 201, inset by lineStroke at top and bottom so
        // the outline stays visible.
        float width = getWidth() * 1.0f / titles.length;
        for (int i = 1; i < len; i++) {
            final RectF rect = new RectF();
            rect.left = i * width - tabSpace / 2f;
            rect.right = i * width + tabSpace / 2f;
            rect.top = 0+lineStroke;
            rect.bottom = getHeight()-lineStroke;
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec);
        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Only when the parent leaves the width open (AT_MOST or UNSPECIFIED) are child widths set
        // to tabWidth, replacing the 0 width from buildTabs.
        if (width != MeasureSpec.EXACTLY && tabWidth > -1) {
            for (int i = 0; i < getChildCount(); i++) {
                ((LayoutParams) ((TextView) getChildAt(i)).getLayoutParams()).width = tabWidth;
            }
        }

        // A tabHeight of -1, the default, leaves the MATCH_PARENT height from buildTabs.
        if (height != MeasureSpec.EXACTLY && tabHeight > -1) {
            for (int i = 0; i < getChildCount(); i++) {
                ((LayoutParams) ((TextView) getChildAt(i)).getLayoutParams()).height = tabHeight;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Children take the same state and are dimmed to 40% alpha when disabled.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
            getChildAt(i).setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    /**
     * Restyles without calling the listener; a repeat of the current index does nothing.
     */
    public void setSelect(int index) {
        if (index == selectIndex) {
            return;
        }
        TextView selectTV = (TextView) getChildAt(selectIndex);
        // Stops when the current index has no child, as with an empty title list.
        if (selectTV == null) {
            return;
        }
        selectTV.setTextColor(textUnselectColor);
        GradientDrawable gd = createTabDrawable(selectIndex);
        gd.setColor(tabUnselectColor);
        selectTV.setBackground(gd);

        // The index is stored before the new child is checked, so an out-of-range index leaves no
        // tab highlighted while getSelectIndex still returns it.
        selectIndex = index;
        lastIndex = index;
        selectTV = (TextView) getChildAt(selectIndex);
        if (selectTV == null) {
            return;
        }
        selectTV.setTextColor(textSelectColor);
        gd = createTabDrawable(selectIndex);
        gd.setColor(tabSelectColor);
        selectTV.setBackground(gd);
    }

    int dipToPx(int dip) {
        // Rounds density times dip: 80 dip at density 2.0 is 160 px.
        return Math.round(getResources().getDisplayMetrics().density * dip);
    }

    public void setOnSelectListener(OnTabSelectListener onSelectListener) {
        listener = onSelectListener;
    }

    public int getSelectIndex(){
        return selectIndex;
    }
}
