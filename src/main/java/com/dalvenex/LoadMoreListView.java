/*
 * Registers itself as its own scroll listener and uses isLoadingMore as a latch. The first scroll
 * callback that sees the last row sets the latch and calls onLoadMore; later callbacks do nothing
 * until onLoadMoreComplete clears it.
 */
package com.dalvenex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more rows once its last row is shown, and asks again only
 * after onLoadMoreComplete.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoadingMore = false;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnScrollListener call would replace this listener and end the load requests.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, rows 40 to 49 shown of 50 give 40 + 10 >= 50 and trigger a load; an empty
        // list, with a total of 0, never does.
        if (onLoadMoreListener != null && !isLoadingMore && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Must be called after every load, even one that added nothing, or no further request is made.
     */
    public void onLoadMoreComplete() {
        isLoadingMore = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
