/*
 * Holds one weekly activity as ten strings, each null until set and stored as given. They cover
 * its identity and title, when and where it happens, who takes part, its content, when and by whom
 * it was published, and an evaluation and a significance text.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 每周活动
 */
public class WeeklyActivitiesItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	/**
	 * inDate and publishTime are separate strings; neither is parsed or compared here.
	 */
	private String inDate;
	private String address;
	/**
	 * Kept as one string, not a count or a list.
	 */
	private String peoples;
	private String content;
	private String publishTime;
	private String publisher;
	private String evaluation;
	private String significance;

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

	public String getInDate() {
		return inDate;
	}

	public void setInDate(String inDate) {
		this.inDate = inDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPeoples() {
		return peoples;
	}

	public void setPeoples(String peoples) {
		this.peoples = peoples;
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

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public String getSignificance() {
		return significance;
	}

	public void setSignificance(String significance) {
		this.significance = significance;
	}

}
