/*
 * Holds one dish as a name, a photo string and a description, each null until set and stored as
 * given.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 食谱中的一道菜
 */
public class FoodListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String photo;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
