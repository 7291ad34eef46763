// Stand-in for the Android support library's LinearLayoutManager (not served): a vertical list that
// lays its items out top to bottom from a scroll offset, on the RecyclerView stand-in beside it.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * Lays items out only top to bottom. On every layout and scroll it binds each item again, from
 * position 0 down past the visible bottom. The library instead shifts its children and binds only
 * newly shown items.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    private int scrollOffset;
    private boolean reachedEnd;
    private int lastBottom;

    public LinearLayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int top = getPaddingTop() - scrollOffset;
        int limit = getHeight() - getPaddingBottom();
        reachedEnd = true;
        for (int position = 0; position < state.getItemCount(); position++) {
            if (top >= limit) {
                reachedEnd = false;
                break;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int bottom = top + view.getMeasuredHeight()
                    + ((RecyclerView.LayoutParams) view.getLayoutParams()).insets.top
                    + ((RecyclerView.LayoutParams) view.getLayoutParams()).insets.bottom;
            if (bottom <= getPaddingTop()) {
                recycler.recycleView(view);
            } else {
                layoutDecorated(view, getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
            }
            top = bottom;
        }
        lastBottom = top;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int limit = getHeight() - getPaddingBottom();
        if (dy > 0 && reachedEnd) {
            dy = Math.max(0, Math.min(dy, lastBottom - limit));
        }
        if (scrollOffset + dy < 0) {
            dy = -scrollOffset;
        }
        scrollOffset += dy;
        onLayoutChildren(recycler, state);
        return dy;
    }
}
