/*
 * Holds one class notice in six strings, each null until set: id, title, date, a read marker,
 * content and url.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 班级通知
 */
public class TongzhiItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	/**
	 * Kept as given, with no parsing.
	 */
	private String date;
	/**
	 * Holds the read state as text; no read or unread values are defined here.
	 */
	private String readed;
	private String content;
	private String url;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getReaded() {
		return readed;
	}

	public void setReaded(String readed) {
		this.readed = readed;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
