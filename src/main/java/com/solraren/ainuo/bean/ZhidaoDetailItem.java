/*
 * Holds one teaching article's detail as nine strings, each null until set: course type, title,
 * content, photo, summary, author, creation time, a praise count and a praised marker.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 教学知道详情
 */
public class ZhidaoDetailItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String courseType;
	private String title;
	private String content;
	private String photo;
	private String summary;
	private String creater;
	private String createTime;
	/**
	 * The count is a string, so any arithmetic on it needs parsing first, and a null or
	 * non-numeric value has to be handled there.
	 */
	private String raiseCount;
	/**
	 * isPraised is text, not a boolean.
	 */
	private String isPraised;

	public void setCourseType(String courseType) {
		this.courseType = courseType;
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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRaiseCount() {
		return raiseCount;
	}

	public void setRaiseCount(String raiseCount) {
		this.raiseCount = raiseCount;
	}

	public String getIsPraised() {
		return isPraised;
	}

	public void setIsPraised(String isPraised) {
		this.isPraised = isPraised;
	}

}
