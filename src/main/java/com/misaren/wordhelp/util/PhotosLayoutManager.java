/*
 * Lays out square RecyclerView items in rows: a first row of firstRowSpan wider cells, then rows
 * of spanCount cells. It scrolls vertically by rebuilding the visible window from an anchor row.
 * onLayoutChildren recomputes spans and cell sizes from the current width, then fillFromDirection
 * lays out rows from anchorRow downward. scrollVerticallyBy moves anchorRow as the top row leaves
 * or enters the view, refills, and clamps the distance. The row-position helpers are shared with
 * GridSpacingItemDecoration.
 */
package com.misaren.wordhelp.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

/**
 * A {@link RecyclerView.LayoutManager} that lays out square items in a grid whose column count adapts
 * to the available width. The first row has one column fewer than the rest of the rows.
 */
public class PhotosLayoutManager extends RecyclerView.LayoutManager {

    private enum Direction { NONE, UP, DOWN }
    private final int targetItemWidth;
    /**
     * firstVisiblePosition is the adapter position of child 0, and anchorRow the row drawn at the
     * top; both must agree with the attached children.
     */
    private int itemWidth,
            firstRowItemWidth,
            spanCount,
            firstRowSpan,
            firstVisiblePosition,
            anchorRow,
            pendingOffset = 0,
            pendingScrollPosition = RecyclerView.NO_POSITION;
    /**
     * Set by scrollToPosition, so the next layout puts the anchor row at the top instead of
     * keeping the current child offset.
     */
    private boolean anchorPending;

    public PhotosLayoutManager(Context context) {
        targetItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Views from the old adapter can't be reused, so all are removed.
        removeAllViews();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() { return true; }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }

        int availableWidth = getAvailableWidth();
        // Example: 1080px wide with 330px targets (110dp at density 3) gives spanCount 3,
        // firstRowSpan 2, itemWidth 360 and firstRowItemWidth 540. There are always at least 2
        // columns, and integer division leaves leftover pixels unused.
        spanCount = Math.max(2, availableWidth / targetItemWidth);
        firstRowSpan = Math.max(2, spanCount - 1);
        itemWidth = availableWidth / spanCount;
        firstRowItemWidth = availableWidth / firstRowSpan;

        int yOffset;
        // A first layout with no pending scroll starts from row 0. Otherwise the first child's top
        // is kept as the offset, so a relayout doesn't jump.
        if (getChildCount() == 0 && !anchorPending) {
            firstVisiblePosition = 0;
            anchorRow = 0;
            yOffset = 0;
        } else {
            View anchor = getChildAt(0);
            if (!anchorPending) {
                yOffset = getDecoratedTop(anchor) - getPaddingTop();
            } else {
                // We are performing a scroll to a position, no need to calculate offset
                anchorPending = false;
                yOffset = 0;
            }
        }

        // With every view scrapped, the fill sees no children and places rows from yOffset below
        // the top padding.
        detachAndScrapAttachedViews(recycler);
        fillFromDirection(Direction.NONE, 0, yOffset, recycler, state);
        pendingOffset = 0;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // A scroll asked for while the width was still 0 is replayed once a layout has sized the
        // view.
        if (pendingScrollPosition != RecyclerView.NO_POSITION) {
            scrollToPosition(pendingScrollPosition);
            pendingScrollPosition = RecyclerView.NO_POSITION;
        }
    }

    /**
     * Detaches the current children and lays out rows starting at the anchor row until the available
     * height (plus delta when filling downwards) is filled. Children that are no longer visible are recycled.
     *
     * @return the bottom of the last laid out child, or 0 if there is none
     */
    private int fillFromDirection(Direction fillDirection, int delta, int yOffset, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int topY;
        int leftPosition = getPaddingLeft();
        int firstPositionOfCurrentRow = getFirstPositionOfRow(anchorRow);

        // Origin is the top left of each child. We'll determine the child's position
        // as we layout them.
        SparseArray<View> childCache = new SparseArray<>(getChildCount());
        if (getChildCount() == 0) {
            topY = yOffset + getPaddingTop();
        } else {
            topY = getDecoratedTop(getChildAt(0));
            // When scrollVerticallyBy changed anchorRow, child 0 is no longer in that row, so the
            // top shifts by one row height. Example: going DOWN, a 540px first row with top -50
            // puts row 1 at 490.
            if (firstVisiblePosition != firstPositionOfCurrentRow) {
                switch (fillDirection) {
                    case UP:
                        topY -= getItemSizeForRow(firstVisiblePosition - 1);
                        break;
                    case DOWN:
                        topY += getItemSizeForRow(firstVisiblePosition);
                        break;
                    default:
                        break;
                }

            }
            for (int i = 0; i < getChildCount(); i++) {
                // Assumes children are contiguous in adapter order from firstVisiblePosition, as
                // this fill attaches them.
                int position = firstVisiblePosition + i;
                View child = getChildAt(i);
                childCache.put(position, child);
            }
            // Detach all currently attached views
            for (int i = 0; i < childCache.size(); i++) {
                View view = childCache.valueAt(i);
                detachView(view);
            }
        }

        topY += pendingOffset;
        // Next, supply the grid of items that are deemed visible.
        firstVisiblePosition = firstPositionOfCurrentRow;

        // Each item is either a cached child or a new view from the recycler, placed left to right
        // until the height limit is reached.
        for (int i = firstVisiblePosition; (i >= 0 && i < state.getItemCount()); i++) {

            View view = childCache.get(i);
            boolean reused = true;

            if (view == null) {
                view = recycler.getViewForPosition(i);
                reused = false;
            }

            int itemSize = getItemSizeForRow(i);

            // Wraps when the cell would overflow the width, moving down by the previous item's
            // size. Example: 1080px with 540px first-row cells, position 2 at left 1080 overflows,
            // so topY grows by 540.
            if (leftPosition + itemSize > getAvailableWidth()) {
                topY += getItemSizeForRow(i - 1);
                leftPosition = getPaddingLeft();
            }

            boolean placeOnTop;
            switch (fillDirection) {
                case DOWN:
                    // Filling down extends the limit by the scroll distance, so rows about to
                    // scroll in are laid out before the offset is applied.
                    placeOnTop = topY >= getAvailableHeight() + delta;
                    break;
                default:
                    placeOnTop = topY >= getAvailableHeight();
            }

            if (placeOnTop) {
                break;
            }

            // Reused views keep their earlier bounds; taking them out of the cache stops them
            // being recycled below.
            if (reused) {
                // Reattach a child that was already laid out
                attachView(view);
                childCache.remove(i);
            } else {
                addView(view);

                measureChildWithMargins(view, 0, 0);
                layoutDecorated(view, leftPosition, topY, leftPosition + itemSize, topY + itemSize);
            }
            leftPosition += itemSize;
        }

        for (int i = 0; i < childCache.size(); i++) {
            // Whatever is left in the cache fell outside the new window.
            recycler.recycleView(childCache.valueAt(i));
        }

        int heightUsed = 0;
        if (getChildCount() > 0) {
            View lastView = getChildAt(getChildCount() - 1);
            // Undecorated bottom of the last child; scrollVerticallyBy uses it as the most it may
            // scroll.
            heightUsed = lastView.getBottom();
        }

        return heightUsed;
    }

    private int getAvailableWidth() { return getWidth() - getPaddingLeft() - getPaddingRight(); }

    private int getAvailableHeight() { return getHeight() - getPaddingTop() - getPaddingBottom(); }

    /**
     * Takes an adapter position despite its use of rows: positions below firstRowSpan are in the
     * wider first row.
     */
    private int getItemSizeForRow(int position) {
        if (position < firstRowSpan) {
            return firstRowItemWidth;
        } else {
            return itemWidth;
        }
    }

    /**
     * Example with firstRowSpan 2 and spanCount 3: position 1 is row 0, position 2 is row 1, and
     * position 5 is (3 / 3) + 1 = 2.
     */
    int getRowForPosition(int position) {
        if (position < firstRowSpan) {
            return 0;
        } else {
            return ((position - firstRowSpan) / spanCount) + 1;
        }
    }

    int getFirstPositionOfRow(int index) {
        if (index == 0) {
            return 0;
        } else {
            // Inverse of getRowForPosition: with the same spans, row 2 starts at 6 - 1 = 5.
            return (index * spanCount) - (spanCount - firstRowSpan);
        }
    }

    /**
     * Takes a row index despite the parameter name.
     */
    int getSpanForRow(int position) {
        if(position == 0){
            return firstRowSpan;
        } else {
            return  spanCount;
        }
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= getItemCount()) {
            return;
        }

        int width = getAvailableWidth();
        if (width <= 0) {
            // Not measured yet; retried once the layout has completed
            pendingScrollPosition = position;
            return;
        }

        // Nothing moves here: the next onLayoutChildren sees anchorPending and lays out the anchor
        // row at the top with offset 0.
        anchorPending = true;
        anchorRow = getRowForPosition(position);
        firstVisiblePosition = getFirstPositionOfRow(anchorRow);
        requestLayout();
    }

    @Override
    public int scrollVerticallyBy(int dY, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dY == 0) {
            return 0;
        }
        final View topView = getChildAt(0);
        final View bottomView = getChildAt(getChildCount() - 1);
        // With no refill, one step is capped at one visible height.
        int minDY = getAvailableHeight();

        if (dY > 0) {
            // Content scroll down
            boolean isLastRow = firstVisiblePosition + getChildCount() >= getItemCount();
            if (isLastRow) {
                minDY = Math.max(getDecoratedBottom(bottomView) - getAvailableHeight(), 0);
            } else {
                // If the top row's bottom would pass the top edge, the anchor moves down a row
                // before refilling; otherwise a refill happens only when the bottom edge would
                // come into view.
                int travelDown = getDecoratedBottom(topView) - dY;
                if (travelDown <= 0) {
                    // Starting to recycle
                    anchorRow++;
                    minDY = fillFromDirection(Direction.DOWN, Math.abs(dY), 0, recycler, state);
                } else {
                    int travelToBottom = getDecoratedBottom(bottomView) - dY;
                    if (travelToBottom < getAvailableHeight()) {
                        minDY = fillFromDirection(Direction.DOWN, Math.abs(dY), 0, recycler, state);
                    }
                }
            }
        } else {
            // Content scroll up
            if (anchorRow == 0 && getDecoratedTop(topView) - dY >= 0) {
                // Stops the first row exactly at the top. Example: top -120 and dY -300 give minDY
                // 120, so the step is -120.
                minDY = -getDecoratedTop(topView);
            } else {
                int travelUp = getDecoratedTop(topView) - dY;
                // A gap would open above the top row, so the previous row becomes the anchor.
                if (travelUp >= 0) {
                    anchorRow--;
                    minDY = fillFromDirection(Direction.UP, Math.abs(dY), 0, recycler, state);
                } else {
                    int travelToBottom = getDecoratedTop(bottomView) - dY;
                    if (travelToBottom > getAvailableHeight()) {
                        minDY = fillFromDirection(Direction.UP, Math.abs(dY), 0, recycler, state);
                    }
                }
            }
        }

        int delta = dY;
        // Keeps dY's sign but limits its size to minDY; returning less than dY tells RecyclerView
        // an edge was reached.
        if (Math.abs(dY) > minDY) {
            delta = (int) Math.signum(dY) * minDY;
        }
        offsetChildrenVertical(-delta);
        return delta;
    }
}
