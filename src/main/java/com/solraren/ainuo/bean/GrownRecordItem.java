/*
 * Holds one growth record as seven strings, each null until set: an id, two time fields, the text,
 * a photo string, a voice string and a type.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 成长记录条目
 */
public class GrownRecordItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * time and detailTime are set independently; neither is derived from the other here.
	 */
	private String time;
	private String textword;
	private String photo;
	private String voice;
	/**
	 * Kept as a string; this class does not restrict which values it may hold.
	 */
	private String type;
	private String detailTime;

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTextword() {
		return textword;
	}

	public void setTextword(String textword) {
		this.textword = textword;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDetailTime() {
		return detailTime;
	}

	public void setDetailTime(String detailTime) {
		this.detailTime = detailTime;
	}

}
