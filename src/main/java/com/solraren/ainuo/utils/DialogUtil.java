/*
 * Shows and dismisses one indeterminate, cancelable progress dialog and shows short toasts. It
 * also detects the first launch of a newer version by comparing the package version code with one
 * saved in the default preferences.
 */
package com.solraren.ainuo.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class DialogUtil extends Activity {

	private String VERSION_KEY = "version_key";
	private ProgressDialog mProgressDialog;

	public DialogUtil() {

	}

	/**
	 * @Title: showDialog
	 * @Description:显示加载对话框
	 * @param context
	 * @param TipMessage
	 */
	public ProgressDialog showDialog(Context context, String TipMessage) {
		// Only the latest dialog is kept, so closeDialog can dismiss only the one from the most
		// recent call.
		mProgressDialog = ProgressDialog.show(context,
				TipMessage, "", true, true);
		return mProgressDialog;
	}

	/**
	 * @Title: closeDialog
	 * @Description:关闭showDialog显示的加载对话框
	 * @param context
	 * @param TipMessage
	 */
	public ProgressDialog closeDialog(Context context, String TipMessage) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		return mProgressDialog;
	}

	/**
	 * @Title: toast
	 * @Description:显示提示信息
	 * @param context
	 * @param TipMessage
	 */
	public void toast(Context context, String TipMessage) {
		Toast.makeText(context, TipMessage, Toast.LENGTH_SHORT).show();
	}

	public boolean checkIsFisrtOpen() {
		boolean isFisrt = false;
		PackageInfo info;
		try {
			// This uses this object's own Context, so it needs an instance that the framework has
			// attached as an Activity.
			info = getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			int currentVersion = info.versionCode;
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			int lastVersion = prefs.getInt(VERSION_KEY, 0);
			// Example: with 3 saved and version 4 installed, this returns true and saves 4, so the
			// next call returns false. A lower installed version also returns false.
			if (currentVersion > lastVersion) {
				isFisrt = true;
				prefs.edit().putInt(VERSION_KEY, currentVersion).commit();

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isFisrt;
	}
}
