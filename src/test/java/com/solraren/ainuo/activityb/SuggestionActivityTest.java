/*
 * Tests the feedback screen: its live character counter, the local refusal of feedback of ten
 * characters or fewer, and a submission. The submission must reach the stub server with the user's
 * id and its quotes converted.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void feedbackOfMoreThanTenCharactersIsKept() throws Exception {
		signIn("zhangsan", "123456");
		SuggestionActivity screen = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		EditText text = (EditText) screen.findViewById(R.id.et_suggestion);
		// This is a reference to the server's live array, so its length reflects what the server
		// stores after the submit.
		JSONArray kept = StubServer.data.getJSONObject("personal").getJSONArray("suggestions");

		// Exactly ten characters: the counter shows (10/200), but saving is refused, so more than
		// ten are needed.
		text.setText("一二三四五六七八九十");
		assertEquals("(10/200)", ((TextView) screen.findViewById(R.id.tv_suggestion_count)).getText().toString());
		screen.rl_forward.performClick();
		assertEquals("意见不能少于十个字。", ShadowToast.getTextOfLatestToast());

		text.setText("希望增加\"每周活动\"的照片");
		screen.rl_forward.performClick();
		waitFor(() -> "提交成功，感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, kept.length());
		assertEquals("1001", kept.getJSONObject(0).getString("userid"));
		// Both straight double quotes must arrive as the same curly opening quote.
		assertEquals("希望增加“每周活动“的照片", kept.getJSONObject(0).getString("content"));
	}

}
