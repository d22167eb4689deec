/*
 * Checks that BaseApplication's connection listener opens MainActivity, with the boolean extra
 * "conflict" set to true, only when the disconnect reason is "conflict". A network-loss reason
 * starts nothing.
 */
package com.solraren.ainuo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solraren.ainuo.activityb.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

	@Test
	public void onlyAnAccountConflictOpensTheMainScreenFlagged() {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// MyConnectionListener is an inner class, so it is created on the application instance.
		BaseApplication.MyConnectionListener listener = app.new MyConnectionListener();
		listener.onDisConnected("EMNetworkUnconnectedException: network lost");
		// A null result means that no activity was started.
		assertNull(shadowOf(app).getNextStartedActivity());

		listener.onDisConnected("conflict");
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("conflict", false));
	}

}
