/*
 * Loads images for list cells and keeps decoded bitmaps in an LRU memory cache whose limit is
 * counted in bytes. loadImage shows a cache hit at once. On a miss it shows the placeholder, tags
 * the ImageView with the URL and starts a BitmapWorkerTask on the thread pool. The task downloads
 * the image, picks a power-of-two sample size, decodes, caches the result, and sets it only if the
 * view's tag still matches. setExitTasksEarly makes new tasks return without downloading.
 */
package com.solraren.waterflow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 瀑布流图片加载：先查内存缓存，没有则显示占位图并在后台下载，按 imageSize 缩小后显示
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";

	private Context mContext;
	private int mImageSize;
	/**
	 * Null until setLoadingImage is called, in which case a cache miss clears the view.
	 */
	private Bitmap mLoadingBitmap;
	/**
	 * Checked once at the start of each task; tasks already downloading run to the end.
	 */
	private boolean mExitTasksEarly = false;
	private LruCache<String, Bitmap> mMemoryCache;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
		// 使用八分之一的可用内存作为缓存
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Must use the same unit as the cache limit; row bytes times height is the size of
				// the pixel data.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	/**
	 * 为true时后台任务不再下载，直接结束
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void loadImage(String url, ImageView imageView) {
		Bitmap bitmap = mMemoryCache.get(url);
		// 记下这个ImageView当前要显示的地址，列表复用时旧任务的结果不再显示
		imageView.setTag(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(mLoadingBitmap);
		// THREAD_POOL_EXECUTOR runs downloads in parallel rather than on AsyncTask's serial
		// default.
		new BitmapWorkerTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView imageView;
		private String url;

		BitmapWorkerTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Stored for onPostExecute, which receives only the bitmap.
			url = params[0];
			if (mExitTasksEarly) {
				// Nothing is cached for a skipped task, so the placeholder stays.
				return null;
			}
			try {
				byte[] data = download(url);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// A bounds-only pass that allocates no pixels; if the bytes are not an image, the
				// final decode returns null.
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int sampleSize = 1;
				// Doubles while both halved sides stay at least mImageSize; 1600x1200 with size
				// 300 goes 1, 2, 4 and stops before 8 (200x150), decoding 400x300.
				while (options.outWidth / (sampleSize * 2) >= mImageSize
						&& options.outHeight / (sampleSize * 2) >= mImageSize) {
					sampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleSize;
				return BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (Exception e) {
				Log.d(TAG, "下载图片失败：" + url + " " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			// Cached even when the view has moved on, so a later loadImage for this URL is a hit.
			mMemoryCache.put(url, bitmap);
			// A matching tag shows the view still wants this URL after being recycled for another
			// row.
			if (url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}

	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 30-second limits apply to connecting and to each read.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Stops at end of stream, where read returns -1.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Disconnects even if reading throws.
			conn.disconnect();
		}
	}

}
