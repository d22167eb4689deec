/*
 * Carries the profile of one child and one parent as nine plain strings with a getter and setter
 * each. Nothing is parsed or checked: every field is null until set and keeps whatever text it is
 * given.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 宝宝及家长的基本信息
 */
public class BabyParentInfoItem implements Serializable {

	/**
	 * Kept fixed at 1, so adding a field does not break reading older serialized items; Java
	 * serialization leaves the new field null in that case.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Baby fields come first, then parent fields; birthdays and sex are kept as raw strings, not
	 * dates or enums.
	 */
	private String babyName;
	private String babySex;
	private String babyBirthday;
	private String babyHead;
	private String parentName;
	private String parentRelation;
	private String parentBirthday;
	private String parentHead;
	private String parentSignature;

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getBabySex() {
		return babySex;
	}

	public void setBabySex(String babySex) {
		this.babySex = babySex;
	}

	public String getBabyBirthday() {
		return babyBirthday;
	}

	public void setBabyBirthday(String babyBirthday) {
		this.babyBirthday = babyBirthday;
	}

	public String getBabyHead() {
		return babyHead;
	}

	public void setBabyHead(String babyHead) {
		this.babyHead = babyHead;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParentRelation() {
		return parentRelation;
	}

	public void setParentRelation(String parentRelation) {
		this.parentRelation = parentRelation;
	}

	public String getParentBirthday() {
		return parentBirthday;
	}

	public void setParentBirthday(String parentBirthday) {
		this.parentBirthday = parentBirthday;
	}

	public String getParentHead() {
		return parentHead;
	}

	public void setParentHead(String parentHead) {
		this.parentHead = parentHead;
	}

	public String getParentSignature() {
		return parentSignature;
	}

	public void setParentSignature(String parentSignature) {
		this.parentSignature = parentSignature;
	}
}
