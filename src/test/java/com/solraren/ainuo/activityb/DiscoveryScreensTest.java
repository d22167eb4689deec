/*
 * Drives the discovery screens (news, activities, know-how, arrivals, school, teachers and
 * questions) under Robolectric against StubServer, whose JSON in StubServer.data tests edit before
 * a screen loads. Most tests sign in first, open a screen through the start screen's test page or
 * directly from an intent, then poll with waitFor until its adapter fills. The lists carry header
 * and footer views, so rows() unwraps the HeaderViewListAdapter to count only data rows. Going
 * offline swaps the ConnectivityManager's active network, and paging is driven through
 * HomeTestSupport's pullDown and loadMore.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static com.solraren.ainuo.AppTestSupport.waitForStarted;
import static com.solraren.ainuo.activityb.HomeTestSupport.loadMore;
import static com.solraren.ainuo.activityb.HomeTestSupport.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solraren.ainuo.app.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryScreensTest {

	@Before
	public void startServer() throws Exception {
		// Runs before every test, so each test finds StubServer serving before any screen loads.
		StubServer.start();
	}

	/** Opens the test page from the start screen and taps the entry with this name. */
	private static <T extends BaseActivity> T openFromTestPage(String name, Class<T> screen) throws Exception {
		// The test page is reached the way a user does, through the start screen's test-page
		// button and the intent it starts.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		loading.findViewById(R.id.btn_loading_testpage).performClick();
		TestPageActivity page = Robolectric.buildActivity(TestPageActivity.class,
				shadowOf(loading).getNextStartedActivity()).setup().get();
		ListAdapter entries = page.getListView().getAdapter();
		int position = 0;
		// The scan stops at the entry count if no entry carries the name.
		while (position < entries.getCount() && !name.equals(entries.getItem(position))) {
			position++;
		}
		page.getListView().performItemClick(null, position, position);
		Intent intent = shadowOf(page).getNextStartedActivity();
		// Checks that the page routed the entry to the expected screen class before building that
		// screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	private static <T extends BaseActivity> T open(Class<T> screen, Intent intent) {
		// Building from the started intent passes its extras, such as itemId, on to the screen.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		return activity;
	}

	/** The screen's own rows, without the list's header and footer views. */
	private static ListAdapter rows(ListView list) {
		// Returns null until the screen sets an adapter; the cast holds because a ListView with
		// header or footer views wraps its adapter in HeaderViewListAdapter.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Puts the device on the network or takes it off. */
	private static void online(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online installs a connected mobile network; offline sets no active network, which a
		// connectivity check reads as no connection.
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Repeats the stand-in's items until there are this many, so that a list has a second page. */
	private static void repeat(JSONArray items, int count) throws Exception {
		// Appends copies from the front until the length is reached; three items a, b, c grow to
		// twelve as a b c repeated four times, since later copies are read again. An empty array
		// makes get(0) throw.
		for (int i = 0; items.length() < count; i++) {
			items.put(items.get(i));
		}
	}

	private static JSONObject discovery() throws Exception {
		// Tests edit this object in place, so changes show up in what the screens fetch next.
		return StubServer.data.getJSONObject("discovery");
	}

	/**
	 * Pulls the screen's loaded list down while offline: the list is told at once that its rows are
	 * gone, before it lays them out again.
	 */
	private static void refreshOffline(BaseActivity screen, int listId) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		// The list must be filled first, so the offline pull refreshes a loaded list.
		waitFor(() -> rows(list) != null && rows(list).getCount() > 0);
		online(false);
		pullDown(list);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// ListView.getCount is the count the list was last told of; matching the adapter's count
		// shows the change was announced at once.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// Back online so later loads in the same test succeed.
		online(true);
	}

	/** Loads more while offline and then online: the second pull brings the page that failed. */
	private static void loadMoreAfterAFailure(BaseActivity screen, int listId, int all) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		// Waits for a full first page of ten rows so that load-more asks for the second page.
		waitFor(() -> rows(list) != null && rows(list).getCount() == 10);
		online(false);
		// The offline load fails; the online one that follows must bring that same page, giving
		// all rows in total.
		loadMore(list);
		online(true);
		loadMore(list);
		waitFor(() -> rows(list).getCount() == all);
	}

	@Test
	public void newsListShowsTheHeadlineAndOpensAnArticle() throws Exception {
		signIn("zhangsan", "123456");
		NewsActivity news = openFromTestPage("校园新闻", NewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.plv_news);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 3);

		// Position 1 of the full adapter is a header view with the top headline; rows(list)
		// indexes data rows only.
		assertEquals("春季亲子运动会圆满结束", text(list.getAdapter().getView(1, null, list), R.id.tv_news_top_title));
		View row = rows(list).getView(1, null, list);
		assertEquals("我园开展消防安全演练", text(row, R.id.tv_item_news_list_title));
		assertEquals("2015-04-10", text(row, R.id.tv_item_news_list_publishdate));
		// This part of the news row is hidden for the row checked.
		assertEquals(View.GONE, row.findViewById(R.id.rl_item_news_list).getVisibility());
		row.findViewById(R.id.ll_item_news_list).performClick();
		// The detail screen built from the started intent loads the tapped article's page into its
		// WebView.
		NewsDetailActivity detail = open(NewsDetailActivity.class, waitForStarted(news));
		assertEquals("http://cloud.parent-service.example/pages/news-2.html",
				shadowOf((WebView) detail.findViewById(R.id.wv_news_detail)).getLastLoadedUrl());
	}

	@Test
	public void excitingActivitiesListOpensAnActivity() throws Exception {
		signIn("zhangsan", "123456");
		ExcitingActivity exciting = openFromTestPage("精彩活动", ExcitingActivity.class);
		ListView list = (ListView) exciting.findViewById(R.id.plv_exciting);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 2);

		// As for news, the headline sits in a header view at position 1 of the full adapter.
		assertEquals("小小种植园开园啦", text(list.getAdapter().getView(1, null, list), R.id.tv_news_top_title));
		View row = rows(list).getView(1, null, list);
		assertEquals("六一儿童节文艺汇演", text(row, R.id.tv_item_news_list_title));
		assertEquals("各班小朋友带来了精彩的歌舞表演。", text(row, R.id.tv_item_news_list_summary));
		row.findViewById(R.id.ll_item_news_list).performClick();
		ExcitingDetailActivity detail = open(ExcitingDetailActivity.class, waitForStarted(exciting));
		assertEquals("http://cloud.parent-service.example/pages/activity-2.html",
				shadowOf((WebView) detail.findViewById(R.id.wv_news_detail)).getLastLoadedUrl());
	}

	@Test
	public void aPraiseRaisesTheKnowHowCount() throws Exception {
		signIn("zhangsan", "123456");
		// Robolectric now fails a start of any activity not declared in the manifest, so each
		// screen opened below must be registered.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ZhidaoActivity zhidao = openFromTestPage("教学知道", ZhidaoActivity.class);
		ListView list = (ListView) zhidao.findViewById(R.id.lv_zhidao_list);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 3);

		View row = rows(list).getView(0, null, list);
		assertEquals("如何培养孩子的阅读习惯", text(row, R.id.tv_item_zhidao_list_title));
		assertEquals("1", text(row, R.id.tv_item_zhidao_list_upcount));
		assertEquals("2015-04-15", text(row, R.id.tv_item_zhidao_list_date));
		row.findViewById(R.id.rl_item_zhidao_list).performClick();
		ZhidaoDetailActivity detail = open(ZhidaoDetailActivity.class, waitForStarted(zhidao));
		// The detail loads asynchronously, so the praise count is polled until it shows one
		// praise.
		waitFor(() -> "已有1人赞".equals(text(detail.getWindow().getDecorView(), R.id.tv_zhidao_detail_prisecount)));
		assertEquals("每天固定二十分钟亲子共读，让孩子自己挑选图画书。",
				text(detail.getWindow().getDecorView(), R.id.tv_zhidao_detail_content));

		// One tap on the praise icon raises the count from one to two and shows the success toast.
		detail.findViewById(R.id.iv_zhidao_detail_priseicon).performClick();
		waitFor(() -> "已有2人赞".equals(text(detail.getWindow().getDecorView(), R.id.tv_zhidao_detail_prisecount)));
		assertEquals("恭喜你,点赞成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void babyArrivalsShowTheChildsDaysWithTheirWeekday() throws Exception {
		signIn("zhangsan", "123456");
		BabyArrivalActivity arrivals = openFromTestPage("爱已抵达", BabyArrivalActivity.class);
		ListView list = (ListView) arrivals.findViewById(R.id.plv_babyarrival);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 3);

		View row = rows(list).getView(0, null, list);
		assertEquals("2015-04-17 08:05:12", text(row, R.id.tv_item_babyarrival_datetime));
		// Each row shows the weekday of its own arrival time, so rows 0 and 2 show different
		// weekdays.
		assertEquals("星期五", text(row, R.id.tv_item_babyarrival_week));
		assertEquals("星期三", text(rows(list).getView(2, null, list), R.id.tv_item_babyarrival_week));
	}

	@Test
	public void schoolIntroductionShowsTheSchoolsPage() throws Exception {
		signIn("zhangsan", "123456");
		SchoolActivity school = openFromTestPage("园所介绍", SchoolActivity.class);
		WebView page = (WebView) school.findViewById(R.id.wv_school_content);
		// The school page is polled through the WebView's last loaded URL, as it is set after the
		// screen's own load.
		waitFor(() -> "http://cloud.parent-service.example/pages/school.html".equals(shadowOf(page).getLastLoadedUrl()));
	}

	@Test
	public void teachersGridOpensATeachersPage() throws Exception {
		signIn("zhangsan", "123456");
		TeachersActivity teachers = openFromTestPage("教师风采", TeachersActivity.class);
		GridView grid = (GridView) teachers.findViewById(R.id.gv_teachers);
		// A GridView has no header wrapper, so its adapter is counted directly.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("陈老师", text(cell, R.id.tv_item_teacher_name));
		cell.findViewById(R.id.civ_item_teacher_headimg).performClick();
		Intent intent = waitForStarted(teachers);
		// The cell's started intent carries the teacher's id as itemId, which the detail uses for
		// the page it loads.
		assertEquals("T2", intent.getStringExtra("itemId"));
		TeacherDetailActivity detail = open(TeacherDetailActivity.class, intent);
		assertEquals("http://cloud.parent-service.example/pages/teacher-2.html",
				shadowOf((WebView) detail.findViewById(R.id.wv_teacher_detail_content)).getLastLoadedUrl());
	}

	@Test
	public void aFavouriteShowsInTheNextLoad() throws Exception {
		signIn("zhangsan", "123456");
		WendaActivity wenda = openFromTestPage("每日一问", WendaActivity.class);
		ListView list = (ListView) wenda.findViewById(R.id.lv_wenda);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 3);
		// The question title in the header at position 1 comes from the loaded questions.
		assertEquals("孩子不爱午睡怎么办？", text(list.getAdapter().getView(1, null, list), R.id.tv_wenda_questionTitle));
		View row = rows(list).getView(0, null, list);
		assertEquals("幼儿园的午餐有水果吗？", text(row, R.id.tv_wenda_title));
		// The favourite icon stays invisible until the question is made a favourite.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_wenda_collection).getVisibility());

		// Position 2 counts the list's header views; the test clicks it as the row fetched as data
		// row 0.
		list.performItemClick(row, 2, 0);
		Intent asked = waitForStarted(wenda);
		WendaInfoActivity info = open(WendaInfoActivity.class, asked);
		waitFor(() -> "饮食".equals(text(info.getWindow().getDecorView(), R.id.tv_wenda_info_type)));
		assertEquals("幼儿园的午餐有水果吗？", text(info.getWindow().getDecorView(), R.id.tv_wenda_info_title));
		ViewGroup answers = (ViewGroup) info.findViewById(R.id.ll_wenda_info_answers);
		assertEquals("每天下午有一份时令水果。", ((TextView) ((ViewGroup) answers.getChildAt(2)).getChildAt(1)).getText().toString());
		info.findViewById(R.id.iv_wenda_info).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Going back sets the info screen's result, which receiveResult then hands to the list as
		// onActivityResult would.
		info.rl_back.performClick();

		shadowOf(wenda).receiveResult(asked, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		// The list reloads after the result and the first row now shows the favourite icon.
		waitFor(() -> rows(list).getCount() == 3 && rows(list).getView(0, null, list)
				.findViewById(R.id.iv_wenda_collection).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anAskedQuestionAppearsUnderMyQuestions() throws Exception {
		signIn("zhangsan", "123456");
		WendaActivity wenda = openFromTestPage("每日一问", WendaActivity.class);
		// The top-right icon opens the parent's own questions.
		wenda.iv_top_right.performClick();
		MyWendaActivity mine = open(MyWendaActivity.class, shadowOf(wenda).getNextStartedActivity());
		ListView list = (ListView) mine.findViewById(R.id.lv_mywenda);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 2);
		// Only the first question has an answer, so only its answered mark is visible.
		assertEquals(View.VISIBLE, rows(list).getView(0, null, list).findViewById(R.id.rl_item_wenda_answered).getVisibility());
		assertEquals(View.INVISIBLE, rows(list).getView(1, null, list).findViewById(R.id.rl_item_wenda_answered).getVisibility());

		mine.rl_forward.performClick();
		AddQuestionActivity add = open(AddQuestionActivity.class, shadowOf(mine).getNextStartedActivity());
		((EditText) add.findViewById(R.id.et_makequestion_title)).setText("可以带玩具来幼儿园吗？");
		((EditText) add.findViewById(R.id.et_makequestion_content)).setText("孩子想带一个小熊。");
		add.rl_forward.performClick();
		// After the success toast the add screen starts My questions again, where the new question
		// is first among three rows.
		waitFor(() -> "上传成功。。。".equals(ShadowToast.getTextOfLatestToast()));

		MyWendaActivity next = open(MyWendaActivity.class, waitForStarted(add));
		ListView nextList = (ListView) next.findViewById(R.id.lv_mywenda);
		waitFor(() -> rows(nextList) != null && rows(nextList).getCount() == 3);
		assertEquals("可以带玩具来幼儿园吗？", text(rows(nextList).getView(0, null, nextList), R.id.tv_item_mywenda_title));
	}

	@Test
	public void aQuestionNeedsATitleAndContentAndKeepsItsCategory() throws Exception {
		signIn("zhangsan", "123456");
		AddQuestionActivity add = Robolectric.buildActivity(AddQuestionActivity.class).setup().get();
		EditText title = (EditText) add.findViewById(R.id.et_makequestion_title);
		EditText content = (EditText) add.findViewById(R.id.et_makequestion_content);
		// The latest dialog is kept to prove that neither incomplete send opens a dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		content.setText("请问学费包含午餐吗？");
		add.rl_forward.performClick();
		title.setText("学费问题");
		content.setText("");
		add.rl_forward.performClick();
		// A send with only content and one with only a title are both refused without a dialog, a
		// toast or a new question on the server.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(4, StubServer.data.getJSONObject("discovery").getJSONArray("questions").length());

		((Spinner) add.findViewById(R.id.sp_makequestion_fenlei)).setSelection(2);
		title.setText("学费包含\"午餐\"吗？");
		content.setText("请问学费包含午餐吗？");
		add.rl_forward.performClick();
		waitFor(() -> "上传成功。。。".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject asked = StubServer.data.getJSONObject("discovery").getJSONArray("questions").getJSONObject(0);
		// Each straight double quote in the title is stored as the same full-width quote mark.
		assertEquals("学费包含“午餐“吗？", asked.getString("title"));
		assertEquals(3, asked.getInt("type"));
		// The asker's name comes from the signed-in parent, not from anything typed.
		assertEquals("张三", asked.getString("askerName"));
	}

	@Test
	public void knowHowListsEndAndRefreshAndAPraiseCountsOnce() throws Exception {
		signIn("zhangsan", "123456");
		ZhidaoActivity zhidao = Robolectric.buildActivity(ZhidaoActivity.class).setup().get();
		ListView list = (ListView) zhidao.findViewById(R.id.lv_zhidao_list);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 3);
		// All three items fit on the first page, so loading more reports there is no more data,
		// and a refresh loads the same three.
		zhidao.onLoadMore();
		waitFor(() -> "没有更多数据...".equals(ShadowToast.getTextOfLatestToast()));
		zhidao.onRefresh();
		waitFor(() -> rows(list).getCount() == 3);

		rows(list).getView(2, null, list).findViewById(R.id.rl_item_zhidao_list).performClick();
		ZhidaoDetailActivity detail = open(ZhidaoDetailActivity.class, waitForStarted(zhidao));
		waitFor(() -> "已有2人赞".equals(text(detail.getWindow().getDecorView(), R.id.tv_zhidao_detail_prisecount)));
		detail.findViewById(R.id.iv_zhidao_detail_priseicon).performClick();
		// This item is already praised, so the tap shows the already-praised toast instead of
		// counting again.
		assertEquals("已赞过！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void questionTabsShowTheirCategoryAndMyFavourites() throws Exception {
		signIn("zhangsan", "123456");
		WendaActivity wenda = Robolectric.buildActivity(WendaActivity.class).setup().get();
		ListView list = (ListView) wenda.findViewById(R.id.lv_wenda);
		// The header view is taken once; tab changes rewrite its text in place, so later reads see
		// the new title.
		View head = list.getAdapter().getView(1, null, list);
		wenda.findViewById(R.id.iv_wenda_top_four).performClick();
		waitFor(() -> "学费可以按学期交吗？".equals(text(head, R.id.tv_wenda_questionTitle)));
		// The sixth tab lists favourites, so its header shows the favourite icon.
		wenda.findViewById(R.id.iv_wenda_top_six).performClick();
		waitFor(() -> "雨天可以晚一点送孩子吗？".equals(text(head, R.id.tv_wenda_questionTitle)));
		assertEquals(View.VISIBLE, head.findViewById(R.id.iv_wenda_collection).getVisibility());

		// Q4 is opened directly by itemId; removing it from favourites leaves the favourites tab
		// empty, which the next tap reports.
		Intent q4 = new Intent(wenda, WendaInfoActivity.class).putExtra("itemId", "Q4");
		WendaInfoActivity info = open(WendaInfoActivity.class, q4);
		waitFor(() -> "其他".equals(text(info.getWindow().getDecorView(), R.id.tv_wenda_info_type)));
		info.findViewById(R.id.iv_wenda_info).performClick();
		waitFor(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		wenda.findViewById(R.id.iv_wenda_top_six).performClick();
		waitFor(() -> "该页没有任何数据。。。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pullingToRefreshOfflineEmptiesEachList() throws Exception {
		signIn("zhangsan", "123456");
		// Each list screen gets the same offline pull-down check.
		refreshOffline(Robolectric.buildActivity(NewsActivity.class).setup().get(), R.id.plv_news);
		refreshOffline(Robolectric.buildActivity(ExcitingActivity.class).setup().get(), R.id.plv_exciting);
		refreshOffline(Robolectric.buildActivity(BabyArrivalActivity.class).setup().get(), R.id.plv_babyarrival);
		refreshOffline(Robolectric.buildActivity(WendaActivity.class).setup().get(), R.id.lv_wenda);
		refreshOffline(Robolectric.buildActivity(MyWendaActivity.class).setup().get(), R.id.lv_mywenda);
	}

	@Test
	public void aKnowHowRefreshThatFailsKeepsItsRowsAndPage() throws Exception {
		signIn("zhangsan", "123456");
		// Twelve items make a first page of ten and a second page of two.
		repeat(discovery().getJSONArray("zhidao"), 12);
		ZhidaoActivity zhidao = Robolectric.buildActivity(ZhidaoActivity.class).setup().get();
		ListView list = (ListView) zhidao.findViewById(R.id.lv_zhidao_list);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 10);
		loadMore(list);
		waitFor(() -> rows(list).getCount() == 12);
		refreshOffline(zhidao, R.id.lv_zhidao_list);
		// A failed offline refresh keeps all twelve rows.
		assertEquals(12, rows(list).getCount());

		// With the know-how items removed the server answers with an error, so the refresh fails
		// and the rows stay.
		Object items = discovery().remove("zhidao");
		pullDown(list);
		waitFor(() -> "获取数据时发生异常。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(list).getCount());

		// The next pull asks for the page after the rows kept, not for page 1 again.
		discovery().put("zhidao", items);
		// Twelve rows are kept over pages of ten, so the next request goes past them and finds
		// nothing more.
		loadMore(list);
		waitFor(() -> "没有更多数据...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(list).getCount());
	}

	@Test
	public void aPageThatFailedToLoadComesWithTheNextPull() throws Exception {
		signIn("zhangsan", "123456");
		repeat(discovery().getJSONObject("news").getJSONArray("details"), 12);
		repeat(discovery().getJSONObject("exciting").getJSONArray("details"), 12);
		repeat(discovery().getJSONObject("arrivals").getJSONArray("B2001"), 12);
		repeat(discovery().getJSONArray("zhidao"), 12);
		// Questions are padded to 24 so the question list reaches 20 rows after two pages of ten.
		repeat(discovery().getJSONArray("questions"), 24);
		loadMoreAfterAFailure(Robolectric.buildActivity(NewsActivity.class).setup().get(), R.id.plv_news, 12);
		loadMoreAfterAFailure(Robolectric.buildActivity(ExcitingActivity.class).setup().get(), R.id.plv_exciting, 12);
		loadMoreAfterAFailure(Robolectric.buildActivity(BabyArrivalActivity.class).setup().get(), R.id.plv_babyarrival, 12);
		loadMoreAfterAFailure(Robolectric.buildActivity(WendaActivity.class).setup().get(), R.id.lv_wenda, 20);
		loadMoreAfterAFailure(Robolectric.buildActivity(MyWendaActivity.class).setup().get(), R.id.lv_mywenda, 12);

		// The first page fails offline: the next load brings that page, not the second one.
		online(false);
		// The screen is built offline, so its first page fails to load.
		ZhidaoActivity zhidao = Robolectric.buildActivity(ZhidaoActivity.class).setup().get();
		online(true);
		// This load-more must fetch the failed first page, after which the shared check loads the
		// second page.
		zhidao.onLoadMore();
		loadMoreAfterAFailure(zhidao, R.id.lv_zhidao_list, 12);
	}

	@Test
	public void aFavouriteChangedOnTheSecondPageLoadsTheListAgain() throws Exception {
		signIn("zhangsan", "123456");
		repeat(discovery().getJSONArray("questions"), 24);
		WendaActivity wenda = Robolectric.buildActivity(WendaActivity.class).setup().get();
		ListView list = (ListView) wenda.findViewById(R.id.lv_wenda);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 10);
		loadMore(list);
		// Two pages of ten are loaded before the favourite changes.
		waitFor(() -> rows(list).getCount() == 20);

		list.performItemClick(rows(list).getView(0, null, list), 2, 0);
		Intent asked = waitForStarted(wenda);
		WendaInfoActivity info = open(WendaInfoActivity.class, asked);
		waitFor(() -> "饮食".equals(text(info.getWindow().getDecorView(), R.id.tv_wenda_info_type)));
		info.findViewById(R.id.iv_wenda_info).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		info.rl_back.performClick();
		shadowOf(wenda).receiveResult(asked, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		// After the favourite changes, the list loads again from the first page, leaving ten rows
		// with the first row marked.
		waitFor(() -> rows(list).getCount() == 10 && rows(list).getView(0, null, list)
				.findViewById(R.id.iv_wenda_collection).getVisibility() == View.VISIBLE);
	}

	@Test
	public void knowHowWithoutAPhotoShowsItsPraises() throws Exception {
		signIn("zhangsan", "123456");
		// An empty photo value must not stop the detail from showing and counting praises.
		discovery().getJSONArray("zhidao").getJSONObject(0).put("coursePhoto", "");
		ZhidaoDetailActivity detail = open(ZhidaoDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZhidaoDetailActivity.class).putExtra("itemId", "Z1"));
		waitFor(() -> "已有1人赞".equals(text(detail.getWindow().getDecorView(), R.id.tv_zhidao_detail_prisecount)));
		detail.findViewById(R.id.iv_zhidao_detail_priseicon).performClick();
		waitFor(() -> "已有2人赞".equals(text(detail.getWindow().getDecorView(), R.id.tv_zhidao_detail_prisecount)));
	}

	@Test
	public void aQuestionSentTwiceOpensMyQuestionsAndARefusedOneIsReported() throws Exception {
		signIn("zhangsan", "123456");
		AddQuestionActivity add = Robolectric.buildActivity(AddQuestionActivity.class).setup().get();
		((EditText) add.findViewById(R.id.et_makequestion_title)).setText("学费问题");
		((EditText) add.findViewById(R.id.et_makequestion_content)).setText("请问学费包含午餐吗？");
		add.rl_forward.performClick();
		// The second tap comes before the first send finishes; the server then holds six questions
		// and My questions opens.
		add.rl_forward.performClick();
		waitForStarted(add);
		assertEquals(6, discovery().getJSONArray("questions").length());

		// Without a user id in the login preferences the next send is refused and shows the error
		// toast.
		add.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit().remove("userid").commit();
		AddQuestionActivity refused = Robolectric.buildActivity(AddQuestionActivity.class).setup().get();
		((EditText) refused.findViewById(R.id.et_makequestion_title)).setText("学费问题");
		((EditText) refused.findViewById(R.id.et_makequestion_content)).setText("请问学费包含午餐吗？");
		refused.rl_forward.performClick();
		waitFor(() -> "获取数据时发生异常。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listsForNoSignedInParentReportTheError() throws Exception {
		// No parent is signed in, so the news list reports the error.
		Robolectric.buildActivity(NewsActivity.class).setup();
		waitFor(() -> "获取数据时发生异常。".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing toasts makes the next wait see the teachers list's own error, not the one left
		// by the news list.
		ShadowToast.reset();
		Robolectric.buildActivity(TeachersActivity.class).setup();
		waitFor(() -> "获取数据时发生异常。".equals(ShadowToast.getTextOfLatestToast()));
	}

}
