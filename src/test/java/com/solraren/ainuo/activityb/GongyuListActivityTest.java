/*
 * Robolectric tests for GongyuListActivity, a paged list of a child's records with voice playback
 * and a favourite toggle. Each test signs in, then open builds the screen and polls until the list
 * holds the expected number of records. The HomeTestSupport helpers read rows, texts and
 * drawables. StubServer keeps favourite state between requests, so a second screen sees a change
 * made on the first. ShadowMediaPlayer needs each voice URL registered with a duration before a
 * row can play it.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static com.solraren.ainuo.activityb.HomeTestSupport.drawable;
import static com.solraren.ainuo.activityb.HomeTestSupport.items;
import static com.solraren.ainuo.activityb.HomeTestSupport.loadMore;
import static com.solraren.ainuo.activityb.HomeTestSupport.loadMoreFailsThenWorks;
import static com.solraren.ainuo.activityb.HomeTestSupport.row;
import static com.solraren.ainuo.activityb.HomeTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.solraren.ainuo.utils.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GongyuListActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	private static ListView open() throws Exception {
		// A first page holds ten records for the main test account.
		return open(10);
	}

	private static ListView open(int count) throws Exception {
		GongyuListActivity screen = Robolectric.buildActivity(GongyuListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.plv_gongyu);
		// Waits until exactly count records are listed, since they arrive from a background
		// request.
		waitFor(() -> items(list) == count);
		return list;
	}

	@Test
	public void listsTheRecordsPageByPageAndPlaysTheirVoice() throws Exception {
		signIn("zhangsan", "123456");
		ListView list = open();
		View first = row(list, 0);
		assertEquals("今天宝宝午饭吃得很好，还主动帮老师收拾了餐具。", text(first, R.id.tv_item_gongyu_content));
		assertEquals("20日", text(first, R.id.tv_item_gongyu_day));
		assertEquals("03月", text(first, R.id.tv_item_gongyu_month));
		assertEquals("12:30", text(first, R.id.tv_item_gongyu_time));
		assertEquals("已收藏", text(first, R.id.tv_item_gongyu_favorite));
		// The second record has no voice, so its play icon is hidden.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_item_gongyu_voice).getVisibility());

		String voice = StubServer.BASE + "sounds/gongyu1.wav";
		// Without media info for this data source the shadow player cannot prepare it; 1000 ms is
		// the clip's length and 0 its preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
		first.findViewById(R.id.iv_item_gongyu_voice).performClick();
		assertEquals(R.drawable.stop, drawable(first, R.id.iv_item_gongyu_voice));
		// Each poll advances the looper by 200 ms, so after about 1000 ms the clip completes and
		// the icon returns to start.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return drawable(first, R.id.iv_item_gongyu_voice) == R.drawable.start;
		});
		// 播放结束后可以再次播放
		first.findViewById(R.id.iv_item_gongyu_voice).performClick();
		assertEquals(R.drawable.stop, drawable(first, R.id.iv_item_gongyu_voice));

		// The second page adds only two records, 10 + 2 = 12; asking again finds nothing more,
		// shows the toast and leaves 12.
		loadMore(list);
		waitFor(() -> items(list) == 12);
		loadMore(list);
		waitFor(() -> "没有更多数据...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, items(list));
	}

	@Test
	public void favouriteTapTogglesTheRecordAndTheNextLoadShowsIt() throws Exception {
		signIn("zhangsan", "123456");
		ListView list = open();
		// The server's answer turns this row's label and icon to the favourite state.
		row(list, 1).findViewById(R.id.iv_item_gongyu_favorite).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已收藏", text(row(list, 1), R.id.tv_item_gongyu_favorite));
		assertEquals(R.drawable.icon_shunjian_favourite, drawable(row(list, 1), R.id.iv_item_gongyu_favorite));

		// A fresh screen reloads from StubServer, so the favourite must have been stored there; a
		// second tap then removes it.
		ListView again = open();
		assertEquals("已收藏", text(row(again, 1), R.id.tv_item_gongyu_favorite));
		row(again, 1).findViewById(R.id.iv_item_gongyu_favorite).performClick();
		waitFor(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("收藏", text(row(again, 1), R.id.tv_item_gongyu_favorite));
		assertEquals(R.drawable.icon_shunjian_unfavourite, drawable(row(again, 1), R.id.iv_item_gongyu_favorite));
	}

	@Test
	public void eachParentSeesHisOwnChildsRecords() throws Exception {
		signIn("wangwu", "112233");
		// This account's child has three records, so open waits for 3 instead of 10.
		ListView list = open(3);
		assertEquals("宝宝今天在游戏区和小朋友一起玩过家家。", text(row(list, 0), R.id.tv_item_gongyu_content));
	}

	@Test
	public void aFailedLoadMoreKeepsItsPage() throws Exception {
		signIn("zhangsan", "123456");
		loadMoreFailsThenWorks(open(), "gongyu", 12);
	}

	@Test
	public void aFavouriteAnsweredAfterTheRowScrolledAwayMarksOnlyThatRow() throws Exception {
		signIn("zhangsan", "123456");
		ListView list = open();
		row(list, 1).findViewById(R.id.iv_item_gongyu_favorite).performClick();
		// Scrolling to position 10 before the answer arrives recycles the row views, so the answer
		// must reach the record's own row rather than whichever view once showed it.
		list.setSelection(10);
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The rows in sight, the top one aside, are untouched; the sixth was a favourite already.
		for (int i = list.getFirstVisiblePosition(); i < 10; i++) {
			assertEquals(i == 5 ? "已收藏" : "收藏", text(row(list, i), R.id.tv_item_gongyu_favorite));
		}
		// Back at the top, row 1 is rebuilt from its record, which now holds the favourite.
		list.setSelection(0);
		waitFor(() -> "已收藏".equals(text(row(list, 1), R.id.tv_item_gongyu_favorite)));
	}

	@Test
	public void leavingTheScreenStopsTheVoice() throws Exception {
		signIn("zhangsan", "123456");
		ActivityController<GongyuListActivity> screen = Robolectric.buildActivity(GongyuListActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.plv_gongyu);
		waitFor(() -> items(list) == 10);
		String voice = StubServer.BASE + "sounds/gongyu1.wav";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
		row(list, 0).findViewById(R.id.iv_item_gongyu_voice).performClick();
		// The screen's player field is read by reflection to reach its MediaPlayer.
		MediaPlayer player = ReflectionHelpers.<Player>getField(screen.get(), "player").mediaPlayer;
		waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
		// Destroying the screen must release the player, which the shadow reports as the END
		// state.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

}
