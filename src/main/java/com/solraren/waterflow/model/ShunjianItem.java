/*
 * Plain data holder with a getter and setter per field; no method checks or converts values. Text
 * fields stay null and width and height stay 0 until set. isHot is kept as a String, so callers
 * compare its text rather than testing a boolean.
 */
package com.solraren.waterflow.model;

/**
 * 精彩瞬间的一张图片：记录ID、缩略图地址、发布日期、是否收藏，以及显示的宽高
 */
public class ShunjianItem {

	private String albid;
	private String isrc;
	private String publishDate;
	private String isHot;
	private int height;
	private int width;

	public String getAlbid() {
		return albid;
	}

	public void setAlbid(String albid) {
		this.albid = albid;
	}

	public String getIsrc() {
		return isrc;
	}

	public void setIsrc(String isrc) {
		this.isrc = isrc;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getIsHot() {
		return isHot;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
