/*
 * Holds one contact as seven strings, each null until set and stored without parsing. The class is
 * Serializable, so a whole contact can be written with Java serialization.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 联系人
 */
public class ContactItem implements Serializable {

	/**
	 * Kept fixed so streams written before a field was added still read, with the new field left
	 * null.
	 */
	private static final long serialVersionUID = 1L;

	private String personId;
	private String personName;
	private String groupName;
	private String personPhoto;
	private String personSignature;
	private String personMobile;
	/**
	 * Stored separately from personId; nothing here derives one from the other.
	 */
	private String personIdWithoutLine;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getPersonPhoto() {
		return personPhoto;
	}

	public void setPersonPhoto(String personPhoto) {
		this.personPhoto = personPhoto;
	}

	public String getPersonSignature() {
		return personSignature;
	}

	public void setPersonSignature(String personSignature) {
		this.personSignature = personSignature;
	}

	public String getPersonMobile() {
		return personMobile;
	}

	public void setPersonMobile(String personMobile) {
		this.personMobile = personMobile;
	}

	public String getPersonIdWithoutLine() {
		return personIdWithoutLine;
	}

}
