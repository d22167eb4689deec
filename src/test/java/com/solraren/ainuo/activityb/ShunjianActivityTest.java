/*
 * Tests the moments photo list against the stub server, covering three flows. First, the list
 * opens a photo's detail and a favourite tap there flows back: through the detail's result,
 * through the list's result handling and through a fresh load. Second, loading more pages runs
 * until none are left and a pull-down refresh starts again. Third, a failed load-more does not
 * lose its page.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static com.solraren.ainuo.AppTestSupport.waitForStarted;
import static com.solraren.ainuo.activityb.HomeTestSupport.drawable;
import static com.solraren.ainuo.activityb.HomeTestSupport.items;
import static com.solraren.ainuo.activityb.HomeTestSupport.loadMore;
import static com.solraren.ainuo.activityb.HomeTestSupport.pullDown;
import static com.solraren.ainuo.activityb.HomeTestSupport.row;
import static com.solraren.ainuo.activityb.HomeTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShunjianActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * A picture counts as loaded only when it is a bitmap not created from a resource id; the same
	 * test as in the menu screen's test.
	 */
	private static boolean isPicture(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
	}

	@Test
	public void photoOpensItsDetailWhoseFavouriteTapShowsInTheListAndAfterRefresh() throws Exception {
		signIn("zhangsan", "123456");
		ShunjianActivity screen = Robolectric.buildActivity(ShunjianActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.xlv_shunjian);
		waitFor(() -> items(list) == 10);
		assertEquals("2015-03-20", text(row(list, 0), R.id.tv_item_shunjian_time));
		// From the stub data, the first row starts unfavourited and the second favourited, so a
		// change to the first row is visible.
		assertEquals(R.drawable.icon_sjdetail_unfavorited, drawable(row(list, 0), R.id.iv_item_shunjian_favourite));
		assertEquals(R.drawable.icon_sjdetail_favorited, drawable(row(list, 1), R.id.iv_item_shunjian_favourite));
		waitFor(() -> isPicture((ImageView) row(list, 0).findViewById(R.id.siv_item_shunjian)));

		row(list, 0).performClick();
		Intent open = waitForStarted(screen);
		assertEquals(ShunjianDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(StubServer.BASE + "images/sj1.png", open.getStringExtra("itemUrl"));
		assertEquals("SJ001", open.getStringExtra("itemid"));
		// The detail gets the photo's address, its id and its favourite state as the string "0".
		assertEquals("0", open.getStringExtra("isFavorite"));

		ShunjianDetailActivity detail = Robolectric.buildActivity(ShunjianDetailActivity.class, open).setup().get();
		waitFor(() -> isPicture((ImageView) detail.findViewById(R.id.pv_shunjian_detail_photo)));
		detail.findViewById(R.id.iv_shunjian_detail_favorite).performClick();
		waitFor(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消收藏", text(detail, R.id.tv_shunjian_detail_favorite));
		assertEquals(R.drawable.icon_sjdetail_favorited, drawable(detail.getWindow().getDecorView(), R.id.iv_shunjian_detail_favorite));
		// Going back must set result code 1, the value the list treats as changed.
		detail.rl_back.performClick();
		assertEquals(1, shadowOf(detail).getResultCode());

		// The original intent is fed back with code 1. The first row turns favourited without a
		// reload, and the second row keeps its state.
		shadowOf(screen).receiveResult(open, 1, null);
		assertEquals(R.drawable.icon_sjdetail_favorited, drawable(row(list, 0), R.id.iv_item_shunjian_favourite));
		assertEquals(R.drawable.icon_sjdetail_favorited, drawable(row(list, 1), R.id.iv_item_shunjian_favourite));

		// A new list screen loads from the server, so the favourite must have been saved there as
		// well.
		ShunjianActivity again = Robolectric.buildActivity(ShunjianActivity.class).setup().get();
		ListView reloaded = (ListView) again.findViewById(R.id.xlv_shunjian);
		waitFor(() -> items(reloaded) == 10);
		assertEquals(R.drawable.icon_sjdetail_favorited, drawable(row(reloaded, 0), R.id.iv_item_shunjian_favourite));
	}

	@Test
	public void loadMoreAddsTheNextPageUntilThereIsNoMoreAndRefreshStartsAgain() throws Exception {
		signIn("zhangsan", "123456");
		ShunjianActivity screen = Robolectric.buildActivity(ShunjianActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.xlv_shunjian);
		waitFor(() -> items(list) == 10);
		// The first page holds 10 photos and the second adds 2, making 12. A third load finds
		// nothing, shows the no-more toast and leaves 12.
		loadMore(list);
		waitFor(() -> items(list) == 12);
		loadMore(list);
		waitFor(() -> "没有更多数据...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, items(list));

		// Pulling down reloads from the first page, so the count drops back to 10.
		pullDown(list);
		waitFor(() -> items(list) == 10);
	}

	@Test
	public void aFailedLoadMoreKeepsItsPage() throws Exception {
		signIn("zhangsan", "123456");
		ListView list = (ListView) Robolectric.buildActivity(ShunjianActivity.class).setup().get().findViewById(R.id.xlv_shunjian);
		waitFor(() -> items(list) == 10);
		// The service fails: its photos are gone for a moment.
		JSONObject home = StubServer.data.getJSONObject("home");
		// Removing the photos from the home data makes the next load fail. It shows the same toast
		// as an empty page.
		Object photos = home.remove("shunjian");
		loadMore(list);
		waitFor(() -> "没有更多数据...".equals(ShadowToast.getTextOfLatestToast()));
		home.put("shunjian", photos);
		loadMore(list);
		// With the data restored, the next load-more still brings the second page (12 items), so
		// the failed load did not move the page on.
		waitFor(() -> items(list) == 12);
	}

}
