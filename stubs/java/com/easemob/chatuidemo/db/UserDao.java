/*
 * Stand-in for the EaseMob demo's contact table: keeps the saved contacts in memory for the process.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.User;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserDao {

	private static final Map<String, User> contacts = new LinkedHashMap<String, User>();

	public UserDao(Context context) {
	}

	public void saveContactList(List<User> users) {
		synchronized (contacts) {
			contacts.clear();
			for (User user : users) {
				contacts.put(user.getUsername(), user);
			}
		}
	}

}
