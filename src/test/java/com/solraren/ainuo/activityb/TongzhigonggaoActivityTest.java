package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.fetch;
import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static com.solraren.ainuo.AppTestSupport.waitForStarted;
import static com.solraren.ainuo.activityb.HomeTestSupport.items;
import static com.solraren.ainuo.activityb.HomeTestSupport.loadMore;
import static com.solraren.ainuo.activityb.HomeTestSupport.loadMoreFailsThenWorks;
import static com.solraren.ainuo.activityb.HomeTestSupport.row;
import static com.solraren.ainuo.activityb.HomeTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TongzhigonggaoActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/** Opens one of the two entries and returns its list once the first page is in. */
	private static ListView openEntry(int entry, Class<?> screen, int listId, int count) throws Exception {
		TongzhigonggaoActivity notices = Robolectric.buildActivity(TongzhigonggaoActivity.class).setup().get();
		assertEquals("通知公告", text(notices, R.id.topTextView));
		notices.findViewById(entry).performClick();
		Intent open = waitForStarted(notices);
		assertEquals(screen.getName(), open.getComponent().getClassName());
		// The list screen is built from the started intent so its extras reach it; asSubclass
		// fails at once if the target is not an Activity.
		ListView list = (ListView) Robolectric.buildActivity(screen.asSubclass(Activity.class), open).setup()
				.get().findViewById(listId);
		// The first page's size depends on the parent: 10 for zhangsan, 2 for lisi.
		waitFor(() -> items(list) == count);
		return list;
	}

	@Test
	public void classNoticesPageAndOpenTheirPage() throws Exception {
		signIn("zhangsan", "123456");
		ListView list = openEntry(R.id.ll_tongzhigonggao_tongzhi, TongzhiListActivity.class, R.id.plv_banjitongzhi, 10);
		assertEquals("春游报名通知", text(row(list, 0), R.id.tv_item_tongzhi_title));
		assertEquals("03-20", text(row(list, 0), R.id.tv_item_tongzhi_date));
		assertEquals("请家长关注：春游报名通知，详情请点开查看。", text(row(list, 0), R.id.tv_item_tongzhi_content));

		row(list, 0).findViewById(R.id.ll_item_tongzhi).performClick();
		// The list's context is the list screen, which is the one that started the detail.
		Intent open = waitForStarted((Activity) list.getContext());
		assertEquals(TongzhiDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("TZ001", open.getStringExtra("itemId"));
		// The article address carries type=class and the item id; school announcements use
		// type=school.
		String url = StubServer.BASE + "pages/article.html?type=class&id=TZ001";
		assertEquals(url, open.getStringExtra("itemUrl"));
		TongzhiDetailActivity detail = Robolectric.buildActivity(TongzhiDetailActivity.class, open).setup().get();
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.wv_tongzhi_detail)).getLastLoadedUrl());
		// Fetching the address shows that the page the WebView was told to load exists and holds
		// this notice.
		assertTrue(new String(fetch(url), StandardCharsets.UTF_8)
				.contains("<h3>春游报名通知</h3><p>2015-03-20 08:30</p><p>本班将于下周三组织春游"));

		// The second page holds 2 notices, then the data ends and the count must stay at 12.
		loadMore(list);
		waitFor(() -> items(list) == 12);
		loadMore(list);
		waitFor(() -> "没有更多数据...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, items(list));
	}

	@Test
	public void schoolAnnouncementsPageAndOpenTheirPage() throws Exception {
		signIn("zhangsan", "123456");
		ListView list = openEntry(R.id.ll_tongzhigonggao_gonggao, GonggaoListActivity.class, R.id.plv_xiaoyuangonggao, 10);
		assertEquals("清明节放假通知", text(row(list, 0), R.id.tv_item_gonggao_title));
		assertEquals("03-20", text(row(list, 0), R.id.tv_item_gonggao_date));

		row(list, 0).findViewById(R.id.ll_item_gonggao).performClick();
		Intent open = waitForStarted((Activity) list.getContext());
		assertEquals(GonggaoDetailActivity.class.getName(), open.getComponent().getClassName());
		String url = StubServer.BASE + "pages/article.html?type=school&id=GG001";
		assertEquals(url, open.getStringExtra("itemUrl"));
		GonggaoDetailActivity detail = Robolectric.buildActivity(GonggaoDetailActivity.class, open).setup().get();
		assertEquals("校园公告", text(detail, R.id.topTextView));
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.wv_gonggao_detail)).getLastLoadedUrl());
		assertTrue(new String(fetch(url), StandardCharsets.UTF_8)
				.contains("<h3>清明节放假通知</h3><p>2015-03-20 09:00</p><p>清明节放假三天"));

		loadMore(list);
		waitFor(() -> items(list) == 12);
	}

	@Test
	public void eachParentSeesHisClassNoticesAndTheEndOfThem() throws Exception {
		signIn("lisi", "654321");
		// lisi has only two class notices, fewer than a page, and loading more must still end with
		// the toast.
		ListView list = openEntry(R.id.ll_tongzhigonggao_tongzhi, TongzhiListActivity.class, R.id.plv_banjitongzhi, 2);
		assertEquals("小二班家长会通知", text(row(list, 0), R.id.tv_item_tongzhi_title));
		loadMore(list);
		waitFor(() -> "没有更多数据...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, items(list));
	}

	@Test
	public void aFailedLoadMoreOfClassNoticesKeepsItsPage() throws Exception {
		signIn("zhangsan", "123456");
		ListView list = openEntry(R.id.ll_tongzhigonggao_tongzhi, TongzhiListActivity.class, R.id.plv_banjitongzhi, 10);
		loadMoreFailsThenWorks(list, "tongzhi", 12);
	}

	@Test
	public void aFailedLoadMoreOfSchoolAnnouncementsKeepsItsPage() throws Exception {
		signIn("zhangsan", "123456");
		ListView list = openEntry(R.id.ll_tongzhigonggao_gonggao, GonggaoListActivity.class, R.id.plv_xiaoyuangonggao, 10);
		loadMoreFailsThenWorks(list, "gonggao", 12);
	}

	@Test
	public void readTitlesStayGreyAndUnreadBlackAsRowsAreReused() throws Exception {
		signIn("zhangsan", "123456");
		ListView list = openEntry(R.id.ll_tongzhigonggao_gonggao, GonggaoListActivity.class, R.id.plv_xiaoyuangonggao, 10);
		// The titles listed are expected grey; every other title must be black.
		titlesShowWhetherRead(list, R.id.tv_item_gonggao_title, "食堂改造完成", "校车线路调整");
		list = openEntry(R.id.ll_tongzhigonggao_tongzhi, TongzhiListActivity.class, R.id.plv_banjitongzhi, 10);
		titlesShowWhetherRead(list, R.id.tv_item_tongzhi_title, "体检安排", "安全教育周", "才艺展示报名");
	}

	/** Scrolls down a row at a time; each title shown is grey when read, black when not. */
	private static void titlesShowWhetherRead(ListView list, int titleId, String... read) {
		// Moving one row at a time shows every row, and reused row views are bound again; a view
		// that keeps an earlier row's colour fails here.
		for (int top = 0; top < items(list); top++) {
			// Header views are counted so the selection lands on data row top.
			list.setSelection(top + list.getHeaderViewsCount());
			// Lets the list lay out its children for the new selection before they are read.
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView title = (TextView) list.getChildAt(i).findViewById(titleId);
				// Views with no title, such as headers and footers, are skipped.
				if (title != null) {
					boolean isRead = Arrays.asList(read).contains(title.getText().toString());
					// Both colours are opaque ARGB: 0xff414141 for read titles, 0xff000000 for
					// unread ones.
					assertEquals(title.getText().toString(), isRead ? 0xff414141 : 0xff000000, title.getCurrentTextColor());
				}
			}
		}
	}

}
