/*
 * Signs in, opens the personal test page through the loading screen's button, and then taps each
 * personal entry in turn. Each entry is found in the page's list by its label. The test builds the
 * screen that the tap started and checks that screen's title.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;

import com.solraren.ainuo.app.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalTestPageTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void eachPersonalEntryOpensItsScreen() throws Exception {
		signIn("zhangsan", "123456");
		// A screen that the manifest does not declare cannot be started on a device.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The test page is reached by clicking the loading screen's button and building its
		// started intent, so the path the app uses is the one under test.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		loading.findViewById(R.id.btn_loading_testpage).performClick();
		TestPageActivity page = Robolectric.buildActivity(TestPageActivity.class,
				shadowOf(loading).getNextStartedActivity()).setup().get();

		// Each pair is a list label and the title that the screen it opens must show.
		String[][] entries = { { "修改信息", "修改信息" }, { "个人信息", "个人信息" }, { "修改密码", "修改密码" },
				{ "我的积分", "我的积分" }, { "意见反馈", "意见反馈" }, { "帮助", "帮助" }, { "关于", "关于" } };
		ListAdapter list = page.getListView().getAdapter();
		for (String[] entry : entries) {
			int position = 0;
			// The label is searched for linearly. If it is absent, position ends equal to
			// getCount() and the next assertion fails with the label as its message.
			while (position < list.getCount() && !entry[0].equals(list.getItem(position))) {
				position++;
			}
			assertTrue(entry[0], position < list.getCount());
			// The view is null, and position serves as both position and row id.
			page.getListView().performItemClick(null, position, position);
			Intent intent = shadowOf(page).getNextStartedActivity();
			// The screen class comes from the intent's component name, and asSubclass throws if
			// that screen does not extend BaseActivity.
			BaseActivity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(BaseActivity.class), intent).setup().get();
			assertEquals(entry[1], screen.tv_title.getText().toString());
		}
	}

}
