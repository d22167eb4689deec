/*
 * Scans src from left to right, copying plain runs and decoding each escape into one char through
 * parseHex. A percent sign not followed by enough hex digits is copied as is.
 */
package com.solraren.ainuo.utils;

/**
 * 还原JavaScript escape()编码的字符串：%XX 和 %uXXXX
 */
public class EscapeUnescape {

	public static String unescape(String src) {
		StringBuilder tmp = new StringBuilder(src.length());
		int pos = 0;
		while (pos < src.length()) {
			int index = src.indexOf("%", pos);
			if (index == -1) {
				tmp.append(src.substring(pos));
				break;
			}
			tmp.append(src, pos, index);
			// After %u, four hex digits are read, otherwise two: %41 and %u0041 both give char 65.
			int len = src.startsWith("u", index + 1) ? 4 : 2;
			int start = len == 4 ? index + 2 : index + 1;
			// Too few characters left counts as invalid, as with a trailing %4.
			int code = start + len <= src.length() ? parseHex(src.substring(start, start + len)) : -1;
			if (code == -1) {
				// 不是合法的编码，原样保留
				tmp.append('%');
				pos = index + 1;
			} else {
				tmp.append((char) code);
				pos = start + len;
			}
		}
		return tmp.toString();
	}

	/**
	 * Returns -1 at the first non-hex character, which unescape treats as no escape.
	 */
	private static int parseHex(String hex) {
		int code = 0;
		for (int i = 0; i < hex.length(); i++) {
			int digit = Character.digit(hex.charAt(i), 16);
			if (digit == -1) {
				return -1;
			}
			code = code * 16 + digit;
		}
		return code;
	}

}
