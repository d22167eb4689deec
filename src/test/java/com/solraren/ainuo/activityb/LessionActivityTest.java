/*
 * Tests the daily lessons screen, which shows morning and afternoon lessons in two lists and a row
 * of weekday images. Lesson names are read from the rows each list has laid out, and tests wait
 * until both lists match the expected names. The first test follows the host's current weekday,
 * and the second taps specific days and checks which image is marked as selected.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LessionActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Only laid-out child rows are read, so the result reflects what is on screen rather than the
	 * adapter's count.
	 */
	private static List<String> lessons(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_lession_lessionname)).getText().toString());
		}
		return names;
	}

	/** Waits until the morning and afternoon lists show these lessons. */
	private static void waitForLessons(LessionActivity screen, List<String> am, List<String> pm) throws Exception {
		ListView lvAm = (ListView) screen.findViewById(R.id.lv_lession_am);
		ListView lvPm = (ListView) screen.findViewById(R.id.lv_lession_pm);
		waitFor(() -> lessons(lvAm).equals(am) && lessons(lvPm).equals(pm));
	}

	private static int resId(ImageView day) {
		return shadowOf(day.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTodaysLessonsMorningAndAfternoon() throws Exception {
		signIn("zhangsan", "123456");
		LessionActivity screen = Robolectric.buildActivity(LessionActivity.class).setup().get();

		assertEquals("每日课程", ((TextView) screen.findViewById(R.id.topTextView)).getText().toString());
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and comes from the machine's clock,
		// so which branch runs depends on the day the test is run.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		if (today == Calendar.SATURDAY) {
			waitForLessons(screen, Arrays.asList("周末兴趣班", "亲子游戏"), Arrays.<String>asList());
		} else if (today == Calendar.SUNDAY) {
			waitForLessons(screen, Arrays.asList("绘本阅读", "亲子手工"), Arrays.<String>asList());
		} else {
			// On weekdays only the row counts are checked, two per list, since the lesson names
			// differ by day.
			waitFor(() -> ((ListView) screen.findViewById(R.id.lv_lession_am)).getChildCount() == 2
					&& ((ListView) screen.findViewById(R.id.lv_lession_pm)).getChildCount() == 2);
		}
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_lession_am).getVisibility());
		// Indexed by DAY_OF_WEEK minus one, so Sunday (1) maps to zhou7 at index 0 and Monday (2)
		// maps to zhou1 at index 1.
		int[] days = { R.id.iv_lession2_zhou7, R.id.iv_lession2_zhou1, R.id.iv_lession2_zhou2, R.id.iv_lession2_zhou3,
				R.id.iv_lession2_zhou4, R.id.iv_lession2_zhou5, R.id.iv_lession2_zhou6 };
		assertEquals(R.drawable.icon_lession_week_selected, resId((ImageView) screen.findViewById(days[today - 1])));
	}

	@Test
	public void aTappedWeekdayLoadsThatDaySundayBeingSeven() throws Exception {
		signIn("zhangsan", "123456");
		LessionActivity screen = Robolectric.buildActivity(LessionActivity.class).setup().get();

		// Tapping zhou1 loads Monday's lessons, which fill both the morning and the afternoon
		// list.
		screen.findViewById(R.id.iv_lession2_zhou1).performClick();
		waitForLessons(screen, Arrays.asList("语言", "数学"), Arrays.asList("美术", "户外游戏"));
		assertEquals(R.drawable.icon_lession_week_selected, resId((ImageView) screen.findViewById(R.id.iv_lession2_zhou1)));

		// zhou7 is Sunday. Its afternoon list is empty, so the afternoon label is hidden and the
		// selected image moves off zhou1.
		screen.findViewById(R.id.iv_lession2_zhou7).performClick();
		waitForLessons(screen, Arrays.asList("绘本阅读", "亲子手工"), Arrays.<String>asList());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_lession_pm).getVisibility());
		assertEquals(R.drawable.icon_lession_week_selected, resId((ImageView) screen.findViewById(R.id.iv_lession2_zhou7)));
		assertEquals(R.drawable.icon_lession_week_noselected, resId((ImageView) screen.findViewById(R.id.iv_lession2_zhou1)));
	}

}
