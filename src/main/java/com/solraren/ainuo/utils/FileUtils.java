/*
 * Caches bitmaps as files in an "images" folder under the app's cache directory, using the last
 * path segment of a URL as the file name. The folder path is fixed at construction. The save,
 * existence and size methods all build their paths from it, so a name from getFileName can be
 * saved and then looked up later.
 */
package com.solraren.ainuo.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片文件缓存工具：图片按url中的文件名保存在应用的缓存目录下
 */
public class FileUtils {

	/**
	 * Holds only the path; savaBitmap creates the folder when it first saves.
	 */
	private String storageDirectory;

	public FileUtils(Context context) {
		storageDirectory = context.getCacheDir().getPath() + File.separator + "images";
	}

	/**
	 * url最后一个"/"之后的部分作为文件名
	 */
	public static String getFileName(String url) {
		// With no "/" in the url, lastIndexOf gives -1, so the whole string comes back; "a/b.jpg"
		// gives "b.jpg".
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public String getStorageDirectory() {
		return storageDirectory;
	}

	/**
	 * 保存图片到缓存目录，图片为空时不保存
	 */
	public void savaBitmap(String fileName, Bitmap bitmap) {
		// An empty name is skipped because new File(dir, "") would name the directory itself.
		if (bitmap == null || fileName.length() == 0) {
			return;
		}
		File dir = new File(storageDirectory);
		// mkdirs returns false when the folder already exists; the result is ignored, so repeated
		// saves still work.
		dir.mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
			// Always written as JPEG at quality 100, whatever extension the name has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isFileExists(String fileName) {
		// isFile is false both for a missing path and for a directory.
		return new File(storageDirectory + File.separator + fileName).isFile();
	}

	public long getFileSize(String fileName) {
		// File.length gives 0 for a missing file.
		return new File(storageDirectory + File.separator + fileName).length();
	}

	public byte[] inputStream2ByteArr(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 only at end of stream; each chunk of up to 4096 bytes is appended.
		for (int n; (n = inputStream.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		// Closes the caller's stream, so the stream cannot be read again after this call.
		inputStream.close();
		return out.toByteArray();
	}

}
