/*
 * Stand-in for the EaseMob SDK's chat manager and its cloud: an in-memory account store for the
 * process. Accounts are created once (a taken name fails with "conflict"), login checks the
 * password.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	/** account name -> password, as the cloud keeps them */
	final Map<String, String> accounts = new LinkedHashMap<String, String>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (username == null || username.equals("") || password == null || password.equals("")) {
			throw new EaseMobException("illegal argument: empty user name or password");
		}
		if (accounts.containsKey(username)) {
			throw new EaseMobException("conflict: user " + username + " already exists");
		}
		accounts.put(username, password);
	}

	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			if (!password.equals(accounts.get(username))) {
				currentUser = null;
				callback.onError(-1005, "invalid user or password");
				return;
			}
			currentUser = username;
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

}
