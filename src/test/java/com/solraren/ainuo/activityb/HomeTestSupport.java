package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Reads and drives the paged lists of the home tiles' screens. */
final class HomeTestSupport {

	private HomeTestSupport() {
	}

	/** Taps the list's "load more" footer. */
	static void loadMore(ListView list) {
		// The adapter is a HeaderViewListAdapter only while the list has a header or footer. The
		// footer sits at its last position.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// When the footer is a ViewGroup, its first child is the view that takes the click.
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		(footer instanceof ViewGroup ? ((ViewGroup) footer).getChildAt(0) : footer).performClick();
	}

	/**
	 * Pulls up once offline and once while the service fails (its seed list is gone), then once as
	 * it works again: that pull brings the next page, up to count items.
	 */
	static void loadMoreFailsThenWorks(ListView list, String seedList, int count) throws Exception {
		ConnectivityManager network = (ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored once the offline pull is done.
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network, the screen treats itself as offline and shows the toast without
		// sending a request.
		shadowOf(network).setActiveNetworkInfo(null);
		loadMore(list);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		shadowOf(network).setActiveNetworkInfo(online);
		JSONObject home = StubServer.data.getJSONObject("home");
		// Removing the seed list makes the stub's request fail. The removed value is put back
		// under the same key afterwards.
		Object items = home.remove(seedList);
		loadMore(list);
		waitFor(() -> "获取数据时发生异常。".equals(ShadowToast.getTextOfLatestToast()));
		home.put(seedList, items);
		loadMore(list);
		// The failed pulls must not advance the page, so this pull alone brings the list up to
		// count.
		waitFor(() -> items(list) == count);
	}

	/** Drags the list down from its top and lets go: pull to refresh. */
	static void pullDown(ListView list) {
		// Scroll to the top and let the main looper settle, so the drag starts at the list's top.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Twenty moves in 20 px steps drag from y 10 to y 400, one continuous 390 px pull.
		for (int y = 20; y <= 400; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Items the list holds, its header and footer left out. */
	static int items(ListView list) {
		// No adapter yet counts as 0. Header and footer rows are left out by counting only the
		// wrapped adapter.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row now laid out for the item at this position of the list's own adapter. */
	static View row(ListView list, int position) {
		// Position 2 with one header and first visible position 1 gives child 2. The result is
		// null if that row is not laid out.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The drawable resource an image view shows. */
	static int drawable(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

}
