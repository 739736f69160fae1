/*
 * Keeps one child View per ViewState in an array indexed by ordinal, and shows exactly one of
 * them. The constructor creates and adds the loading, empty and error views, and onFinishInflate
 * takes the layout's own child as CONTENT. setViewState needs inflation to have finished, because
 * it touches every slot.
 */
package com.belmedor.areabusassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 在内容（布局中的子 View）、加载中、空数据、出错四种状态间切换
 */
public class MultiStateView extends FrameLayout {
	public enum ViewState {
		CONTENT, LOADING, EMPTY, ERROR
	}

	private View[] views = new View[4];

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		views[ViewState.LOADING.ordinal()] = new ProgressBar(context);
		views[ViewState.EMPTY.ordinal()] = message(context, "暂无数据，点击重试");
		views[ViewState.ERROR.ordinal()] = message(context, "加载失败，点击重试");
		// The loop starts at 1 because slot 0, CONTENT, stays empty until inflation finishes.
		for (int i = 1; i < views.length; i++) {
			addView(views[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			views[i].setVisibility(GONE);
		}
	}

	private static TextView message(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(16);
		view.setPadding(40, 40, 40, 40);
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The three state views were added first, at indexes 0 to 2, so the first child from the
		// layout sits at index 3, which is views.length - 1.
		views[ViewState.CONTENT.ordinal()] = getChildAt(views.length - 1);
	}

	public View getView(ViewState state) {
		return views[state.ordinal()];
	}

	public void setViewState(ViewState state) {
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibility(i == state.ordinal() ? VISIBLE : GONE);
		}
	}
}
