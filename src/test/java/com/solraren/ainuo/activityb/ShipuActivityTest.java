/*
 * Opens the daily menu screen and checks today's title and its dish count against the day of the
 * week. It then taps the second dish and waits until the large picture changes to a different
 * loaded bitmap.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static com.solraren.ainuo.activityb.HomeTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShipuActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Returns the shown bitmap only when the picture was not created from a resource id (-1), so a
	 * placeholder drawable reads as null, meaning not loaded yet.
	 */
	private static Bitmap picture(ImageView view) {
		boolean loaded = view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
		return loaded ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	public void showsTodaysMenuAndATappedDishLarge() throws Exception {
		signIn("zhangsan", "123456");
		ShipuActivity screen = Robolectric.buildActivity(ShipuActivity.class).setup().get();
		assertEquals("每日食谱", text(screen, R.id.topTextView));

		// 星期一到星期六是 1..6，星期日是 7
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		boolean weekend = today == Calendar.SATURDAY || today == Calendar.SUNDAY;
		// The titles are indexed by DAY_OF_WEEK minus one, and Calendar.SUNDAY is 1. So index 0 is
		// Sunday and index 6 is Saturday, both weekend titles; Wednesday (4), for example, reads
		// titles[3].
		String[] titles = { "周末加餐", "营养午餐", "均衡午餐", "健康午餐", "美味午餐", "快乐午餐", "周末加餐" };
		Gallery dishes = (Gallery) screen.findViewById(R.id.gl_shipu);
		waitFor(() -> dishes.getAdapter() != null);
		assertEquals("今日食谱:" + titles[today - 1], text(screen, R.id.tv_shipu_detail));
		// A weekend menu has two dishes and a weekday menu three.
		assertEquals(weekend ? 2 : 3, dishes.getAdapter().getCount());

		ImageView big = (ImageView) screen.findViewById(R.id.iv_shipu_mainpic);
		waitFor(() -> picture(big) != null);
		Bitmap first = picture(big);
		dishes.performItemClick(null, 1, 1);
		// The comparison is by identity, so only a newly loaded bitmap object ends the wait.
		waitFor(() -> picture(big) != null && picture(big) != first);
		assertEquals(1, dishes.getSelectedItemPosition());
	}

}
