/*
 * Holds the full view of one question as eleven strings, each null until set. They cover the
 * question's title, content and publish time, a tcontent field, the answer and its time, a
 * favorite marker, the asker's name and head image, and a type.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 问答详情
 */
public class WendaInfoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String publishTime;
	/**
	 * Stored apart from content and answer; this class gives tcontent no meaning beyond its
	 * string.
	 */
	private String tcontent;
	private String answerTime;
	private String answer;
	/**
	 * favorite and type are strings; no allowed values are defined for them here.
	 */
	private String favorite;
	private String askerName;
	private String headImg;
	private String type;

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

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setTcontent(String tcontent) {
		this.tcontent = tcontent;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getAskerName() {
		return askerName;
	}

	public void setAskerName(String askerName) {
		this.askerName = askerName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
