/*
 * Adds even spacing between the cells of a RecyclerView grid and paints that spacing in a solid
 * color. getItemOffsets reserves space to the right of and below each item. It uses the span count
 * and the adapter size to find right-edge and last-row positions. onDraw then fills strips under
 * and to the right of every attached child. Both grid and staggered-grid layout managers are
 * handled, and horizontal staggered grids swap the row and column tests.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Size in pixels of each gap, used both for the offsets and for the painted strips.
     */
    private int spacing;
    private Drawable divider;
    private Paint dividerPaint;

    public  GridDividerDecoration(Context context,int spacing,int color){
        this.spacing=spacing;
        // Only the paint is set up here. color is a color resource id, resolved through the
        // context's resources.
        this.dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dividerPaint.setColor(context.getResources().getColor(color));
        this.dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Horizontal strips go under each child and vertical strips go to its right; together they
        // cover the gaps that getItemOffsets reserved.
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    private int resolveSpanCount(RecyclerView parent){
        // Any other layout manager gives -1. The edge tests below then return false, because they
        // check the manager type first.
        int itemCount = -1;
        RecyclerView.LayoutManager mLayoutManager = parent.getLayoutManager();
        if (mLayoutManager instanceof GridLayoutManager) {
            itemCount = ((GridLayoutManager) mLayoutManager).getSpanCount();
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            itemCount = ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount();
        }
        return  itemCount;
    }
    //是否是表格的最右侧
    private boolean isRightEdge(RecyclerView parent,int pos,int spanCount,int childCount){
        RecyclerView.LayoutManager mLayoutManager = parent.getLayoutManager();
        if (mLayoutManager instanceof GridLayoutManager) {
            // With spanCount 3, positions 2, 5 and 8 satisfy (pos+1)%3 == 0, so each ends its row.
            if((pos+1)%spanCount==0 && pos>=spanCount-1){
                return true;
            }
        }else if(mLayoutManager instanceof StaggeredGridLayoutManager){
            int orientation = ((StaggeredGridLayoutManager) mLayoutManager).getOrientation();
            if(orientation==StaggeredGridLayoutManager.VERTICAL){
                if((pos+1)%spanCount==0){
                    return true;
                }
            }else{
                // For a horizontal staggered grid, the right edge is the trailing partial group.
                // With 10 items and spanCount 3 the threshold is 10-1 = 9, so only position 9
                // matches. With 9 items the threshold is 9, and no position matches.
                if(pos>=childCount-childCount%spanCount){
                    return true;
                }
            }
        }
        return false;

    }
    //是否是表格的最底部
    private boolean isBottomEdge(RecyclerView parent,int pos,int spanCount,int childCount){
        RecyclerView.LayoutManager mLayoutManager = parent.getLayoutManager();
        if (mLayoutManager instanceof GridLayoutManager) {
            // Last-row test: 10 items with spanCount 3 give 10 - 10%3 = 9, so only position 9
            // counts. When the item count is a multiple of spanCount, the threshold equals the
            // count and no position counts.
            if (pos>=childCount-childCount%spanCount){
                return true;
            }
        }else if(mLayoutManager instanceof StaggeredGridLayoutManager){
            int orientation = ((StaggeredGridLayoutManager) mLayoutManager).getOrientation();
            if(orientation==StaggeredGridLayoutManager.VERTICAL){
                if (pos>=childCount-childCount%spanCount){
                    return true;
                }
            }else{
                // Horizontal staggered grids swap the tests and treat every spanCount-th position
                // as a bottom edge.
                if((pos+1)%spanCount==0){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = resolveSpanCount(parent);
        // Uses the adapter's total item count, not the attached child count, so an adapter must be
        // set before layout.
        int childCount = parent.getAdapter().getItemCount();
        // The bottom edge is checked first, so an item that is both a bottom and a right edge
        // still gets right spacing. For example, with spanCount 3 and 10 items, position 2 gets
        // only bottom spacing and position 9 gets right and bottom spacing.
        if(isBottomEdge(parent,itemPosition,spanCount,childCount)){
            outRect.set(0, 0, spacing, spacing);
        }else if(isRightEdge(parent,itemPosition,spanCount,childCount)){
            outRect.set(0, 0, 0, spacing);
        }else{
            outRect.set(0, 0, spacing, spacing);
        }
    }

    /**
     * Loops over attached children only. Each strip starts at the child's bottom margin edge and
     * is spacing tall. It extends spacing past the right margin so it also covers the corner where
     * it meets the vertical strip.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {

        int childCount = parent.getChildCount();
        for (int i=0;i<childCount;i++){
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams  params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left=view.getLeft()-params.leftMargin;
            int right=view.getRight()+params.rightMargin +spacing;


            int top=view.getBottom()+params.bottomMargin;
            int border=top+spacing;

            if (divider != null) {
                divider.setBounds(left,top,right,border);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, border, dividerPaint);
            }
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {

        int childCount = parent.getChildCount();
        for (int i=0;i<childCount;i++){
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams  params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int top=view.getTop()-params.topMargin;
            // The vertical strip covers the child's full height, including its vertical margins.
            // It is spacing wide and starts at the right margin edge.
            int bottom=view.getBottom()+(params.bottomMargin);
            int left=view.getRight()+params.rightMargin;
            int right= left+ spacing;

            if (divider != null) {
                divider.setBounds(left,top,right,bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
