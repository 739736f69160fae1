/*
 * Extends SwipeRefreshLayout with load-more paging. After inflation it registers itself as the
 * scroll listener of its ListView child. When scrolling stops on the last row, it marks itself
 * loading, shows a footer and calls OnLoadListener.onLoad. The caller must call setLoading(false)
 * once the page arrives, or no further load is triggered.
 */
package com.belmedor.areabusassistant.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新，并在列表滑到底部时加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener onLoadListener;
	private ListView listView;
	private TextView footer;
	private boolean loading;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setText("加载中...");
		footer.setPadding(20, 20, 20, 20);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// If several ListView children exist, the last one found is kept.
			if (child instanceof ListView) {
				listView = (ListView) child;
				listView.setOnScrollListener(this);
			}
		}
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	public void setLoading(boolean loading) {
		// Relies on onFinishInflate having found a ListView child, since listView is set nowhere
		// else.
		this.loading = loading;
		if (loading) {
			listView.addFooterView(footer);
		} else {
			listView.removeFooterView(footer);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 用户滑动停在最后一行时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && !loading && onLoadListener != null && view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// The layout is marked loading before onLoad, so another idle stop at the bottom does
			// not start a second load. For example, with 20 rows, stopping with position 19
			// visible triggers it.
			setLoading(true);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
