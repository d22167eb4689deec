/*
 * Tests sign-in, starting either from the loading screen's login button or from saved credentials.
 * A good sign-in starts MainActivity and stores the user's fields in the "MAP_SHARE_LOGIN_TAG"
 * preferences. Bad input shows error toasts and starts nothing. Saved credentials sign in by
 * themselves when "LOG_OUT_SP" says the user has not logged out. A separate test checks that the
 * chat registration task reports every failed attempt to its handler.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.typeAndSignIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static com.solraren.ainuo.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.solraren.ainuo.asynctask.RegisterAndLoginChatServiceTask;
import com.solraren.ainuo.utils.CommonActivityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Taps the loading screen's login button and checks that the recorded intent targets
	 * LoginActivity. It then builds that activity from the intent, because nothing starts it
	 * automatically.
	 */
	private LoginActivity openLoginFromStart() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		loading.findViewById(R.id.btn_loading_login).performClick();
		Intent intent = shadowOf(loading).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	@Test
	public void signingInOpensMainScreenAndSavesTheUser() throws Exception {
		LoginActivity login = openLoginFromStart();
		typeAndSignIn(login, "zhangsan", "123456");

		Intent main = waitForStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The default is true, so a missing extra fails the check just as a true value would.
		assertFalse(main.getBooleanExtra("mastUpdate", true));
		SharedPreferences prefs = login.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		assertEquals("1001", prefs.getString("userid", ""));
		assertEquals("P1001", prefs.getString("personId", ""));
		assertEquals("快乐每一天", prefs.getString("signature", ""));
		assertEquals("C1", prefs.getString("classid", ""));
		// The user name is read back through CommonActivityUtil rather than from the preferences
		// directly.
		assertEquals("zhangsan", new CommonActivityUtil(login).getUserName());

		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals("动态", ((TextView) home.findViewById(R.id.topTextView)).getText().toString());
	}

	@Test
	public void signInErrorsAreShown() throws Exception {
		LoginActivity login = openLoginFromStart();
		typeAndSignIn(login, "zhangsan", "wrong");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

		typeAndSignIn(login, "nobody", "123456");
		waitFor(() -> "账户不存在".equals(ShadowToast.getTextOfLatestToast()));

		// An empty user name gets its own toast. After all three failures no activity has been
		// started.
		typeAndSignIn(login, "", "123456");
		waitFor(() -> "请输入用户名或密码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedAccountSignsInByItself() throws Exception {
		// The preferences are seeded with commit(), which writes synchronously, so the values are
		// in place before LoginActivity reads them during setup.
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit()
				.putString("MAP_LOGIN_USERNAME", "lisi").putString("MAP_LOGIN_PASSWORD", "654321").commit();
		context.getSharedPreferences("LOG_OUT_SP", Context.MODE_PRIVATE).edit().putString("islogout", "false").commit();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		Intent main = waitForStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The id 1002 differs from zhangsan's 1001, which shows the stored lisi credentials were
		// the ones used.
		assertEquals("1002", context.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE)
				.getString("userid", ""));
	}

	@Test
	public void aChatRegistrationThatKeepsFailingIsReportedEachTime() throws Exception {
		EMChatManager.getInstance().logout();
		final List<Integer> seen = new ArrayList<Integer>();
		// Records each message's what value in arrival order on the main looper.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				seen.add(msg.what);
			}
		};
		// the chat service refuses an empty password: five registrations fail, then the login
		new RegisterAndLoginChatServiceTask(RuntimeEnvironment.getApplication(), handler)
				.execute("p9" + System.nanoTime(), "");
		// The user name includes System.nanoTime, so it differs on every run. The six expected
		// messages match the five registrations and the login noted above, and each must be
		// TASK_REGISTER_FAILE.
		waitFor(() -> seen.size() == 6);
		assertEquals(Collections.nCopies(6, LoginActivity.TASK_REGISTER_FAILE), seen);
	}

}
