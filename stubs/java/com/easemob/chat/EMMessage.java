/*
 * Stand-in for the EaseMob SDK: one chat message, with its sender and kind.
 */
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VOICE, LOCATION, VIDEO, FILE
	}

	private Type type;
	private String from;

	public EMMessage(Type type, String from) {
		this.type = type;
		this.from = from;
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

}
