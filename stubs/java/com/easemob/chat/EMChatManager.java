/*
 * Stand-in for the EaseMob SDK's chat manager and its cloud: an in-memory account store and chat
 * for the process. User names are case-insensitive (kept lower-cased, as the cloud does).
 * Accounts are created once (a taken name fails with "conflict"), login checks the password, and
 * the text messages between two users are kept in one conversation per pair.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	/** account name -> password, as the cloud keeps them */
	final Map<String, String> accounts = new LinkedHashMap<String, String>();
	/** "name1/name2" (in name order) -> the conversation of that pair */
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (username == null || username.equals("") || password == null || password.equals("")) {
			throw new EaseMobException("illegal argument: empty user name or password");
		}
		username = username.toLowerCase();
		if (accounts.containsKey(username)) {
			throw new EaseMobException("conflict: user " + username + " already exists");
		}
		accounts.put(username, password);
	}

	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			username = username.toLowerCase();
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

	/** The signed-in user's conversation with this user. */
	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username.toLowerCase());
	}

	/** Delivers the message to its receiver: it joins the pair's conversation. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		synchronized (this) {
			if (currentUser == null || !currentUser.equals(message.getFrom())) {
				callback.onError(-1002, "not logged in");
				return;
			}
			conversation(message.getFrom(), message.getTo()).addMessage(message);
		}
		callback.onSuccess();
	}

	private EMConversation conversation(String user1, String user2) {
		String key = String.valueOf(user1).compareTo(user2) < 0 ? user1 + "/" + user2 : user2 + "/" + user1;
		EMConversation conversation = conversations.get(key);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(key, conversation);
		}
		return conversation;
	}

}
