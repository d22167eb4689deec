/*
 * Robolectric tests for the first tab of MainActivity, which shows the signed-in parent's picture,
 * signature, three score counters and a grid of six tiles. The score and signature come from the
 * MAP_SHARE_LOGIN_TAG preferences, so the second test rewrites them and pauses and resumes the
 * activity to have them read again. isPicture tells a decoded image apart from a drawable taken
 * from the app's resources.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static com.solraren.ainuo.activityb.HomeTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	private static boolean isPicture(Drawable drawable) {
		// A bitmap drawable whose created-from resource id is -1 was not inflated from a resource,
		// so it holds decoded image bytes rather than a packaged drawable.
		return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() == -1
				&& ((BitmapDrawable) drawable).getBitmap() != null;
	}

	@Test
	public void firstTabShowsTheParentAndEachTileOpensItsScreen() throws Exception {
		Intent main = signIn("zhangsan", "123456");
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();

		ImageView head = (ImageView) home.findViewById(R.id.civ_dynamic_headimg);
		// The head picture loads in the background; polling waits until it is a decoded image.
		waitFor(() -> isPicture(head.getDrawable()));
		assertEquals("快乐每一天", text(home, R.id.tv_dynamic_signature));
		// 20315 分：2 果 3 花 15 叶
		assertEquals("2", text(home, R.id.tv_dynamic_scoreguo));
		assertEquals("3", text(home, R.id.tv_dynamic_scorehua));
		assertEquals("15", text(home, R.id.tv_dynamic_scoreye));

		GridView grid = (GridView) home.findViewById(R.id.gv_dynamic);
		// Screens and labels are in tile order: tile i must show labels[i] and start screens[i].
		Class<?>[] screens = { GongyuListActivity.class, ShunjianActivity.class, TongzhigonggaoActivity.class,
				LessionActivity.class, ShipuActivity.class, HuodongActivity.class };
		String[] labels = { "家园共育", "精彩瞬间", "通知公告", "每日课程", "每日食谱", "每周活动" };
		assertEquals(6, grid.getChildCount());
		for (int i = 0; i < screens.length; i++) {
			assertEquals(labels[i], text(grid.getChildAt(i), R.id.tv_item_main));
			grid.performItemClick(grid.getChildAt(i), i, i);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent started by that tile's click.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void scoreIsSplitIntoHundredsAndShownAgainOnResume() throws Exception {
		Intent main = signIn("lisi", "654321");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		MainActivity home = controller.get();
		// This account's stored score splits as 1, 2 and 3 across the three counters.
		assertEquals("1", text(home, R.id.tv_dynamic_scoreguo));
		assertEquals("2", text(home, R.id.tv_dynamic_scorehua));
		assertEquals("3", text(home, R.id.tv_dynamic_scoreye));

		home.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit().putString("integral", "123456")
				.putString("signature", "新的签名").commit();
		// Pausing and resuming makes the tab read the preferences again; 123456 splits as 123456 /
		// 10000 = 12, (123456 / 100) % 100 = 34 and 123456 % 100 = 56.
		controller.pause().resume();
		assertEquals("12", text(home, R.id.tv_dynamic_scoreguo));
		assertEquals("34", text(home, R.id.tv_dynamic_scorehua));
		assertEquals("56", text(home, R.id.tv_dynamic_scoreye));
		assertEquals("新的签名", text(home, R.id.tv_dynamic_signature));

		// 不是数字的积分按 0 显示
		home.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit().putString("integral", "").commit();
		controller.pause().resume();
		assertEquals("0", text(home, R.id.tv_dynamic_scoreguo));
		assertEquals("0", text(home, R.id.tv_dynamic_scoreye));
	}

}
