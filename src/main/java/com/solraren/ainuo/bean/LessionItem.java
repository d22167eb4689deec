/*
 * Holds one lesson as five strings, each null until set and stored as given.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 每日课程的一节课
 */
public class LessionItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lessionId;
	private String lessionName;
	/**
	 * Begin and end times are plain strings set separately; nothing checks that either is a valid
	 * time or that the end follows the start.
	 */
	private String lessionBeginTime;
	private String lessionEndTime;
	private String courseTeacher;

	public void setLessionId(String lessionId) {
		this.lessionId = lessionId;
	}

	public String getLessionName() {
		return lessionName;
	}

	public void setLessionName(String lessionName) {
		this.lessionName = lessionName;
	}

	public String getLessionBeginTime() {
		return lessionBeginTime;
	}

	public void setLessionBeginTime(String lessionBeginTime) {
		this.lessionBeginTime = lessionBeginTime;
	}

	public String getLessionEndTime() {
		return lessionEndTime;
	}

	public void setLessionEndTime(String lessionEndTime) {
		this.lessionEndTime = lessionEndTime;
	}

	public void setCourseTeacher(String courseTeacher) {
		this.courseTeacher = courseTeacher;
	}

}
