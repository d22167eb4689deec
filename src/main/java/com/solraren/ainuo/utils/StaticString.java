/*
 * Holds a shared static prompt shown when a password is judged too simple.
 */
package com.solraren.ainuo.utils;

/**
 * 公用的提示文字
 */
public class StaticString {

	public static String PwdNotSafe = "密码过于简单，请同时使用字母和数字。。。";

}
