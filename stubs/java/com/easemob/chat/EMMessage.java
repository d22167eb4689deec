/*
 * Stand-in for the EaseMob SDK: one chat message, with its sender, receiver, kind and body.
 */
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VOICE, LOCATION, VIDEO, FILE
	}

	private Type type;
	private String from;
	private String to;
	private MessageBody body;

	private EMMessage(Type type, String from) {
		this.type = type;
		this.from = from;
	}

	/** A message to send, from the signed-in user. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, EMChatManager.getInstance().getCurrentUser());
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public void setReceipt(String to) {
		this.to = to.toLowerCase();
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

}
