/*
 * Holds one arrival as a time string and a week string, both null until set and stored without
 * parsing.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * 宝宝到园记录
 */
public class BabyArrivalItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String time;
	private String week;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

}
