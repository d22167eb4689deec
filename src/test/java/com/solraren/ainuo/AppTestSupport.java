package com.solraren.ainuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solraren.ainuo.activityb.LoginActivity;
import com.solraren.ainuo.activityb.R;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/** Waits for the app's worker threads and AsyncTasks while running the main looper; reads what a URL serves. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs whatever worker threads have posted to the main thread, such as handler
			// messages and AsyncTask results, so the condition can see them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition met on the last pass
			// still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			// The sleep gives the app's worker threads time to progress between checks.
			Thread.sleep(20);
		}
	}

	/** Waits until the activity starts another one, and returns that intent. */
	public static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is kept in the array; a
		// lambda cannot assign a local variable.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Types the account into the login screen and taps the login button. */
	public static void typeAndSignIn(LoginActivity login, String username, String password) {
		((EditText) login.findViewById(R.id.et_login_username)).setText(username);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Signs in on the login screen as a parent does; returns the intent that opens the main screen. */
	public static Intent signIn(String username, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeAndSignIn(login, username, password);
		return waitForStarted(login);
	}

	/** The bytes that the URL serves. */
	public static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

}
