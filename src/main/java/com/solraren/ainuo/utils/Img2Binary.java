/*
 * Encodes a bitmap as a JPEG at quality 100 and returns the bytes as Base64 text; the DEFAULT flag
 * inserts line breaks into the output.
 */
package com.solraren.ainuo.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片转为Base64字符串
 */
public class Img2Binary {

	/**
	 * 图片以JPEG压缩后转为Base64，图片为空时返回null
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT);
	}

}
