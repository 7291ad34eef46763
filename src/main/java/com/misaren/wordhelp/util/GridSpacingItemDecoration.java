/*
 * Adds gaps between the cells of the PhotosLayoutManager grid, asking it for each item's row, the
 * row's first position and its span, so that outer edges get no gap. The cast means any other
 * layout manager fails.
 */
package com.misaren.wordhelp.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Converted once per instance, e.g. 2dp becomes 6px at density 3.
     */
    private static int spacingDp = 2;
    private final int spacingPx;

    public GridSpacingItemDecoration(Context context) {
        spacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final PhotosLayoutManager layoutManager = (PhotosLayoutManager) parent.getLayoutManager();
        final int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;

        int row = layoutManager.getRowForPosition(position);
        int firstInRow = layoutManager.getFirstPositionOfRow(row);
        int rowSpanCount = layoutManager.getSpanForRow(row);
        int lastInRow = firstInRow + rowSpanCount - 1;

        // Neighbours each add spacing, so inner gaps are twice spacingPx. Example with
        // firstRowSpan 3 and spanCount 4: position 3 is row 1 with first 3 and last 6, giving left
        // 0, right spacing and top spacing.
        outRect.top = row == 0 ? 0 : spacingPx;
        outRect.bottom = spacingPx;
        outRect.left = firstInRow == position ? 0 : spacingPx;
        outRect.right = lastInRow == position ? 0 : spacingPx;
    }
}
