/*
 * Holds one question-and-answer entry as eight strings, each with a getter and setter and null
 * until set. They cover the question's id, title and content, its answer, a head image string, a
 * favorite marker, and the requester and responder.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 问答列表条目
 */
public class QuestionListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String answer;
	private String headImg;
	/**
	 * favorite is text, not a boolean; no values are defined for it here.
	 */
	private String favorite;
	/**
	 * requester and responder are independent strings; nothing links them to the answer field.
	 */
	private String requester;
	private String responder;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getRequester() {
		return requester;
	}

	public void setRequester(String requester) {
		this.requester = requester;
	}

	public String getResponder() {
		return responder;
	}

	public void setResponder(String responder) {
		this.responder = responder;
	}

}
