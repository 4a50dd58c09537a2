/*
 * Spaces the items of a linear RecyclerView by a fixed gap and paints each gap in a color. The
 * orientation is checked against LinearLayout's constants. It decides both where the gap is
 * reserved, below or to the right of each item, and which draw routine runs. The standard
 * three-argument onDraw passes straight to super, whose default calls the two-argument overload
 * that does the drawing.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

public class LinearDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;

    /**
     * The default of 2 is replaced by the constructor's value.
     */
    private int spacing = 2;

    private int orientation;

    public LinearDividerDecoration(Context context, int orientation, int spacing, int color) {
        // Called first, so an invalid orientation throws before any other setup happens.
        setOrientation(orientation);
        this.spacing = spacing;
        this.dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dividerPaint.setColor(context.getResources().getColor(color));
        // With STROKE style, drawRect traces the outline of each strip instead of filling it.
        this.dividerPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // LinearLayoutManager.VERTICAL and LinearLayout.VERTICAL share the value 1, so this check
        // agrees with setOrientation.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, spacing);
        } else {
            outRect.set(0, 0, spacing, 0);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        // Stops before the last attached child, so the last visible item gets no painted strip,
        // even though getItemOffsets reserved space after it.
        for (int i = 0; i < childCount - 1; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left = view.getRight() + params.rightMargin;
            int right = left + spacing;
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        // Strips span the parent's width inside its horizontal padding and start at each child's
        // bottom margin edge.
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Unlike drawHorizontal, this gives a strip to every attached child, including the last.
        for (int i=0;i<childCount;i++){
            View view = parent.getChildAt(i);
            RecyclerView recyclerView=new RecyclerView(parent.getContext());
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int top = view.getBottom() + params.bottomMargin;
            int bottom = top + spacing;
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
