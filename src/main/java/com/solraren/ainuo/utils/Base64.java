/*
 * Encodes bytes as one Base64 string; NO_WRAP stops Android from inserting line breaks.
 */
package com.solraren.ainuo.utils;

/**
 * Base64编码，结果为字符串
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

}
