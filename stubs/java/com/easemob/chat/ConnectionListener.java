/*
 * Stand-in for the EaseMob SDK: listener of the chat connection's state.
 */
package com.easemob.chat;

public interface ConnectionListener {

	void onConnected();

	void onDisConnected(String errorString);

	void onConnecting(String progress);

	void onReConnected();

	void onReConnecting();

}
