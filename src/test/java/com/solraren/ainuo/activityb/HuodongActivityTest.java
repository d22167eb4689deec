/*
 * Tests the weekly activity list screen through the shared list helpers. Each test signs in,
 * builds HuodongActivity and waits for its first page of 10 items before acting. The tests check
 * the row fields and the details screen opened by a tap, then paging with load more and pull to
 * refresh. The last test checks that a failed load more leaves the shown page in place until a
 * later pull succeeds.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static com.solraren.ainuo.AppTestSupport.waitForStarted;
import static com.solraren.ainuo.activityb.HomeTestSupport.drawable;
import static com.solraren.ainuo.activityb.HomeTestSupport.items;
import static com.solraren.ainuo.activityb.HomeTestSupport.loadMore;
import static com.solraren.ainuo.activityb.HomeTestSupport.loadMoreFailsThenWorks;
import static com.solraren.ainuo.activityb.HomeTestSupport.pullDown;
import static com.solraren.ainuo.activityb.HomeTestSupport.row;
import static com.solraren.ainuo.activityb.HomeTestSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HuodongActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Every test here expects a first page of exactly 10 items, so this wait is what lets later
	 * counts like 12 mean one more page.
	 */
	private static ListView open(HuodongActivity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.lv_huodong);
		waitFor(() -> items(list) == 10);
		return list;
	}

	@Test
	public void activityOpensItsDetails() throws Exception {
		signIn("zhangsan", "123456");
		HuodongActivity screen = Robolectric.buildActivity(HuodongActivity.class).setup().get();
		ListView list = open(screen);
		assertEquals("每周活动", text(screen, R.id.topTextView));
		assertEquals("亲子运动会", text(row(list, 0), R.id.tv_hd_zhuti));
		assertEquals("2015-04-18", text(row(list, 0), R.id.tv_hd_time));
		assertEquals("幼儿园操场", text(row(list, 0), R.id.tv_hd_position));
		// 下一条在另一个月时显示红点
		assertEquals(R.drawable.icon_huodong_dot, drawable(row(list, 0), R.id.iv_huodong_dot));
		assertEquals(R.drawable.icon_huodong_red, drawable(row(list, 1), R.id.iv_huodong_dot));

		row(list, 0).findViewById(R.id.ll_item_huodong).performClick();
		// The tap only records the intent, so the details screen is built from it by hand,
		// carrying the item's id.
		Intent open = waitForStarted(screen);
		assertEquals("HD001", open.getStringExtra("itemId"));
		HuodongInfoActivity info = Robolectric.buildActivity(HuodongInfoActivity.class, open).setup().get();
		// Only the name is waited on, and the other detail fields are read right after it.
		waitFor(() -> text(info, R.id.tv_huodong_info_name).equals("亲子运动会"));
		assertEquals("2015-04-18 09:00", text(info, R.id.tv_huodong_info_date));
		assertEquals("幼儿园操场", text(info, R.id.tv_huodong_info_location));
		assertEquals("中一班全体小朋友和家长", text(info, R.id.tv_huodong_info_peoples));
		assertEquals("上午九点集合，老师带领小朋友开展亲子运动会。", text(info, R.id.tv_huodong_info_process));
		assertEquals("培养孩子的动手能力和合作精神。", text(info, R.id.tv_huodong_info_yiyi));
		assertEquals("小朋友们积极参与，家长反响很好。", text(info, R.id.tv_huodong_info_pingjia));
	}

	@Test
	public void pagesLoadUntilTheEndAndRefreshStartsAgain() throws Exception {
		signIn("zhangsan", "123456");
		ListView list = open(Robolectric.buildActivity(HuodongActivity.class).setup().get());
		// The stub's list holds 12 items: 10 on the first page, 2 on the second, and a third pull
		// brings none and only the end-of-data toast.
		loadMore(list);
		waitFor(() -> items(list) == 12);
		loadMore(list);
		waitFor(() -> "没有更多数据...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, items(list));

		// Pull to refresh drops back to a page of 10, and the next load more gives 12 again, which
		// shows paging restarted from the first page.
		pullDown(list);
		waitFor(() -> items(list) == 10);
		loadMore(list);
		waitFor(() -> items(list) == 12);
	}

	@Test
	public void aFailedLoadMoreKeepsItsPage() throws Exception {
		signIn("zhangsan", "123456");
		// The helper removes the stub's "huodong" seed list to make the service fail, then
		// restores it, so the recovered pull must reach 12 items.
		loadMoreFailsThenWorks(open(Robolectric.buildActivity(HuodongActivity.class).setup().get()), "huodong", 12);
	}

}
