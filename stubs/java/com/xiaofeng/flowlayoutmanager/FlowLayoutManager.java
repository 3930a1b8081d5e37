/*
 * Stand-in for the FlowLayoutManager library (com.xiaofeng.flowlayoutmanager), which no registry
 * here serves: a RecyclerView LayoutManager that places items left to right at their measured
 * size, wraps to a new row when the next one doesn't fit, and scrolls vertically. The app's lists
 * are short, so every layout pass lays out all items; scrolling just moves them.
 */
package com.xiaofeng.flowlayoutmanager;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

public class FlowLayoutManager extends RecyclerView.LayoutManager {
    private int scrollOffset;     // pixels the content is scrolled up by
    private int contentHeight;    // height of all rows, padding excluded
    private int pendingPosition = RecyclerView.NO_POSITION;

    public FlowLayoutManager() {}

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler); // unused scrap is recycled by RecyclerView
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left, y = getPaddingTop(), rowHeight = 0;
        // Place every item as if unscrolled; the scroll offset is applied at the end.
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            if (x > left && x + w > right) { // doesn't fit: start a new row
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            layoutDecoratedWithMargins(child, x, y, x + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        contentHeight = y + rowHeight - getPaddingTop();
        // scrollToPosition: bring that item's row to the top.
        if (pendingPosition >= 0 && pendingPosition < getChildCount()) {
            View target = getChildAt(pendingPosition); // children were added in position order
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) target.getLayoutParams();
            scrollOffset = getDecoratedTop(target) - lp.topMargin - getPaddingTop();
        }
        pendingPosition = RecyclerView.NO_POSITION;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        offsetChildrenVertical(-scrollOffset);
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - visibleHeight());
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int newOffset = Math.max(0, Math.min(scrollOffset + dy, maxScroll()));
        int consumed = newOffset - scrollOffset;
        scrollOffset = newOffset;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    // Scroll metrics: RecyclerView.canScrollVertically(-1), which SwipeRefreshLayout asks before
    // starting a pull-to-refresh, is computed from these.
    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return visibleHeight();
    }
}
