/*
 * Holds one school profile as eight strings, each null until set and stored as given.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 园所信息
 */
public class SchoolItem implements Serializable {

	/**
	 * Kept fixed so items serialized before a field change can still be read.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String schoolName;
	private String contact;
	/**
	 * Contact name and contact phone are separate strings; the phone's format is not checked.
	 */
	private String contactPhone;
	private String address;
	private String description;
	private String photo;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
