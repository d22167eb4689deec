/*
 * Shows images in ImageViews by trying an in-memory LRU cache first, then files in local storage,
 * then the network. Each loadImage call records the view's url in a shared map and calls
 * showCacheBitmap. A memory hit is set at once and a file hit is decoded by an AsyncTask. A miss
 * queues a DownLoadImg on a fixed pool, which downloads the image, saves it, posts UpdateUI to the
 * activity's UI thread and caches the bitmap. The crop size is held in instance fields shared by
 * every load, so a later loadImage call changes the crop for loads still pending; the context
 * passed in must be an Activity.
 */
package com.solraren.ainuo.cache;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;

import com.solraren.ainuo.activityb.R;
import com.solraren.ainuo.utils.DialogUtil;
import com.solraren.ainuo.utils.FileUtils;
import com.solraren.ainuo.utils.ImageTools;
import com.solraren.ainuo.utils.PicUtil;
import com.photo.choosephotos.photoviewer.photoviewlibs.PhotoView;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载器
 */
public class ImageDownLoader {

	/**
	 * Download pool, created lazily by getThreadPool; cancelTask shuts it down and sets it back to
	 * null so the next getThreadPool call builds a new one.
	 */
	private ExecutorService mImageThreadPool = null;// 创建线程池

	/**
	 * Second lazily created pool for decode work; cancelTask does not shut this one down.
	 */
	private ExecutorService decodeImageThreadPool = null;// 创建线程池
	/**
	 * Keyed by the file name derived from the url, not the url itself, and sized in bytes through
	 * sizeOf.
	 */
	private LruCache<String, Bitmap> mMemoryCache;// 缓存集合
	private FileUtils fileUtils;// 文件工具类

	/**
	 * Created by the loadImage overloads without a listener when the target is a PhotoView;
	 * dismissed through progressHandler.
	 */
	private ProgressDialog progressDialog;
	private int progress;

	/**
	 * Screen size, used as the bound for the sample size when a download is decoded.
	 */
	private int screenwidth, screenheight;

	public ExecutorService getThreadPool() {
		if (mImageThreadPool == null) {
			// Locks the class object so two threads racing on first use create one pool; the
			// second null check inside the lock catches the thread that lost the race.
			synchronized (ExecutorService.class) {
				if (mImageThreadPool == null) {
					int cpuNums = Runtime.getRuntime().availableProcessors();
					// One thread more than the core count, e.g. 4 cores give a pool of 5 download
					// threads.
					mImageThreadPool = Executors.newFixedThreadPool(cpuNums + 1);// 根据cpu数目初始化线程池
				}
			}
		}
		return mImageThreadPool;
	}

	public ExecutorService getDecodeImageThreadPool() {
		if (decodeImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (decodeImageThreadPool == null) {
					int cpuNums = Runtime.getRuntime().availableProcessors();
					decodeImageThreadPool = Executors.newFixedThreadPool(cpuNums + 1);// 根据cpu数目初始化线程池
				}
			}
		}
		return decodeImageThreadPool;
	}

	/**
	 * Synchronized because the UI thread writes it while pool threads read it; the latest url put
	 * for a view replaces the earlier one, which is how imageViewReused spots recycled views.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new HashMap<ImageView, String>());// 保存所有的imageview以及该imageview
																					// 应该加载的url地址

	private final int LOADIMG = 4;
	private final int LOADIMG_FINISH = 5;

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this loader; that thread must have one, and it is the thread that touches
	 * progressDialog.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOADIMG:
				progressDialog.setProgress(progress);
				break;
			case LOADIMG_FINISH:
				progressDialog.dismiss();
				break;
			}
		}
	};

	// 通过计算得到下载图片的宽高
	private int photoWidth = 0;
	private int photoHeight = 0;

	public ImageDownLoader() {
		super();
	}

	public ImageDownLoader(Context context, Display display) {
		super();
		fileUtils = new FileUtils(context);
		// maxMemory is in bytes, so one eighth of a 256 MB heap gives a 32 MB cache budget.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int mCacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Charges each entry its pixel bytes, e.g. a 1080 by 1920 ARGB_8888 bitmap has
				// 4320-byte rows, so it costs 4320 * 1920 = 8,294,400 bytes.
				return value.getRowBytes() * value.getHeight();
			}
		};

		screenwidth = display.getWidth();
		screenheight = display.getHeight();
		photoWidth = 0;
		photoHeight = 0;
	}

	/**
	 * This class calls only onLoadingStarted and onLoadingComplete, and only for PhotoView targets
	 * in the listener overload of loadImage; onLoadingFailed is never called here.
	 */
	public interface ImageDownLoadListener {

		public abstract void onLoadingStarted();

		public abstract void onLoadingFailed();

		public abstract void onLoadingComplete();

	}

	/**
	 * 下载图片
	 * 
	 * @param imageview
	 * @param url
	 * @param context
	 */
	public void loadImage(ImageView imageview, String url, Context context, ImageDownLoadListener listener) {
		// Recorded before the cache check so any earlier pending load for this view sees the new
		// url and drops its result.
		imageViews.put(imageview, url);
		PhotoToLoad photoToLoad = new PhotoToLoad(url, imageview);
		String filename = FileUtils.getFileName(url);
		boolean isCache = showCacheBitmap(context, photoToLoad, imageview, filename);
		if (!isCache) {
			boolean isPhotoView = imageview instanceof PhotoView;
			if (!isPhotoView) {
				imageview.setImageResource(R.drawable.zhanweitu);
			} else {
				// The listener must be non-null when the target is a PhotoView. This overload does
				// not reset photoWidth and photoHeight, so it crops to whatever size the last load
				// set.
				listener.onLoadingStarted();
			}
			getThreadPool().execute(new DownLoadImg(photoToLoad, filename, context, listener));
		}
	}

	/**
	 * 下载图片
	 * 
	 * @param imageview
	 * @param url
	 * @param context
	 */
	public void loadImage(ImageView imageview, String url, Context context) {
		// Cleared so a size left by an earlier sized load does not crop this image.
		photoWidth = 0;
		photoHeight = 0;
		imageViews.put(imageview, url);
		PhotoToLoad photoToLoad = new PhotoToLoad(url, imageview);
		String filename = FileUtils.getFileName(url);
		boolean isCache = showCacheBitmap(context, photoToLoad, imageview, filename);
		if (!isCache) {
			boolean isPhotoView = imageview instanceof PhotoView;
			if (!isPhotoView) {
				imageview.setImageResource(R.drawable.zhanweitu);
			} else {
				// Replaces any earlier dialog reference; UpdateUI later dismisses the current one
				// through LOADIMG_FINISH.
				progressDialog = new DialogUtil().showDialog(context, "正在加载...");
			}
			getThreadPool().execute(new DownLoadImg(photoToLoad, filename, context, null));
		}
	}

	/**
	 * 通过计算得到下载图片的宽高
	 * 
	 * @param imageview
	 * @param url
	 * @param context
	 * @param width
	 * @param height
	 */
	public void loadImage(ImageView imageview, String url, Context context, int width, int height) {
		Log.d("ImageDownLoader 's loadImage", "Width=" + width + "Height=" + height);
		// A nonzero pair, e.g. 200 by 150, makes every display path pass the bitmap through
		// centerRectScaleBitmap before setting it; zero in either value turns cropping off.
		photoWidth = width;
		photoHeight = height;
		imageViews.put(imageview, url);
		PhotoToLoad photoToLoad = new PhotoToLoad(url, imageview);
		String filename = FileUtils.getFileName(url);
		boolean isCache = showCacheBitmap(context, photoToLoad, imageview, filename);
		if (!isCache) {
			Log.d("ImageDownLoader's loadImage", "图片未加载。。。");
			boolean isPhotoView = imageview instanceof PhotoView;
			if (!isPhotoView) {
				imageview.setImageResource(R.drawable.zhanweitu);
			} else {
				progressDialog = new DialogUtil().showDialog(context, "正在加载。。。");
			}
			getThreadPool().execute(new DownLoadImg(photoToLoad, filename, context, null));
		}
		Log.d("ImageDownLoader's loadImage", "图片已加载。。。");
	}

	/**
	 * True when the view has no url or a different one, e.g. a view bound to url A and then reused
	 * for B makes a pending A task see "B" and skip the view.
	 */
	boolean imageViewReused(PhotoToLoad photoToLoad) {
		String tag = imageViews.get(photoToLoad.imageView);
		if (tag == null || !tag.equals(photoToLoad.url)) {
			return true;
		}
		return false;
	}

	// 下载网络图片，保存到本地并加入缓存，然后在UI线程中显示
	class DownLoadImg implements Runnable {
		public DownLoadImg(PhotoToLoad photoToLoad, String filename, Context context,
				ImageDownLoadListener listener) {
			this.photoToLoad = photoToLoad;
			this.context = context;
			this.filename = filename;
			this.listener = listener;
		}

		private ImageDownLoadListener listener;
		private PhotoToLoad photoToLoad;
		private Context context;
		private String filename;

		@Override
		public void run() {
			// Checked before the network call so a request for a view already rebound costs no
			// download.
			if (imageViewReused(photoToLoad))
				return;
			// Null when the download or decode fails; addBitmapToMemoryCache ignores null.
			Bitmap bmp = getBitmapFormUrl(photoToLoad.url);
			fileUtils.savaBitmap(filename, bmp);
			UpdateUI updateUI = new UpdateUI(photoToLoad, bmp, photoToLoad.imageView, listener);
			// The context must be an Activity, since only an Activity gives runOnUiThread here.
			Activity activity = (Activity) context;
			activity.runOnUiThread(updateUI);
			// Cached after the UI update is posted, under the file name, so a later loadImage for
			// the same url hits memory.
			addBitmapToMemoryCache(filename, bmp);
		}
	}

	class UpdateUI implements Runnable {
		private Bitmap bitmap;
		private PhotoToLoad photoToLoad;
		private ImageView imageView;
		private ImageDownLoadListener listener;

		public UpdateUI(PhotoToLoad photoToLoad, Bitmap bitmap, ImageView imageView, ImageDownLoadListener listener) {
			this.photoToLoad = photoToLoad;
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.listener = listener;
		}

		@Override
		public void run() {
			// Checked again on the UI thread because the view may have been rebound while the
			// download ran.
			if (imageViewReused(photoToLoad))
				return;

			boolean isPhotoView = imageView instanceof PhotoView;
			if (isPhotoView && listener != null) {
				listener.onLoadingComplete();
			} else if (isPhotoView) {
				// Without a listener the load showed a loading dialog, closed now.
				progressHandler.sendEmptyMessage(LOADIMG_FINISH);
			}
			// Cropped to the size asked for, as the memory and file paths show it.
			if (0 != photoWidth && 0 != photoHeight) {
				bitmap = new ImageTools().centerRectScaleBitmap(bitmap, photoWidth, photoHeight);
			}

			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Decodes a saved file off the UI thread, caches it and posts UpdateDecodeImgUI; the view is
	 * held weakly so the task does not keep it alive.
	 */
	class DecodeImg implements Runnable {
		private Context context;
		private String filename;
		private final WeakReference<ImageView> imageViewReference;// 弱引用，加快内存的回收。
		private PhotoToLoad photoToLoad;

		DecodeImg(Context context, PhotoToLoad photoToLoad, ImageView imageView, String filename) {
			this.filename = filename;
			this.context = context;
			this.photoToLoad = photoToLoad;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		public void run() {
			// Reads the file by the same name the download was saved under; decodeFile returns
			// null for a missing or undecodable file.
			Bitmap bitmap = BitmapFactory.decodeFile(fileUtils.getStorageDirectory() + File.separator + filename);
			addBitmapToMemoryCache(filename, bitmap);
			UpdateDecodeImgUI updateDecodeImgUI = new UpdateDecodeImgUI(imageViewReference, bitmap, photoToLoad);
			Activity activity = (Activity) context;
			activity.runOnUiThread(updateDecodeImgUI);
		}
	}

	class UpdateDecodeImgUI implements Runnable {
		private Bitmap bitmap;
		private PhotoToLoad photoToLoad;
		private final WeakReference<ImageView> imageViewReference;

		UpdateDecodeImgUI(WeakReference<ImageView> imageViewReference, Bitmap bitmap, PhotoToLoad photoToLoad) {
			this.imageViewReference = imageViewReference;
			this.bitmap = bitmap;
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			// Unlike UpdateUI this applies no crop, and a null bitmap leaves the view as it was.
			if (imageViewReference != null && bitmap != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null && !imageViewReused(photoToLoad)) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * 下载网络图片
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getBitmapFormUrl(String url) {
		Bitmap bitmap = null;
		HttpURLConnection con = null;
		try {
			URL mImageUrl = new URL(url);
			con = (HttpURLConnection) mImageUrl.openConnection();
			con.setDoInput(true);
			con.connect();

			InputStream is = con.getInputStream();
			// The whole body is read into memory so it can be decoded twice from the same bytes.
			byte[] data = fileUtils.inputStream2ByteArr(is);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			// With inJustDecodeBounds set, this pass only fills in the image size in opts and
			// allocates no pixels.
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inSampleSize = PicUtil.calculateInSampleSize(opts, screenwidth, screenheight);
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

			bitmap = PicUtil.compressImage(bitmap, 40);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike so the connection is always released.
			if (con != null) {
				con.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * Pairs a url with its view; imageViewReused compares this url to the view's current entry in
	 * the map.
	 */
	private class PhotoToLoad {
		public String url;
		public ImageView imageView;

		public PhotoToLoad(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}
	}

	/**
	 * 将图片加入缓存集合
	 * 
	 * @param key
	 * @param bitmap
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Only the first bitmap stored for a key is kept, and the null check matters because
		// LruCache rejects null values.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 将图片从缓存集合中拿出来
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * 点击加载图片时，先判断缓存中是否有相应的bitmap,有就加载，没有就加载本地图片，如果本地图片也没有则下载
	 * 
	 * @param context
	 * @param photoToLoad
	 * @param imageView
	 * @param filename
	 * @return true 表示该加载过，false 表示没有加载
	 */
	public boolean showCacheBitmap(Context context, PhotoToLoad photoToLoad, ImageView imageView, String filename) {
		Bitmap bitmap;
		boolean isCache;
		// On a memory hit for a rebound view the placeholder is shown, yet true is still returned,
		// so no download starts.
		if ((bitmap = getBitmapFromMemCache(filename)) != null) {
			// bitmap已经在内存中
			if (!imageViewReused(photoToLoad)) {
				if (0 != photoWidth && 0 != photoHeight) {
					bitmap = new ImageTools().centerRectScaleBitmap(bitmap, photoWidth, photoHeight);
				}
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.zhanweitu);
			}
			isCache = true;
		} else if (fileUtils.isFileExists(filename) && fileUtils.getFileSize(filename) != 0) {
			// 在本地文件中
			if (!(imageView instanceof PhotoView))
				imageView.setImageResource(R.drawable.zhanweitu);
			setBitmaptoImageView(context, photoToLoad, imageView, filename);
			isCache = true;
			// 在本地和内存中都没有
		} else {
			// False tells loadImage to queue a download.
			isCache = false;
		}
		return isCache;
	}

	/**
	 * 在本地文件中获取bitmap，设置到imagview上
	 * 
	 * @param context
	 * @param photoToLoad
	 * @param imageView
	 * @param filename
	 */
	public void setBitmaptoImageView(Context context, PhotoToLoad photoToLoad, ImageView imageView, String filename) {
		// AsyncTask.execute must be called from the UI thread, which loadImage is expected to run
		// on.
		BitmapWorkerTask task = new BitmapWorkerTask(context, photoToLoad, imageView);
		task.execute(filename);
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private Context context;
		private PhotoToLoad photoToLoad;
		private final WeakReference<ImageView> imageViewReference;
		private String filename;// 下载的文件名称

		public BitmapWorkerTask(Context context, PhotoToLoad photoToLoad, ImageView imageView) {
			this.context = context;
			this.photoToLoad = photoToLoad;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			filename = params[0];
			Bitmap bitmap = BitmapFactory
					.decodeFile(fileUtils.getStorageDirectory() + File.separator + filename);
			// Cached even if the view has gone away, so a later request for the same file hits
			// memory.
			addBitmapToMemoryCache(filename, bitmap);
			return bitmap;
		}

		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null && bitmap != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null && !imageViewReused(photoToLoad)) {
					// Reads the shared crop size as it stands when the task finishes, not as it
					// was when the load was requested.
					if (0 != photoWidth && 0 != photoHeight) {
						bitmap = new ImageTools().centerRectScaleBitmap(bitmap, photoWidth, photoHeight);
					}
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	// 建议在退出时调用
	public synchronized void cancelTask() {
		// shutdownNow interrupts running downloads and drops queued ones; the decode pool and any
		// running AsyncTasks are left alone.
		if (mImageThreadPool != null) {
			mImageThreadPool.shutdownNow();
			mImageThreadPool = null;
		}
	}

}
