/*
 * ListView with pull-to-refresh and load-more. A header TextView whose height follows the drag
 * serves as the pull indicator. Releasing it at or beyond mRefreshHeight sets mRefreshing and
 * calls onRefresh, and the caller must then call stopRefresh to collapse it. A footer click, or a
 * scroll that comes to rest on the last row, sets mLoading and calls onLoadMore; no further load
 * starts until stopLoadMore clears the flag. Both features stay off until their setters enable
 * them.
 */
package com.solraren.ainuo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 刷新头是列表的第一个header(平时高度为0)；底部"加载更多"点击或列表滑到底时加载下一页。
 */
public class PullPushListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Both callbacks are made from touch, click or scroll handling; neither fires again until its
	 * matching stop method is called.
	 */
	public interface PullPushListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private PullPushListViewListener mListener;
	private TextView mHeaderText;
	private TextView mFooterText;
	private boolean mEnablePullRefresh = false;
	private boolean mEnablePullLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * -1 means no gesture is being tracked; it is reset on up or cancel.
	 */
	private float mLastY = -1;
	// 松开即刷新的下拉高度
	private int mRefreshHeight;

	public PullPushListView(Context context) {
		super(context);
		init(context);
	}

	public PullPushListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 60 dp converted to pixels; at density 2 this is 120 px.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		int padding = mRefreshHeight / 4;

		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setTextColor(Color.GRAY);
		// Starts at height 0 so nothing shows; setHeaderHeight changes it through the wrapper's
		// LinearLayout params.
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header, so it does not act as a clickable list item.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setTextColor(Color.GRAY);
		mFooterText.setPadding(0, padding, 0, padding);
		mFooterText.setText("加载更多");
		// Hidden until setPullLoadEnable(true) is called.
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		// The list listens to its own scroll state; a later setOnScrollListener call would replace
		// this listener and end loading on scroll.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapses a header that is partly pulled when refresh is switched off.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullPushListViewListener(PullPushListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		mRefreshing = false;
		// mRefreshing is cleared first so that setHeaderHeight writes the pull prompt again.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		// Only the text is reset; the footer's visibility does not change.
		mFooterText.setText("加载更多");
	}

	private void startLoadMore() {
		// Prevents a second request while one is running or while loading is disabled.
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
		// Negative heights from dragging upward are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderText.setLayoutParams(lp);
		// While refreshing, the "refreshing" label must stay, so prompt text is only written
		// otherwise.
		if (!mRefreshing) {
			// The prompt switches at the threshold; with 120 px, a height of 119 shows "pull" and
			// 120 shows "release".
			mHeaderText.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// If DOWN was missed, the first MOVE starts tracking here with a zero delta.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerHeight = mHeaderText.getLayoutParams().height;
			// Applies when the list is at the top and the finger moves down, or while the header
			// is still open, so pushing back up shrinks it.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (deltaY > 0 || headerHeight > 0)) {
				// 下拉时头部跟着手指变高(阻力一半)
				setHeaderHeight(headerHeight + (int) (deltaY / 2));
				// Consuming the event stops ListView from scrolling while the header resizes.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A release only acts while the list is at the top and no refresh is running.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0) {
				if (mHeaderText.getLayoutParams().height >= mRefreshHeight) {
					mRefreshing = true;
					mHeaderText.setText("正在刷新...");
					// mRefreshing is set before this call, so the "refreshing" text is kept while
					// the header holds at the threshold height.
					setHeaderHeight(mRefreshHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					// Below the threshold, the header closes at once without animation.
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Events that are not part of a pull still reach ListView for normal scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 用户滑动停下时已到底部，加载下一页
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
