/*
 * Stand-in for appcompat-v7's ActionBarActivity (appcompat-v7 is not served by a registry here).
 * A support-v4 FragmentActivity whose support action bar hands on to the platform action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	private ActionBar supportActionBar;

	public ActionBar getSupportActionBar() {
		if (supportActionBar == null && getActionBar() != null) {
			supportActionBar = new ActionBar(getActionBar());
		}
		return supportActionBar;
	}

}
