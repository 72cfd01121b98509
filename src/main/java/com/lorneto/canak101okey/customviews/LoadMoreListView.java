package com.lorneto.canak101okey.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that calls its OnLoadMoreListener when the last row comes into view. A load stays in
 * progress until onLoadMoreComplete() is called. While the list stays at its end, it asks again
 * only if the row count changed since the last request, so a load that adds nothing does not
 * repeat; scrolling away from the end and back asks again.
 */
public class LoadMoreListView extends ListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private AbsListView.OnScrollListener userScrollListener;
	private boolean loading;
	/**
	 * -1 means nothing has been asked since the list last left its end, so any row count asks.
	 */
	private int lastRequestedCount;

	public LoadMoreListView(Context context) {
		super(context);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		lastRequestedCount = -1;
		// Installed with super, because this class's setOnScrollListener only stores the caller's
		// listener.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// The caller's listener runs first, then the check for the end.
				checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	/**
	 * The caller's listener is kept and called from the internal one, so installing it does not
	 * switch load-more off.
	 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		userScrollListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	/**
	 * Ends the load in progress, so reaching the end of the list can ask for more again.
	 */
	public void onLoadMoreComplete() {
		loading = false;
	}

	private void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, 20 rows with row 12 first and 8 rows shown give 12 + 8 >= 20, so the list
		// is at its end. An empty list never counts as at its end.
		boolean atEnd = totalItemCount > 0 && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		if (!atEnd) {
			// Leaving the end clears the last count, so coming back asks again even with the same
			// number of rows.
			lastRequestedCount = -1;
			return;
		}
		if (onLoadMoreListener == null || loading || totalItemCount == lastRequestedCount) {
			return;
		}
		// Set before the listener runs, so a scroll event raised inside onLoadMore does not ask a
		// second time.
		loading = true;
		lastRequestedCount = totalItemCount;
		onLoadMoreListener.onLoadMore();
	}
}
