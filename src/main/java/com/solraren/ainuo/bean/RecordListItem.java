/*
 * Holds one record as five strings, each null until set: id, content, voice, creation time and a
 * favorite marker.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 家园共育记录
 */
public class RecordListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private String voice;
	private String createTime;
	/**
	 * This is a string, not a boolean; the class defines no values for it.
	 */
	private String isFavorite;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

}
