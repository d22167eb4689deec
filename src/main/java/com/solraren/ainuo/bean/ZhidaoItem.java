/*
 * Holds one list entry as an id, a title, a publish date and an up count, all strings that are
 * null until set.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 教学知道列表条目
 */
public class ZhidaoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String publishDate;
	/**
	 * upCount is text, so it must be parsed before any arithmetic.
	 */
	private String upCount;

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

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getUpCount() {
		return upCount;
	}

	public void setUpCount(String upCount) {
		this.upCount = upCount;
	}

}
