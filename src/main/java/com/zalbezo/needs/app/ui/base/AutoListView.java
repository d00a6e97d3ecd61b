/*
 * A ListView with a pull-to-refresh header and a load-more footer. onTouchEvent follows a drag
 * that starts at the top of the list, moves state to PULL or RELEASE by distance, and on release
 * sets REFRESHING and calls onRefresh. Loading more starts from a footer tap or from scrolling to
 * rest on the last row; isLoading and isLoadFull guard it. The owner must call setResultSize, or
 * onRefreshComplete and onLoadComplete, after each answer. Otherwise the header stays in
 * REFRESHING and no further load starts.
 */
package com.zalbezo.needs.app.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header row (so item positions start at 1) and a load-more
 * footer. Pages hold PAGE_SIZE items; a smaller page means there is nothing more to load.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/**
	 * Header states. state is public, so code that sets it directly must then call
	 * refreshHeaderViewByState to update the header.
	 */
	public static final int NONE = 0;
	public static final int PULL = 1;
	public static final int RELEASE = 2;
	public static final int REFRESHING = 3;
	private static final int PAGE_SIZE = 10;

	/** header state: NONE, PULL, RELEASE or REFRESHING */
	public int state = NONE;

	private TextView header;
	private TextView footer;
	/**
	 * Natural header height, measured once; a top padding of minus this value hides the header.
	 */
	private int headerHeight;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	/**
	 * True from load until setResultSize or onLoadComplete; blocks a second load while one is
	 * pending.
	 */
	private boolean isLoading;
	/**
	 * Set when the last page was short; load does nothing until a full page clears it.
	 */
	private boolean isLoadFull;
	/**
	 * Y of a touch that began with the header row visible, or -1 when the current gesture cannot
	 * pull the header.
	 */
	private float startY = -1;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, pad, 0, pad);
		header.setText("下拉刷新");
		// Measuring with unspecified size before layout gives the text height plus the top and
		// bottom padding.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, pad, 0, pad);
		footer.setText("加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		// Header and footer are not selectable; the header shifts every item position seen by
		// listeners up by one.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		// Starts hidden, because NONE moves the header fully above the list.
		refreshHeaderViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	/** Shows the header for the current state. */
	public void refreshHeaderViewByState() {
		switch (state) {
		case NONE:
			header.setPadding(0, -headerHeight, 0, 0);
			header.setText("下拉刷新");
			break;
		case PULL:
			header.setText("下拉刷新");
			break;
		case RELEASE:
			header.setText("松开刷新");
			break;
		case REFRESHING:
			// While refreshing, the header keeps a quarter of its height as both top and bottom
			// padding; for example, headerHeight 60 gives 15 px each.
			header.setPadding(0, headerHeight / 4, 0, headerHeight / 4);
			header.setText("正在刷新...");
			break;
		}
	}

	public void onRefreshComplete() {
		state = NONE;
		refreshHeaderViewByState();
	}

	public void onLoadComplete() {
		isLoading = false;
	}

	/**
	 * Size of the page just answered (this ends a refresh or load still shown); below PAGE_SIZE
	 * the footer says there is no more and onLoad is not called again until a full page comes.
	 */
	public void setResultSize(int resultSize) {
		// The page that answers a refresh also ends the refresh display here.
		if (state == REFRESHING) {
			onRefreshComplete();
		}
		isLoading = false;
		// For example, 10 results keeps loading possible, while 7 or 0 marks the end.
		isLoadFull = resultSize < PAGE_SIZE;
		footer.setText(isLoadFull ? "没有更多" : "加载更多");
	}

	private void load() {
		if (isLoading || isLoadFull || state == REFRESHING || onLoadListener == null) {
			return;
		}
		isLoading = true;
		footer.setText("正在加载...");
		onLoadListener.onLoad();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when the footer is the last
		// visible row.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull only counts when the header row is the first one visible.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && state != REFRESHING) {
				// Half the finger travel, so the header lags the finger. With headerHeight 60, a
				// 100 px drag gives space 50: PULL with top padding -10. A 140 px drag gives 70:
				// RELEASE with padding 10.
				int space = (int) (ev.getY() - startY) / 2;
				if (space > 0) {
					state = space > headerHeight ? RELEASE : PULL;
					header.setPadding(0, space - headerHeight, 0, 0);
					refreshHeaderViewByState();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Refreshes only when released past the header height with a listener set; otherwise
			// the header snaps back. A refresh already running is left untouched.
			if (state == RELEASE && onRefreshListener != null) {
				state = REFRESHING;
				refreshHeaderViewByState();
				onRefreshListener.onRefresh();
			} else if (state != REFRESHING) {
				state = NONE;
				refreshHeaderViewByState();
			}
			startY = -1;
			break;
		}
		// Every event still goes to ListView, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}
}
