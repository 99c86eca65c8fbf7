/*
 * Acts as its own scroll listener: when scrolling comes to rest with the last row on screen, it
 * sets loading and calls the load-more listener. loading stays set until the caller calls
 * setLoadCompleted, after a success or a failure, so no second request goes out meanwhile. The
 * caller must call it on every outcome, or no further request is ever made.
 */
package com.nortetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** A ListView that asks for the next page when scrolled to its last row, once per load. */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnLoadMoreListener {
        void onloadMore();
    }

    private OnLoadMoreListener listener;
    private boolean loading;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnScrollListener call would replace this listener and load-more would stop
        // firing.
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        listener = l;
    }

    public void setLoadCompleted() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The getCount() > 0 check stops an empty list from counting as scrolled to its end.
        if (scrollState == SCROLL_STATE_IDLE && !loading && listener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            // The flag is set before the callback, so a synchronous setLoadCompleted inside
            // onloadMore still leaves it false afterwards.
            loading = true;
            listener.onloadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
