/*
 * Stand-in for the EaseMob SDK's contact manager: every other account in the in-memory cloud is a
 * contact of the signed-in user.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getContactUserNames() throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			if (chat.getCurrentUser() == null) {
				throw new EaseMobException("not logged in");
			}
			List<String> names = new ArrayList<String>(chat.accounts.keySet());
			names.remove(chat.getCurrentUser());
			return names;
		}
	}

}
