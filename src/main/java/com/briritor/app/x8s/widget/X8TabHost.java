/*
 * Builds a horizontal row of clickable text tabs from styled attributes and keeps exactly one of
 * them highlighted. Construction reads the attributes into fields and then builds one TextView
 * child per title, tagged with its index. Clicks and the two public select methods restyle the
 * previously selected child and the new one by rebuilding their backgrounds, and selectIndex
 * tracks which child is highlighted. onDraw paints separators between tabs, and onMeasure can
 * force fixed tab sizes when the parent does not fix the host's size.
 */
package com.briritor.app.x8s.widget;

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

import com.briritor.app.x8s.R;

/**
 * Registers itself as the click listener of every tab child, so onClick receives only those
 * children.
 */
public class X8TabHost extends LinearLayout implements View.OnClickListener {
    /**
     * Notified from onClick and selectTab, but not from setSelect.
     */
    private OnSelectListener listener;
    /**
     * tab背景色
     */
    private int bgColor = Color.WHITE;
    /**
     * 未选中的Tab的背景色
     */
    private int unselectTabColor = Color.BLUE;
    /**
     * 已选中的Tab的背景色
     */
    private int selectTabColor = 0;
    /**
     * 每个Tab宽度,默认80,-1表示均分
     */
    private int tabWidth = 80;
    /**
     * 每个Tab高度,默认自适应
     */
    private int tabHeight = -1;
    /**
     * 未选中的Tab的标题颜色
     */
    private int textUnselectColor = Color.WHITE;
    /**
     * 已选中的Tab的标题颜色
     */
    private int textSelectColor = Color.BLUE;
    /**
     * tab的标题
     */
    private String[] titles = new String[0];
    /**
     * tab标题大小
     */
    private float textSize = 16.0f;
    /**
     * Tab间距
     */
    private int tabSpace = 1;
    /**
     * 圆角半径
     */
    private int cornerRadius = 0;

    /**
     * Colour of both the outer border stroke and the separator bars drawn in onDraw.
     */
    private int lineColor;
    /**
     * Border stroke width in pixels, also used as the vertical inset of the separator bars.
     */
    private int lineStroke;
    /**
     * 已选中的Tab的下标
     */
    private int selectIndex = 1;
    /**
     * Overwritten with the new index on every selection, so onClick copies it before selecting to
     * report the previous tab.
     */
    private int lastSelectIndex = 1;


    public X8TabHost(Context context) {
        this(context, null);
    }


    /**
     * Radii come in pairs for the top-left, top-right, bottom-right and bottom-left corners, so
     * only the outer ends of the row are rounded to match the host background.
     */
    private GradientDrawable createTabDrawable(int index) {
        GradientDrawable td;
        // A lone tab is both first and last, so all four corners are rounded.
        if (index == 0 && index == titles.length - 1) {
            td = new GradientDrawable();
            td.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        } else if (index == 0) {
            td = new GradientDrawable();
            td.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0f, 0f, 0f, 0f, cornerRadius, cornerRadius});
        } else if (index == titles.length - 1) {
            td = new GradientDrawable();
            td.setCornerRadii(new float[]{0f, 0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f});
        } else {
            td = new GradientDrawable();
            td.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});
        }
        return td;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.X8TabHost);
        // The XML default of 0 replaces the field's initial value of 1, and buildTabs later resets
        // any out-of-range value to 0.
        selectIndex = typedArray.getInt(R.styleable.X8TabHost_default_index, 0);
        lastSelectIndex=selectIndex;
        // Field defaults are converted from dp, so a tab width of 80 at density 2.0 becomes 160
        // pixels.
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.X8TabHost_radiusC, dpToPx(cornerRadius));
        bgColor = typedArray.getColor(R.styleable.X8TabHost_bg, Color.WHITE);
        lineColor=typedArray.getColor(R.styleable.X8TabHost_lineColor,Color.WHITE);
        lineStroke=typedArray.getDimensionPixelSize(R.styleable.X8TabHost_lineStroke,dpToPx(lineStroke));
        unselectTabColor = typedArray.getColor(R.styleable.X8TabHost_tab_unselect_color, Color.parseColor("#51B5EF"));
        selectTabColor = typedArray.getColor(R.styleable.X8TabHost_tab_select_color, Color.WHITE);
        textUnselectColor = typedArray.getColor(R.styleable.X8TabHost_text_unselect_color, Color.WHITE);
        textSelectColor = typedArray.getColor(R.styleable.X8TabHost_text_select_color, Color.parseColor("#51B5EF"));
        tabSpace = typedArray.getDimensionPixelSize(R.styleable.X8TabHost_tab_space, 1);
        tabWidth = typedArray.getDimensionPixelSize(R.styleable.X8TabHost_tab_width, dpToPx(tabWidth));
        // Unset height stays -1, which onMeasure treats as leaving the children's height alone.
        tabHeight = typedArray.getDimensionPixelSize(R.styleable.X8TabHost_tab_height, -1);
        // getDimension already yields pixels, which matches the pixel unit used in buildTabs; the
        // fallback 16.0 is therefore taken as pixels, not sp.
        textSize = typedArray.getDimension(R.styleable.X8TabHost_text_sizeC, textSize);
        // Without a src array the titles stay empty and no tabs are built.
        CharSequence[] data = typedArray.getTextArray(R.styleable.X8TabHost_src);
        if (data != null) {
            String[] array = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                array[i] = String.valueOf(data[i]);
            }
            titles = array;
        }
        typedArray.recycle();
    }

    /**
     * Must run after readAttributes because it uses the parsed colours, radius and titles, and it
     * replaces any existing children.
     */
    private void buildTabs() {
        GradientDrawable groundDrawable = new GradientDrawable();//背景色
        groundDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        groundDrawable.setStroke(lineStroke,lineColor);
        setBackground(groundDrawable);
        removeAllViews();
        // With no titles, any index is out of range and selectIndex becomes 0 even though no child
        // exists.
        if (selectIndex >= titles.length || selectIndex < 0) {
            selectIndex = 0;
        }

        for (int i = 0; i < titles.length; i++) {
            TextView text = new TextView(getContext());
            // Width 0 with weight 1 splits the row evenly; height -1 is MATCH_PARENT.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, -1);//注意weight要大于0,如果不存在动态的改变该值,建议使用0来提升性能
            if (i > 0) {
                ll.leftMargin = tabSpace;
            }
            GradientDrawable td = createTabDrawable(i);
            if (selectIndex == i) {
                text.setTextColor(textSelectColor);
                td.setColor(selectTabColor);
            } else {
                text.setTextColor(textUnselectColor);
                td.setColor(unselectTabColor);
            }
            text.setText(titles[i]);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text.setBackground(td);
            ll.weight = 1;
            text.setLayoutParams(ll);
            // The tag is the tab's position, read back in onClick to know which tab was pressed.
            text.setTag(i);
            text.setOnClickListener(X8TabHost.this);
            addView(text);
        }
    }

    /**
     * Restyles the old and new tabs and notifies the listener. With isSelf true, reselecting the
     * current tab does nothing; with isSelf false the listener is called even for the same index.
     */
    public void selectTab(int index,boolean isSelf) {

        if (index == selectIndex&&isSelf) {
            return;
        }
        TextView unsSelect = (TextView) getChildAt(selectIndex);
        unsSelect.setTextColor(textUnselectColor);
        GradientDrawable td = createTabDrawable(selectIndex);
        td.setColor(unselectTabColor);
        unsSelect.setBackground(td);
        selectIndex = index;
        // lastSelectIndex is updated before the listener call below.
        lastSelectIndex = index;
        TextView select = (TextView) getChildAt(selectIndex);
        select.setTextColor(textSelectColor);
        td = createTabDrawable(selectIndex);
        td.setColor(selectTabColor);
        select.setBackground(td);
        if (listener != null) {
            listener.onTabSelected(index, titles[index], lastSelectIndex);
        }
    }

    /**
     * Delegates restyling to setSelect, then notifies the listener even when the pressed tab was
     * already selected.
     */
    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        // Read before setSelect because setSelect overwrites lastSelectIndex with the new index.
        int ls = lastSelectIndex;
        this.setSelect(index);
        if (listener != null) {
            listener.onTabSelected(index, titles[index], ls);
        }
    }

    /**
     * Draws a bar of width tabSpace centred on each boundary between equal tab widths, so n tabs
     * get n-1 bars.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0) return;
        int nub = titles.length;
        Paint paint = new Paint();
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.FILL);
        // For width 300 and 3 titles this is 100, so with tabSpace 2 the bars span 99 to 101 and
        // 199 to 201.
        float spLEft = getWidth() * 1f / titles.length;
        for (int i = 1; i < nub; i++) {
            RectF rectF = new RectF();
            rectF.left = spLEft * i - tabSpace / 2f;
            rectF.right = spLEft * i + tabSpace / 2f;
            // Insetting by lineStroke keeps the bars inside the top and bottom border stroke.
            rectF.top = 0+lineStroke;
            rectF.bottom = getHeight() - lineStroke;
            canvas.drawRect(rectF, paint);
        }
    }

    /**
     * When the parent does not fix the width, each child gets tabWidth; when it does not fix the
     * height and tabHeight was set, each child gets tabHeight. The changed layout params are then
     * measured by the normal LinearLayout pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = MeasureSpec.getMode(widthMeasureSpec);
        int mHeight = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (mWidth != MeasureSpec.EXACTLY && tabWidth > -1) {
            for (int i = 0; i < getChildCount(); i++) {
                TextView child = (TextView) getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.width = tabWidth;
            }
        }
        if (mHeight != MeasureSpec.EXACTLY && tabHeight > -1) {
            for (int i = 0; i < getChildCount(); i++) {
                TextView child = (TextView) getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.height = tabHeight;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Propagates the state to every tab so disabled tabs ignore clicks too.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Restyles without notifying the listener.
     */
    public void setSelect(int index) {
        if (index == selectIndex) {
            return;
        }
        TextView unsSelect = (TextView) getChildAt(selectIndex);
        unsSelect.setTextColor(textUnselectColor);
        GradientDrawable td = createTabDrawable(selectIndex);
        td.setColor(unselectTabColor);
        unsSelect.setBackground(td);
        selectIndex = index;
        lastSelectIndex = index;
        TextView select = (TextView) getChildAt(selectIndex);
        // For an index with no child, selectIndex has already moved to it while the old tab stays
        // unhighlighted.
        if (select == null)
            return;
        select.setTextColor(textSelectColor);
        td = createTabDrawable(selectIndex);
        td.setColor(selectTabColor);
        select.setBackground(td);
    }

    public X8TabHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so attributes are always read before the tabs are built.
     */
    public X8TabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        readAttributes(context, attrs);
        buildTabs();
    }

    /**
     * Rounds to the nearest pixel, so 80 dp at density 2.75 gives 220.
     */
    int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.listener = onSelectListener;
    }

    /**
     * Called with the new index, its title and an index meant as the previous one.
     */
    public interface OnSelectListener {
        /**
         * 监听回调
         *
         * @param index
         * @param title
         * @param oldIndex 未选中的位置
         */
        void onTabSelected(int index, String title, int oldIndex);
    }
}
