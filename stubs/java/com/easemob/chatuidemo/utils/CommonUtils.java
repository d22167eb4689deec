/*
 * Stand-in for the EaseMob demo's CommonUtils: a one-line digest of a message (a text message's text).
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {

	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case LOCATION:
			return "[位置]";
		case VIDEO:
			return "[视频]";
		case FILE:
			return "[文件]";
		default:
			return ((TextMessageBody) message.getBody()).getMessage();
		}
	}

}
