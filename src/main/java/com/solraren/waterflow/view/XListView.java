/*
 * ListView with pull-to-refresh at the top and load-more at the bottom. Moves at the top resize
 * the header TextView. Any action other than DOWN or MOVE ends the gesture. It starts a refresh if
 * the header has passed mPullDistance, and a load if the upward drag at the bottom, summed in
 * mPullUp, has passed it. mPullRefreshing and mPullLoading block repeat callbacks until
 * stopRefresh and stopLoadMore clear them. The only constructor takes an AttributeSet.
 */
package com.solraren.waterflow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉或点击"查看更多"加载下一页的ListView。刷新头是列表的 header（第一个子View），加载更多是 footer。
 * 下拉刷新默认打开，加载更多要用 setPullLoadEnable(true) 打开。
 */
public class XListView extends ListView {

	/** 手指移动距离与刷新头伸长距离之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 超过这个距离（dp）松手才刷新或加载 */
	private static final int PULL_DISTANCE = 50;

	private IXListViewListener mListViewListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private float mLastY = -1;
	/**
	 * Upward finger travel in pixels since DOWN, counted only while the last row is visible.
	 */
	private float mPullUp = 0;
	/**
	 * PULL_DISTANCE in pixels, the threshold for both refresh and load; at density 3 it is 150 px.
	 */
	private int mPullDistance;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullDistance = (int) (PULL_DISTANCE * getResources().getDisplayMetrics().density);

		// ListView 不按 header 自己的高度 0 排版，所以包一层 LinearLayout，伸缩里面的 TextView
		LinearLayout header = new LinearLayout(context);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText("下拉刷新");
		header.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		// Vertical padding of a third of the threshold on each side.
		mFooterView.setPadding(0, mPullDistance / 3, 0, mPullDistance / 3);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// Hides the footer and sets its text, which the lines above leave empty.
		setPullLoadEnable(false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
		mFooterView.setText("查看更多");
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		// Collapses the header fully and resets the text for the next pull.
		mHeaderView.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		// Heights below zero from dragging upward are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// getAction is not masked, so multi-touch pointer events carry index bits, fall through to
		// default, and end the pull the way UP does.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			// A new gesture starts with no upward travel counted.
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerHeight = mHeaderView.getLayoutParams().height;
			// A pull applies at the top when moving down, or while the header is already open, so
			// dragging back up shrinks it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// 在顶部下拉：刷新头随手指伸长
				setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RADIO));
				// The label is chosen from the height before this move's change.
				mHeaderView.setText(headerHeight > mPullDistance ? "松开刷新数据" : "下拉刷新");
				// Keeps the list pinned at its first row while the header grows.
				setSelection(0);
				// Consumed so ListView does not scroll during the pull.
				return true;
			}
			// Counts only upward moves while the last row is visible; deltaY is negative, so
			// subtracting it adds to mPullUp.
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 在底部上拉
				mPullUp -= deltaY;
			}
			break;
		default:
			// default covers UP, CANCEL and any other action, and each one ends the gesture.
			mLastY = -1;
			// Must be strictly past the threshold; with 150 px, a height of 151 refreshes and 150
			// does not.
			if (mHeaderView.getLayoutParams().height > mPullDistance && mEnablePullRefresh && !mPullRefreshing) {
				mPullRefreshing = true;
				mHeaderView.setText("正在刷新...");
				// The header holds at the threshold height until stopRefresh.
				setHeaderHeight(mPullDistance);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			// For example, 200 px of upward drag at the bottom against a 150 px threshold starts a
			// load.
			if (mPullUp > mPullDistance) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

}
