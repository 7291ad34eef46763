// Stand-in for the Android support library's RecyclerView (not served): a small working list view on
// the platform ViewGroup. An Adapter makes and binds ViewHolders, a LayoutManager places them, and
// ItemDecorations add space around them. Only the members that the app calls are here.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolls only by vertical drag, with no fling and no item animations, unlike the library's
 * RecyclerView.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final Recycler recycler = new Recycler();
    private final State state = new State();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final int touchSlop;
    private float lastY;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        layout.recyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter newAdapter) {
        Adapter old = adapter;
        if (old != null) old.attached.remove(this);
        adapter = newAdapter;
        if (newAdapter != null) newAdapter.attached.add(this);
        if (old != newAdapter) {
            removeAllViews();
            recycler.scrap.clear();
            if (layoutManager != null) layoutManager.onAdapterChanged(old, newAdapter);
        }
        requestLayout();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = ((LayoutParams) child.getLayoutParams()).holder;
        return holder == null ? NO_POSITION : holder.position;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With wrap_content this takes all the space offered, as View.getDefaultSize does. In the
        // library, layout managers can size the list to its items.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager == null || adapter == null) return;
        state.itemCount = adapter.getItemCount();
        layoutManager.onLayoutChildren(recycler, state);
        layoutManager.onLayoutCompleted(state);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - lastY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && layoutManager != null
                && layoutManager.canScrollVertically()) {
            int dy = (int) (lastY - event.getY());
            lastY = event.getY();
            state.itemCount = adapter == null ? 0 : adapter.getItemCount();
            layoutManager.scrollVerticallyBy(dy, recycler, state);
            invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        }
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return layoutManager != null ? layoutManager.generateDefaultLayoutParams()
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> attached = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : attached) {
                view.requestLayout();
            }
        }

        /**
         * Lays out the whole list again, unlike the library, which rebinds only the item at that
         * position.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        ViewHolder holder;
        final Rect insets = new Rect();

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }
    }

    /**
     * Offsets are the only hook here. With no onDraw or onDrawOver, a decoration draws nothing,
     * unlike in the library.
     */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /** Keeps views that left the layout, to be bound again to another position. */
    public final class Recycler {
        final List<ViewHolder> scrap = new ArrayList<>();

        /**
         * Binds the view again on every call, even when it comes back from scrap. The library can
         * reuse a scrapped view at the same position without binding it.
         */
        public View getViewForPosition(int position) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = null;
            for (int i = 0; i < scrap.size(); i++) {
                if (scrap.get(i).viewType == type) {
                    holder = scrap.remove(i);
                    break;
                }
            }
            if (holder == null) {
                holder = adapter.onCreateViewHolder(RecyclerView.this, type);
                holder.viewType = type;
            }
            adapter.onBindViewHolder(holder, position);
            holder.position = position;
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            LayoutParams params = lp == null ? (LayoutParams) generateDefaultLayoutParams()
                    : lp instanceof LayoutParams ? (LayoutParams) lp : new LayoutParams(lp);
            params.holder = holder;
            holder.itemView.setLayoutParams(params);
            return holder.itemView;
        }

        public void recycleView(View view) {
            if (view.getParent() == RecyclerView.this) removeViewInLayout(view);
            ViewHolder holder = ((LayoutParams) view.getLayoutParams()).holder;
            if (holder != null && !scrap.contains(holder)) scrap.add(holder);
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public abstract LayoutParams generateDefaultLayoutParams();

        public void onLayoutChildren(Recycler recycler, State state) {
        }

        public void onLayoutCompleted(State state) {
        }

        public void onAdapterChanged(Adapter oldAdapter, Adapter newAdapter) {
        }

        public boolean canScrollVertically() {
            return false;
        }

        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            return 0;
        }

        /**
         * Does nothing in this stub, and the LinearLayoutManager here does not override it. In the
         * library it scrolls the list to show that position.
         */
        public void scrollToPosition(int position) {
        }

        public void removeAllViews() {
            recyclerView.removeAllViews();
        }

        public int getItemCount() {
            Adapter adapter = recyclerView == null ? null : recyclerView.adapter;
            return adapter == null ? 0 : adapter.getItemCount();
        }

        public void detachAndScrapAttachedViews(Recycler recycler) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                recycler.recycleView(getChildAt(i));
            }
        }

        public int getChildCount() {
            return recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView.getChildAt(index);
        }

        public int getDecoratedTop(View child) {
            return child.getTop() - ((LayoutParams) child.getLayoutParams()).insets.top;
        }

        public int getDecoratedBottom(View child) {
            return child.getBottom() + ((LayoutParams) child.getLayoutParams()).insets.bottom;
        }

        public int getWidth() {
            return recyclerView.getWidth();
        }

        public int getHeight() {
            return recyclerView.getHeight();
        }

        public int getPaddingLeft() {
            return recyclerView.getPaddingLeft();
        }

        public int getPaddingTop() {
            return recyclerView.getPaddingTop();
        }

        public int getPaddingRight() {
            return recyclerView.getPaddingRight();
        }

        public int getPaddingBottom() {
            return recyclerView.getPaddingBottom();
        }

        public void detachView(View child) {
            recyclerView.detachViewFromParent(child);
        }

        public void attachView(View child) {
            recyclerView.attachViewToParent(child, -1, child.getLayoutParams());
        }

        public void addView(View child) {
            recyclerView.addViewInLayout(child, -1, child.getLayoutParams(), true);
        }

        /** Measures the child inside the list's width, leaving room for the decorations' offsets. */
        public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.insets.set(0, 0, 0, 0);
            for (ItemDecoration decoration : recyclerView.decorations) {
                Rect offsets = new Rect();
                decoration.getItemOffsets(offsets, child, recyclerView, recyclerView.state);
                lp.insets.left += offsets.left;
                lp.insets.top += offsets.top;
                lp.insets.right += offsets.right;
                lp.insets.bottom += offsets.bottom;
            }
            int widthSpec = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                            + lp.insets.left + lp.insets.right + widthUsed, lp.width);
            int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    lp.topMargin + lp.bottomMargin + lp.insets.top + lp.insets.bottom + heightUsed, lp.height);
            child.measure(widthSpec, heightSpec);
        }

        public void layoutDecorated(View child, int left, int top, int right, int bottom) {
            Rect insets = ((LayoutParams) child.getLayoutParams()).insets;
            child.layout(left + insets.left, top + insets.top, right - insets.right, bottom - insets.bottom);
        }

        public void requestLayout() {
            recyclerView.requestLayout();
        }

        public void offsetChildrenVertical(int dy) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetTopAndBottom(dy);
            }
        }
    }
}
