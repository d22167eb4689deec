/*
 * Tests the change-password screen against the stub server. It covers a successful change followed
 * by signing in again, the local and server-side refusals, and a password ending in punctuation.
 * openSignedIn fills the shared screen field, and submit types into that screen, so each test must
 * call openSignedIn first.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.typeAndSignIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static com.solraren.ainuo.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.solraren.ainuo.utils.StaticString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetPwdActivityTest {

	/**
	 * Set by openSignedIn and used by submit; it is null until openSignedIn runs.
	 */
	private SetPwdActivity screen;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	private void openSignedIn() throws Exception {
		signIn("zhangsan", "123456");
		screen = Robolectric.buildActivity(SetPwdActivity.class).setup().get();
	}

	/** Types the three fields, leaving the new password's field as a user does, and submits. */
	private void submit(String oldPwd, String newPwd, String conformPwd) {
		((EditText) screen.findViewById(R.id.et_setpwd_pwdold)).setText(oldPwd);
		EditText etNew = (EditText) screen.findViewById(R.id.et_setpwd_pwdnew);
		// Moving focus onto the new field and then onto the confirm field means the new field
		// loses focus as it would for a user. Any check tied to that runs before submitting.
		etNew.requestFocus();
		etNew.setText(newPwd);
		EditText etConform = (EditText) screen.findViewById(R.id.et_setpwd_pwdconform);
		etConform.requestFocus();
		etConform.setText(conformPwd);
		// The top-right image is the submit button.
		screen.iv_top_right.performClick();
	}

	@Test
	public void changedPasswordSignsInAndTheOldOneIsRefused() throws Exception {
		openSignedIn();
		submit("123456", "abc1234", "abc1234");

		Intent next = waitForStarted(screen);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// The old password must now be refused, and the new one must lead to the main screen.
		typeAndSignIn(login, "zhangsan", "123456");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		typeAndSignIn(login, "zhangsan", "abc1234");
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
		// The passwords went in the forms, never in an address that the server logs.
		for (String request : StubServer.log) {
			// The pattern matches these names only as query parameters (after ? or &) in a logged
			// request line.
			assertFalse(request, request.matches(".*[?&](password|oldpass|newpass)=.*"));
		}
	}

	@Test
	public void passwordRulesRefuseBeforeAndOnTheServer() throws Exception {
		openSignedIn();
		// Each row is old, new, confirm and the expected toast. The rows cover: empty old
		// password, wrong old password against the cached one, 5 characters, 17 characters,
		// letters only, and a confirmation that differs. The assertion message is the new
		// password, so a failing row names itself.
		String[][] refused = { { "", "abc1234", "abc1234", "请输入原始密码。。。" },
				{ "654321", "abc1234", "abc1234", "原始密码不正确，请重新输入。。。" },
				{ "123456", "abc12", "abc12", "密码不能少于6位 。。。" },
				{ "123456", "abc1234567890defg", "abc1234567890defg", "密码不能大于16位。。。" },
				{ "123456", "abcdefgh", "abcdefgh", StaticString.PwdNotSafe },
				{ "123456", "abc1234", "abc1235", "输入的两次密码不相同" } };
		for (String[] r : refused) {
			submit(r[0], r[1], r[2]);
			assertEquals(r[1], r[3], ShadowToast.getTextOfLatestToast());
		}

		// the service checks the old password too: a stored one that is no longer valid fails
		screen.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit()
				.putString("MAP_LOGIN_PASSWORD", "000000").commit();
		// With the cached password overwritten, the screen's own check passes. Only the server can
		// refuse, and it must leave the stored password unchanged and start no screen.
		submit("000000", "abc1234", "abc1234");
		waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("123456", StubServer.data.getJSONArray("parents").getJSONObject(0).getString("password"));
	}

	@Test
	public void passwordEndingInPunctuationIsSafe() throws Exception {
		openSignedIn();
		// The new password "abc123!" ends in punctuation and must be accepted and stored as typed.
		submit("123456", "abc123!", "abc123!");
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("abc123!", StubServer.data.getJSONArray("parents").getJSONObject(0).getString("password"));
	}

}
