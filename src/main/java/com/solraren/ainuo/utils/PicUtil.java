/*
 * Photo helpers: name a photo by the current time, build a camera intent, compute a decode sample
 * size, and recompress images. compressPhotoByUrl chains these steps. A bounds-only decode reads
 * the size, calculateInSampleSize picks a downscale factor for 480x800, a second decode loads the
 * reduced bitmap, and that bitmap is written as JPEG at quality 80.
 */
package com.solraren.ainuo.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照、图片压缩工具
 */
public class PicUtil {

	/**
	 * 用当前时间生成照片文件名
	 */
	public static String getPhotoFileName() {
		// The quoted IMG is literal text; the default locale and time zone apply, and two calls
		// within the same second give the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(new Date()) + ".jpg";
	}

	/**
	 * 拍照的Intent，照片保存到指定文件
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 计算缩放比例，使缩小后的宽高不小于目标宽高
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Stays 1 unless the image is larger than the target in at least one dimension.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Takes the smaller ratio so both sides stay near or above the target; for 1920x2560
			// against 480x800, widthRatio is 4 and heightRatio is round(3.2) = 3, so the result is
			// 3.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 按质量压缩图片(0-100)
	 */
	public static Bitmap compressImage(Bitmap image, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes to JPEG and decodes back, giving a new bitmap of the same size that carries the
		// quality loss.
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * 把图片缩小(480x800以内)压缩后保存为dir+fileName
	 */
	public static void compressPhotoByUrl(String srcPath, String dir, String fileName) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in, and no pixels
		// are loaded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		// The real decode; it returns null for a missing or unreadable file.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			throw new IOException("图片无法读取：" + srcPath);
		}
		new File(dir).mkdirs();
		// dir and fileName are joined with no separator, so dir must end with one.
		FileOutputStream fos = new FileOutputStream(dir + fileName);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} finally {
			// Closed in finally so the file handle is released even if compress throws.
			fos.close();
		}
		bitmap.recycle();
	}

}
