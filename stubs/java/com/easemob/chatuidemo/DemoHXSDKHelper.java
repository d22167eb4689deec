/*
 * Stand-in for the EaseMob demo's SDK helper: holds the chat user, password and contacts of the
 * process, and answers whether the chat manager has a user signed in.
 */
package com.easemob.chatuidemo;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;

public class DemoHXSDKHelper {

	private static DemoHXSDKHelper instance;

	private Context appContext;
	private String hxId;
	private String password;
	private Map<String, User> contactList;

	public DemoHXSDKHelper() {
		instance = this;
	}

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	public void onInit(Context context) {
		appContext = context;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		hxId = null;
		password = null;
		contactList = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

}
