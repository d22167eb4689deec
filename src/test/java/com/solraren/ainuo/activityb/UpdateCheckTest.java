/*
 * Tests the update check that sign-in runs, and the same check run by hand from the main screen.
 * When the stub server publishes a newer version, the main screen gets the update flag and shows a
 * dialog that opens the download address. When the version is the same, no dialog appears and the
 * check ends with a toast.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static com.solraren.ainuo.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.solraren.ainuo.asynctask.CheckUpdateTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void signingInWithANewerVersionPublishedShowsTheUpdateDialog() throws Exception {
		// The published version is raised before sign-in, so the check made while signing in sees
		// a newer one.
		StubServer.data.getJSONObject("version").put("versionCode", 2).put("publicVersion", "1.1")
				.put("info", "新增教师风采");
		Intent main = signIn("zhangsan", "123456");
		// The flag is read under the key "mastUpdate", spelled as the app spells it.
		assertTrue(main.getBooleanExtra("mastUpdate", false));

		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// A progress dialog may show first, so the wait lasts until the latest alert dialog is no
		// longer one.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本：1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("新增教师风采", shadowOf(dialog).getMessage().toString());

		// The positive button must start a view intent on the published download address.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent download = waitForStarted(home);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://cloud.parent-service.example/apk/ainuo-parent.apk", download.getDataString());
	}

	@Test
	public void theSameVersionAsPublishedHasNoUpdate() throws Exception {
		Intent main = signIn("lisi", "654321");
		assertFalse(main.getBooleanExtra("mastUpdate", true));
		// The latest dialog here is the one from sign-in. If it is still the latest after the main
		// screen is set up, the main screen showed no dialog of its own.
		Dialog loginProgress = ShadowDialog.getLatestDialog();
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertSame(loginProgress, ShadowDialog.getLatestDialog());

		// A check started by hand must end in the no-update toast, and the latest alert dialog
		// must not be showing.
		new CheckUpdateTask(home).execute(1);
		waitFor(() -> "暂无更新版本！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

}
