/*
 * Reads and writes the logged-in user's profile in the MAP_SHARE_LOGIN_TAG preference file, taken
 * from the Context passed to the constructor, and reports the app's version code. Every write
 * opens its own editor and commits it at once, one key per commit.
 */
package com.solraren.ainuo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class CommonActivityUtil extends Activity {
	private Context context;
	private String TAG = "DEBUG_TAG_INFO";
	private Logger logger;
	private SharedPreferences sharedPreferences;
	
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";

	public CommonActivityUtil(Context context) {
		this.context = context;
		// All accessors use this preference object from the given context, not the Activity this
		// class extends.
		sharedPreferences = context.getSharedPreferences("MAP_SHARE_LOGIN_TAG",
				Context.MODE_APPEND);
		logger = new Logger(TAG);
	}

	public String getUserid() {
		return sharedPreferences.getString("userid", "");
	}

	public String getUserName() {
		return sharedPreferences.getString(SHARE_LOGIN_USERNAME, "");
	}

	public int getVersionCode() {
		int versionCode = 0;
		try {
			// The version code stays 0 when the package cannot be found.
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	//保存用户信息
	public void saveSharePreferencesUserInfo(String userid, String personId,
			String username, String password, String parentname,
			String babyID, String Relation, String headImg, String birthday,
			String signature, String schoolName, String classid,String integral) {
		// Username and password go under the SHARE_LOGIN_* keys that getUserName reads. The rest
		// use literal key names, with parentname stored as ParentName. Each line commits on its
		// own, so the keys are not written as one unit.
		sharedPreferences.edit().putString("userid", userid).commit();
		sharedPreferences.edit().putString("personId", personId).commit();
		sharedPreferences.edit().putString(SHARE_LOGIN_USERNAME, username).commit();
		sharedPreferences.edit().putString(SHARE_LOGIN_PASSWORD, password).commit();
		sharedPreferences.edit().putString("babyID", babyID).commit();
		sharedPreferences.edit().putString("Relation", Relation).commit();
		sharedPreferences.edit().putString("ParentName", parentname).commit();
		sharedPreferences.edit().putString("birthday", birthday).commit();
		sharedPreferences.edit().putString("headImg", headImg).commit();
		sharedPreferences.edit().putString("signature", signature).commit();
		sharedPreferences.edit().putString("schoolName", schoolName).commit();
		sharedPreferences.edit().putString("classid", classid).commit();
		sharedPreferences.edit().putString("integral", integral).commit();
	}
	
	 
	
	public void saveSharePreferenceIsLogout(String islogout) {
		sharedPreferences.edit().putString("isLogout", islogout).commit();
	}

	/**
	 * This is a partial update. headImg, birthday and sex are written only when non-empty, so an
	 * empty string keeps the stored value. signature is always overwritten, even with an empty
	 * string. A null headImg, birthday or sex throws NullPointerException from equals.
	 */
	public void saveSharePreferencesUserInfo(String sex, String birthday,
			String headImg, String signature) {
		if (!headImg.equals("")) {
			sharedPreferences.edit().putString("headImg", headImg).commit();
		}
		if (!birthday.equals("")) {
			sharedPreferences.edit().putString("birthday", birthday).commit();
		}
		if (!sex.equals("")) {
			sharedPreferences.edit().putString("Sex", sex).commit();
		}
		sharedPreferences.edit().putString("signature", signature).commit();
	}

}
