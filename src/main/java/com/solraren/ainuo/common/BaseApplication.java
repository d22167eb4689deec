/*
 * Application subclass that stores itself and its context in static fields at process start, then
 * initializes the shared hxSDKHelper. The user name, password, contact list and logout are all
 * delegated to that helper. It also keeps a weakly referenced, newest-first list of BaseActivity
 * instances: addActivity and removeActivity maintain it, and closeAllActivitys, reached through
 * doExit, finishes them. The startup flags are static and shared by every caller. The inner
 * connection listener reacts only to an account conflict, by opening MainActivity with a conflict
 * extra.
 */
package com.solraren.ainuo.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.ConnectionListener;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.solraren.ainuo.activityb.MainActivity;
import com.solraren.ainuo.app.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {
	private static Context applicationContext;
	private static BaseApplication instance;
	// login user name
	public final String PREF_USERNAME = "username";

	private static final String PREF_PWD = "pwd";
	private String userName = null;
	private String password = null;

	private Map<String, User> contactList;


	private static String processName;

	/**
	 * Weak references let tracked activities be garbage collected without being removed first.
	 * Collected entries stay in the list until removeActivity clears them.
	 */
	private final List<WeakReference<BaseActivity>> activitys = new ArrayList<WeakReference<BaseActivity>>();
	
	public static String currentUserNick = "";
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	public static Context getContext() {
		return applicationContext;
	}
	
	public static boolean isFirstLaunch = false;
	public static boolean isFirstLogin = false;

	public static boolean isAutoLogin = false;

	@Override
	public void onCreate() {
		// Both statics are set before super.onCreate and hxSDKHelper.onInit, so getInstance and
		// getContext already return this object while the helper initializes.
		instance = this;
		applicationContext = this;
		super.onCreate();

		hxSDKHelper.onInit(applicationContext);
	}
	
    
    public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}
    
    
    public String getUserName() {
        return hxSDKHelper.getHXId();
    }
    
    public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}
	
	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);

	}
	
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		isAutoLogin = autoLogin;
	}
	
	public boolean isFirstLaunch(){
		return isFirstLaunch;
	}
	
	public boolean isFirstLogin(){
		return isFirstLogin;
	}
	
	/**
	 * This writes the static flag through an instance, so every caller of isFirstLaunch sees the
	 * change.
	 */
	public void setIsFirstLaunch(boolean isFirstLaunch){
		this.isFirstLaunch = isFirstLaunch;
	}
	
	public void closeAllActivitys() {
		for (WeakReference<BaseActivity> weakReference : activitys) {
			Activity activity = weakReference.get();
			if (activity != null) {
				// 判断是否已经结束了,避免结束以后强行结束报错
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}

	public void addActivity(BaseActivity activity) {
		// Inserting at index 0 keeps the newest activity first, so closeAllActivitys finishes the
		// most recent one first.
		activitys.add(0, new WeakReference<BaseActivity>(activity));
	}
	
	public void removeActivity(BaseActivity activity) {
		// WeakReference 不重写 equals, 需按引用的对象查找
		Iterator<WeakReference<BaseActivity>> iterator = activitys.iterator();
		while (iterator.hasNext()) {
			// Comparing by identity removes every entry for this activity, including duplicates.
			// Passing null instead purges the entries whose activity was already collected.
			if (iterator.next().get() == activity) {
				iterator.remove();
			}
		}
	}

	public void doExit() {
		closeAllActivitys();
	}

	/**
	 * 退出登录
	 */
	public void logout(final EMCallBack emCallBack) {

		hxSDKHelper.logout(emCallBack);
	}
	
	class MyConnectionListener implements ConnectionListener {

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisConnected(String errorString) {
			if (errorString == null || errorString.indexOf("conflict") == -1) {
				return;// 网络断开等其他原因, 不是帐号冲突
			}
			// 帐号在其他设备登陆, 打开主界面并标记冲突
			Intent intent = new Intent(applicationContext, MainActivity.class);
			// This flag is needed because the activity is started from the application context,
			// not from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("conflict", true);
			startActivity(intent);
		}

		@Override
		public void onConnecting(String progress) {
		}

		@Override
		public void onReConnected() {
		}

		@Override
		public void onReConnecting() {
		}
	}
}
