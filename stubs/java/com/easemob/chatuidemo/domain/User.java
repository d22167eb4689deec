/*
 * Stand-in for the EaseMob demo's contact: a chat user name.
 */
package com.easemob.chatuidemo.domain;

public class User {

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
