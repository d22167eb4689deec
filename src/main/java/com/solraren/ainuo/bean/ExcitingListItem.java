/*
 * Holds one activity entry as six strings, each null until set. createtime, picture and targetUrl
 * are kept as given, with no date or URL parsing.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 精彩活动条目
 */
public class ExcitingListItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps older serialized items readable after fields change; missing
	 * fields come back null.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String createtime;
	private String summary;
	private String picture;
	private String targetUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

}
