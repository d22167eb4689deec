/*
 * Checks PullPushListView's footer. With load-more enabled, a click on the 加载更多 footer calls
 * onLoadMore once and changes its text to 正在加载.... Further clicks are ignored until stopLoadMore
 * restores the text, and once pull-load is disabled, clicks start no load.
 */
package com.solraren.ainuo.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solraren.ainuo.activityb.LoadingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PullPushListViewTest {

	/**
	 * Counts the calls to onLoadMore.
	 */
	private int loads;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void footerLoadsTheNextPageOnceUntilStopped() {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		PullPushListView list = new PullPushListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setPullLoadEnable(true);
		list.setPullPushListViewListener(new PullPushListView.PullPushListViewListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(list);
		// The list is attached and the looper idled so that the child views are laid out before
		// getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();

		// 刷新头是第一个header，数据行从1开始
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("a", ((TextView) list.getChildAt(1)).getText().toString());
		TextView footer = find(list, "加载更多");
		footer.performClick();
		// The second click comes while a load is in progress, so loads stays at 1.
		footer.performClick();
		assertEquals(1, loads);
		assertEquals("正在加载...", footer.getText().toString());

		list.stopLoadMore();
		assertEquals("加载更多", footer.getText().toString());
		footer.performClick();
		assertEquals(2, loads);

		list.stopLoadMore();
		// stopLoadMore runs first so the footer is idle; then the unchanged count below can only
		// come from disabling pull-load.
		list.setPullLoadEnable(false);
		footer.performClick();
		assertEquals(2, loads);
	}

	/**
	 * Returns the first view whose text contains the given text; if none matches, get(0) throws.
	 */
	private static TextView find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (TextView) found.get(0);
	}

}
