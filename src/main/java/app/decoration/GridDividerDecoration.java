/*
 * Spaces and paints divider lines between the cells of a grid-style RecyclerView, using one
 * drawable loaded in the constructor. getItemOffsets gets the span count from the layout manager
 * and sorts each adapter position into last row, row end or neither. It then reserves the
 * drawable's intrinsic width on the right and its intrinsic height below to match. onDraw paints a
 * strip below and to the right of every attached child into that space. Any layout manager other
 * than the two grid types gets both insets on every item.
 */
package app.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.briritor.app.x8s21.R;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
  private Drawable divider;

  public GridDividerDecoration(Context context) {
    divider = context.getResources().getDrawable(R.drawable.x8_divider_bg);
  }

  /**
   * Returns -1 for any other layout manager; the row checks never reach their modulo then, because
   * their own type tests fail first.
   */
  private int getSpanCount4(RecyclerView parent) {
    int spanCount = -1;
    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {
      spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
    }
    return spanCount;
  }

  private boolean isRowEnd(RecyclerView parent, int pos, int spanCount, int childCount) {
    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {

      // Positions count from 0, so with 3 spans the positions 2, 5 and 8 close their rows.
      if ((pos + 1) % spanCount == 0) {
        return true;
      }

    } else if (layoutManager instanceof StaggeredGridLayoutManager) {

      int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
      if (orientation == StaggeredGridLayoutManager.VERTICAL) {
        if ((pos + 1) % spanCount == 0) {
          return true;
        }
      } else {
        // Only the trailing remainder matches here: 10 items over 3 spans gives 10 - 1 = 9, so
        // only position 9 matches; with 9 items the bound is 9 and no position matches.
        if (pos >= childCount - childCount % spanCount) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {

      // (childCount - 1) % spanCount + 1 is the size of the last row, from 1 to spanCount: 9 items
      // over 3 spans gives 3, so positions 6 to 8 match; 10 items gives 1, so only position 9
      // matches.
      if (pos >= childCount - ((childCount - 1) % spanCount + 1)) {
        return true;
      }

    } else if (layoutManager instanceof StaggeredGridLayoutManager) {

      int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
      if (orientation == StaggeredGridLayoutManager.VERTICAL) {
        if (pos >= childCount - ((childCount - 1) % spanCount + 1)) {
          return true;
        }
      } else {

        if ((pos + 1) % spanCount == 0) {
          return true;
        }

      }
    }
    return false;
  }

  public void drawHorizontal(Canvas c, RecyclerView parent) {

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      final int left = child.getLeft() - params.leftMargin;
      // Adding the divider width makes the horizontal strip also cover the corner where it meets
      // the vertical strip to the right of the cell.
      final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  public void drawVertical(Canvas c, RecyclerView parent) {

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      final int top = child.getTop() - params.topMargin;
      final int bottom = child.getBottom() + params.bottomMargin;
      // The vertical strip spans the child's full height with margins but, unlike the horizontal
      // one, not the corner below it.
      final int left = child.getRight() + params.rightMargin;
      final int right = left + divider.getIntrinsicWidth();

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

    // This overload receives the adapter position. The last-row test runs first, so a cell that is
    // both in the last row and at a row end (position 8 of 9 with 3 spans) gets only the right
    // inset.
    int spanCount = getSpanCount4(parent);
    int childCount = parent.getAdapter().getItemCount();

    if (isLastRow(parent, itemPosition, spanCount, childCount)) //最后一行
    {
      outRect.set(0, 0, divider.getIntrinsicWidth(), 0);

    } else if (isRowEnd(parent, itemPosition, spanCount, childCount))  //最后一列
    {
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());


    } else {
      outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    // ItemDecoration.onDraw paints beneath the item views, and both passes reuse the single
    // drawable by resetting its bounds before each draw.
    drawHorizontal(c, parent);
    drawVertical(c, parent);
  }
}
