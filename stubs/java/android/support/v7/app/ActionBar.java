/*
 * Stand-in for appcompat-v7's ActionBar: the members the app calls, handed on to the platform
 * android.app.ActionBar.
 */
package android.support.v7.app;

public class ActionBar {

	public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

	private final android.app.ActionBar platform;

	ActionBar(android.app.ActionBar platform) {
		this.platform = platform;
	}

	public void setDisplayOptions(int options) {
		platform.setDisplayOptions(options);
	}

	public void setCustomView(int resId) {
		platform.setCustomView(resId);
	}

	public android.view.View getCustomView() {
		return platform.getCustomView();
	}

}
