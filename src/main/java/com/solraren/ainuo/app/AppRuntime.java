/*
 * Keeps one lazily created shared instance whose login flag starts false and, once set through
 * setLogined, never goes back to false.
 */
package com.solraren.ainuo.app;

public class AppRuntime {

	private static AppRuntime appRuntime = null;

	private boolean isLogin = false;

	public static AppRuntime getInstance() {
		if (appRuntime == null) {
			appRuntime = new AppRuntime();
		}
		return appRuntime;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogined() {
		this.isLogin = true;
	}

}
