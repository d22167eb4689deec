/*
 * Holds one teacher entry as an id, a head image string, a name and a url, each with a getter and
 * setter and null until set.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 教师风采条目
 */
public class TeacherListItem implements Serializable {

	/**
	 * Kept fixed so items serialized before a field change can still be read.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String headImg;
	private String name;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
