/*
 * Sends debug messages to Log.d under a tag fixed when the Logger is constructed.
 */
package com.solraren.ainuo.utils;

import android.util.Log;

/**
 * 带固定标签的调试日志
 */
public class Logger {

	private String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}

}
