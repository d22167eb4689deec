/*
 * Holds one of the user's questions as an id, a title and an answered marker, all strings that are
 * null until set.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 我的提问条目
 */
public class MyWendaItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	/**
	 * The answered state is text, not a boolean.
	 */
	private String answered;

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

	public String getAnswered() {
		return answered;
	}

	public void setAnswered(String answered) {
		this.answered = answered;
	}

}
