package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyScoreActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Opens the score screen and returns its 果, 花 and 叶. The 叶 is drawn as text into the circle's
	 * picture, which the test host does not paint, so it is read from the number the screen drew.
	 */
	private String shownScore() {
		MyScoreActivity screen = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		// The circle's picture must exist even though its text cannot be read here.
		assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.civ_mycore_score)).getDrawable()).getBitmap());
		return ((TextView) screen.findViewById(R.id.tv_myscore_guocount)).getText() + " "
				+ ((TextView) screen.findViewById(R.id.tv_myscore_huacount)).getText() + " "
				+ ReflectionHelpers.getField(screen, "scoreYe");
	}

	@Test
	public void scoreOfTheSignedInParentIsShownAsFruitFlowerLeaf() throws Exception {
		signIn("zhangsan", "123456");
		// "2 3 15" is 2 ten-thousands, 3 hundreds and 15 left over, an integral of 20315.
		assertEquals("2 3 15", shownScore());
	}

	@Test
	public void scoreSplitsIntoTenThousandsHundredsAndTheRest() throws Exception {
		// 123456 splits into 12 ten-thousands, 34 hundreds and 56 left over. 10000 gives "1 0 0".
		// A value that is not a number gives "0 0 0".
		String[][] cases = { { "123456", "12 34 56" }, { "99", "0 0 99" }, { "10000", "1 0 0" }, { "无", "0 0 0" } };
		for (String[] c : cases) {
			RuntimeEnvironment.getApplication().getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit()
					.putString("integral", c[0]).commit();
			// Passing c[0] as the message names the failing case.
			assertEquals(c[0], c[1], shownScore());
		}
	}

}
