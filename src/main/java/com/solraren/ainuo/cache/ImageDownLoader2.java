/*
 * Loads images into ImageViews from URLs, caching decoded bitmaps in memory and image files on
 * disk, and shows a placeholder or loading feedback while the work runs. Each load call records
 * which URL a view now wants, then tries the memory cache, then a non-empty disk file decoded by
 * an AsyncTask, and only otherwise queues a DownLoadImg on the download pool. DownLoadImg fetches
 * and decodes the image, saves it to disk, posts an UpdateUI to the activity's UI thread and
 * caches the bitmap. Before setting a bitmap, each display path checks imageViewReused so a
 * recycled view never gets another URL's image. The photoWidth and photoHeight fields are shared
 * by all requests, and they decide whether and how the shown bitmap is cropped.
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

public class ImageDownLoader2 {
	/**
	 * Created lazily by getThreadPool; cancelTask shuts it down and nulls it, so the next
	 * getThreadPool call builds a fresh pool.
	 */
	private ExecutorService mImageThreadPool = null;// 获取线程池
	private FileUtils fileUtils;
	/**
	 * Keyed by the name FileUtils.getFileName derives from the URL, not by the URL itself; entries
	 * are weighed in bytes by sizeOf below.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Returned by getDecodeImageThreadPool; cancelTask does not shut this pool down.
	 */
	private ExecutorService decodeImageThreadPool = null;
	/**
	 * 保存iamgeview从map避免View复用造成列表图片显示混乱
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new HashMap<ImageView, String>());

	/**
	 * 屏幕宽和高
	 */
	private int screenwidth, screenheight;
	
	/**
	 * Message codes for progressHandler: LOADIMG pushes the progress field into the dialog,
	 * LOADIMG_FINISH dismisses it.
	 */
	private final int LOADIMG = 4;
	private final int LOADIMG_FINISH = 5;
	/**
	 * One field for all requests, so a later PhotoView load replaces the reference to any dialog
	 * an earlier one opened.
	 */
	private ProgressDialog progressDialog;
	private int progress;
	/**
	 * Built without an explicit Looper, so it binds to the looper of the thread that constructs
	 * this object; UpdateUI sends LOADIMG_FINISH here to close the dialog.
	 */
	private Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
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

	/**
	 * Crop size used by every display path; 0 in either field means no rectangle crop. Each load
	 * call overwrites it, so a download still pending uses the size set by the latest call:
	 * loadImage(v, a, ctx, 200, 100) followed by loadImage(w, b, ctx) leaves both 0, and the image
	 * for a then shows uncropped.
	 */
	private int photoWidth=0,photoHeight=0;
	/**
	 * Leaves fileUtils and mMemoryCache null, so the load and cache methods need the two-argument
	 * constructor.
	 */
	public ImageDownLoader2() {
		
	}

	public ImageDownLoader2(Context context, Display display) {
		fileUtils = new FileUtils(context);
		/*
		 * 初始化内存缓存
		 */
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The budget is one eighth of the maximum heap, in bytes; a 256 MB heap gives a 32 MB
		// cache.
		int mCacheSize = maxMemory / 8;
		/*
		 * 缓存管理器
		 */
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes held by the bitmap: a 1080-pixel-wide ARGB_8888 row is 4320 bytes, times
				// 1920 rows gives 8294400.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		// Screen size is the target passed to the sample-size calculation in getBitmapFormUrl.
		screenwidth = display.getWidth();
		screenheight = display.getHeight();
	}

	
	/**
	 * 获取线程池的方法
	 * 
	 * @return
	 */
	public ExecutorService getThreadPool() {
		// Double-checked creation under the ExecutorService.class lock, which
		// getDecodeImageThreadPool also takes. The pool has one thread more than the CPU count, so
		// four cores give five threads.
		if (mImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (mImageThreadPool == null) {
					int cpuNums = Runtime.getRuntime().availableProcessors();
					mImageThreadPool = Executors.newFixedThreadPool(cpuNums + 1);
				}
			}
		}
		return mImageThreadPool;
	}
	
	/**
	 * 获取线程池的方法
	 * 
	 * @return
	 */
	public ExecutorService getDecodeImageThreadPool() {
		// Same lazy pattern and lock as getThreadPool, for a separate pool of the same size.
		if (decodeImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (decodeImageThreadPool == null) {
					int cpuNums = Runtime.getRuntime().availableProcessors();
					decodeImageThreadPool = Executors.newFixedThreadPool(cpuNums + 1);
				}
			}
		}
		return decodeImageThreadPool;
	}
	/**
	 * 保存iamgeview和url到map， 添加下载的图片到缓存并显示图片。
	 * 
	 * @param imageview
	 * @param url
	 * @param context
	 */
	public void loadImage(ImageView imageview, String url, Context context,ImageDownLoadListener listener ) {
		// Recording the URL first makes any earlier request for this same view see itself as
		// reused and drop its result.
		imageViews.put(imageview, url);
		PhotoToLoad photoToLoad = new PhotoToLoad(url, imageview);
		String filename = FileUtils.getFileName(url);
		// True when the bitmap came from memory or a disk decode was started; false only when
		// neither memory nor a non-empty file holds it.
		boolean isFileCache = showCacheBitmap(context, photoToLoad, imageview, filename);
		if (!isFileCache) {
			boolean isPhotoView = imageview instanceof PhotoView;
			if (!isPhotoView) {
				imageview.setImageResource(R.drawable.zhanweitu);
			} else {
				// A PhotoView gets no placeholder; the listener is told instead, so it must be
				// non-null whenever the view is a PhotoView.
				listener.onLoadingStarted();
			}
			getThreadPool().execute(new DownLoadImg(photoToLoad,filename,context,listener) );
		}
	}

	public void loadImage(ImageView imageview, String url, Context context ) {
		// Zero sizes make the display paths show the bitmap uncropped.
		photoHeight=0;
		photoWidth=0;
		imageViews.put(imageview, url);
		PhotoToLoad photoToLoad = new PhotoToLoad(url, imageview);
		String filename = FileUtils.getFileName(url);
		boolean isFileCache = showCacheBitmap(context, photoToLoad, imageview, filename);
		if (!isFileCache) {
			boolean isPhotoView = imageview instanceof PhotoView;
			if (!isPhotoView) {
				imageview.setImageResource(R.drawable.zhanweitu);
			} else {
				// UpdateUI closes this dialog through progressHandler once the download has been
				// shown.
				progressDialog=new DialogUtil().showDialog(context,"正在加载...");
			}
			getThreadPool().execute(new DownLoadImg(photoToLoad,filename,context,null) );
		}
	}
	public void loadCircleImage(ImageView imageview, String url, Context context,int length ) {
		String TAG="ImageDownLoader's loadCircleImage";
		Log.d(TAG, "Length = "+length);
		// Both sizes equal length so UpdateUI's crop check passes; the circle flag then selects
		// the circle crop there.
		photoWidth=length;
		photoHeight=length;
		imageViews.put(imageview, url);
		PhotoToLoad photoToLoad = new PhotoToLoad(url, imageview);
		photoToLoad.circle = true;
		String filename = FileUtils.getFileName(url);
		// Unlike showCacheBitmap, this lookup decodes disk files with CircleBitmapWorkerTask.
		boolean isFileCache = showCacheCircleBitmap(context, photoToLoad, imageview, filename);
		if (!isFileCache) {
			boolean isPhotoView = imageview instanceof PhotoView;
			if (!isPhotoView) {
				imageview.setImageResource(R.drawable.zhanweitu);
			} else {
				progressDialog=new DialogUtil().showDialog(context,"正在加载...");
			}
			getThreadPool().execute(new DownLoadImg(photoToLoad,filename,context,null) );
		}
	}
	
	/**
	 * 重置图片尺寸，不加载图片，始终返回null。
	 * @param url
	 * @param context
	 * @return
	 */
	public  Bitmap loadBitmap(String url, Context context ) {
		 // Only clears the shared crop size; no image is loaded.
		 photoHeight=0;
		 photoWidth=0;
		return null;
	}
	
	/**
	 * 保存iamgeview和url到map， 添加下载的图片到缓存并显示图片。
	 * 
	 * @param imageview
	 * @param url
	 * @param context
	 * @param photoWidth
	 * @param photoHeight
	 */
	public void loadImage(ImageView imageview, String url, Context context, int photoWidth, int photoHeight ) {
		String TAG="ImageDownLoader's loadImage";
		Log.d("ImageDownLoader 's loadImage","Width="+photoWidth+"Height="+photoHeight);
		// Stored in the shared fields, where the cache paths below and a later UpdateUI read them.
		this.photoWidth=photoWidth;
		this.photoHeight=photoHeight;
		imageViews.put(imageview, url);
		PhotoToLoad photoToLoad = new PhotoToLoad(url, imageview);
		String filename = FileUtils.getFileName(url);
		boolean isFileCache = showCacheBitmap(context, photoToLoad, imageview, filename);
		if (!isFileCache) {
			Log.d(TAG,"图片未加载。。。");
			boolean isPhotoView = imageview instanceof PhotoView;
			if (!isPhotoView) {
				imageview.setImageResource(R.drawable.zhanweitu);
			} else {
				progressDialog=new DialogUtil().showDialog(context,"正在加载。。。");
			}
			getThreadPool().execute(new DownLoadImg(photoToLoad,filename,context,null));
		}
		// Also logged when the image was only queued for download.
		Log.d(TAG,"图片已加载。。。");
	}

	/**
	 * Reused means the view's current URL is missing or differs: after a view asks for A and then
	 * B, a request still working on A reports true and skips its update.
	 */
	boolean imageViewReused(PhotoToLoad photoToLoad) {
		String tag = imageViews.get(photoToLoad.imageView);
		if (tag == null || !tag.equals(photoToLoad.url))
			return true;
		return false;
	}

	/**
	 * 保存的Photo类
	 *
	 */
	private class PhotoToLoad {
		public String url;
		public ImageView imageView;
		public boolean circle;// loadCircleImage的请求：下载后裁成圆形

		public PhotoToLoad(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}
	}	
		
	/**
	 * 显示缓存图片。
	 * 
	 * @param context
	 * @param photoToLoad
	 * @param imageView
	 * @param filename
	 * @return
	 */
	private boolean showCacheCircleBitmap(Context context, final PhotoToLoad photoToLoad, ImageView imageView, String filename) {
		// A memory hit is shown at once; otherwise a non-empty disk file gets the placeholder and
		// an async circle decode; false means a download is needed.
		boolean isFileCache = true;
		Bitmap bitmap = getBitmapFromMemCache(filename);
		if (bitmap != null) {
			if (!imageViewReused(photoToLoad)) {
				// Only photoWidth is tested here, while the rectangle path needs both sizes to be
				// nonzero.
				if(photoWidth!=0) {
					bitmap=ImageTools.CircelScaleBitmap(bitmap, 2);
				}
				imageView.setImageBitmap(bitmap);
			} else {
				// A view already bound to another URL gets the placeholder instead of this bitmap.
				imageView.setImageResource(R.drawable.zhanweitu);
			}
		} else {
			// A zero-length file counts as absent, so the image is downloaded again.
			if (fileUtils.isFileExists(filename) && fileUtils.getFileSize(filename)!=0) {
				
				boolean isPhotoView = imageView instanceof PhotoView ;
				if(!isPhotoView) {
					imageView.setImageResource(R.drawable.zhanweitu);
				}
				setCircleBitmaptoImageView(context, photoToLoad, imageView, filename);			
			} else {
				isFileCache = false;
			}
		}
		return isFileCache;
	}

	/**
	 * 显示缓存图片。
	 * 
	 * @param context
	 * @param photoToLoad
	 * @param imageView
	 * @param filename
	 * @return
	 */
	public boolean showCacheBitmap(Context context, final PhotoToLoad photoToLoad, ImageView imageView, String filename) {
		boolean isFileCache = true;
		Bitmap bitmap = getBitmapFromMemCache(filename);
		if (bitmap != null) {
			if (!imageViewReused(photoToLoad)) {
				// Cropping needs both sizes; with either at 0 the bitmap is shown as it is.
				if(photoWidth!=0&&photoHeight!=0) {
					bitmap=new ImageTools().centerRectScaleBitmap(bitmap,photoWidth,photoHeight);
				}
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.zhanweitu);
			}
		} else {
			if (fileUtils.isFileExists(filename) && fileUtils.getFileSize(filename)!=0) {

				boolean isPhotoView = imageView instanceof PhotoView;//如果是photoview，不显示占位图
				if(!isPhotoView) {
					imageView.setImageResource(R.drawable.zhanweitu);
				}
				// Runs in the background; the method still returns true so the caller does not
				// also download.
				setBitmaptoImageView(context, photoToLoad, imageView, filename);
			} else {
				isFileCache = false;
			}
		}
		return isFileCache;
	}

	/**
	 * 设置Bitmap到ImageView显示。
	 * 
	 * @param context
	 * @param photoToLoad
	 * @param imageView
	 * @param filename
	 */
	public void setBitmaptoImageView(Context context, PhotoToLoad photoToLoad, ImageView imageView,String filename) {
		// AsyncTask.execute must be called on the main thread, so the load methods that reach here
		// must be too.
		new BitmapWorkerTask(context, photoToLoad, imageView).execute(filename);
	}
	public void setCircleBitmaptoImageView(Context context, PhotoToLoad photoToLoad, ImageView imageView,String filename) {
		new CircleBitmapWorkerTask(context, photoToLoad, imageView).execute(filename);
	}
	/**
	 * 三个接口回调
	 *
	 */
	public interface ImageDownLoadListener{
		/**
		 * onLoadingStarted is called by the listener variant of loadImage before the download, and
		 * onLoadingComplete from UpdateUI on the UI thread.
		 */
		abstract void onLoadingStarted();
		abstract void onLoadingFailed();
		abstract void onLoadingComplete();
	}
	
	/**
	 * 下载图片
	 * 
	 */
	class DownLoadImg implements Runnable {
		private PhotoToLoad photoToLoad;
		private Context context;
		private String filename;
		private ImageDownLoadListener listener;
		public DownLoadImg(PhotoToLoad photoToLoad, String filename, Context context,ImageDownLoadListener listener) {
			this.photoToLoad = photoToLoad;
			this.context = context;
			this.filename = filename;
			this.listener=listener;
		}

		public void run() {
			// Runs on a pool thread; if the view has moved on, the network fetch is skipped
			// entirely.
			if (imageViewReused(photoToLoad))
				return;

			// Null when the fetch or decode failed; addBitmapToMemoryCache below ignores null.
			Bitmap bitmap = getBitmapFormUrl(photoToLoad.url);
			fileUtils.savaBitmap(filename, bitmap);
			UpdateUI updateUI = new UpdateUI(photoToLoad, bitmap, photoToLoad.imageView,listener);
			// The context must be an Activity, or this cast throws.
			Activity activity = (Activity) context;
			activity.runOnUiThread(updateUI);
			// The full downloaded bitmap is cached, while UpdateUI may display a cropped copy of
			// it.
			addBitmapToMemoryCache(filename, bitmap);
		}
	}

	/**
	 * 展示图片
	 * 
	 * @param photoToLoad
	 * @param bitmap
	 * @param imageView
	 * @param listener
	 */
	class UpdateUI implements Runnable {
		private PhotoToLoad photoToLoad;
		private Bitmap bitmap;
		private ImageView imageView;
		private ImageDownLoadListener listener;

		public UpdateUI(PhotoToLoad photoToLoad, Bitmap bitmap, ImageView imageView,ImageDownLoadListener listener) {
			this.photoToLoad = photoToLoad;
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.listener=listener;
		}

		public void run() {
			// Checked again on the UI thread because the view may have been rebound while the
			// download ran.
			if (imageViewReused(photoToLoad))
				return;
			// Only a PhotoView with a listener gets the completion callback; a PhotoView without
			// one closes its loading dialog. Plain views just get the bitmap.
			boolean isPhotoView=imageView instanceof PhotoView;
			if(isPhotoView&&listener!=null) {
				listener.onLoadingComplete();
			} else if(isPhotoView) {
				progressHandler.sendEmptyMessage(LOADIMG_FINISH);
			}
			// Cropped to a circle or to the size asked for, as the cache paths show it.
			if(photoWidth!=0&&photoHeight!=0) {
				ImageTools imageTools=new ImageTools();
				// Which crop applies is chosen by the flag set in loadCircleImage; the crop size
				// is whatever the shared fields hold now, not when the download began.
				bitmap=photoToLoad.circle?imageTools.CircelScaleBitmap(bitmap, 2):imageTools.centerRectScaleBitmap(bitmap,photoWidth,photoHeight);
			}
			imageView.setImageBitmap(bitmap);
					
		}
	}

	/**
	 * Decodes a disk file on the calling thread, caches it and posts the result to the UI thread;
	 * the view is held weakly so it can be collected meanwhile.
	 */
	class DecodeImg implements Runnable {

		private String filename;
		private Context context;
		private PhotoToLoad photoToLoad;
		private final WeakReference<ImageView> imageViewReference;

		DecodeImg(Context context, PhotoToLoad photoToLoad,
				ImageView imageView, String filename) {
			this.filename = filename;
			this.context = context;
			this.photoToLoad = photoToLoad;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		public void run() {
			// The same storage path that the worker tasks decode from.
			Bitmap bitmap = BitmapFactory.decodeFile(fileUtils
					.getStorageDirectory() + File.separator + filename);
			addBitmapToMemoryCache(filename, bitmap);
			UpdateDecodeImgUI updateDecodeImgUI = new UpdateDecodeImgUI(
					imageViewReference, bitmap, photoToLoad);
			Activity activity = (Activity) context;
			activity.runOnUiThread(updateDecodeImgUI);
		}

	}

	class UpdateDecodeImgUI implements Runnable {

		private final WeakReference<ImageView> imageViewReference;
		private Bitmap bitmap;
		private PhotoToLoad photoToLoad;

		UpdateDecodeImgUI(WeakReference<ImageView> imageViewReference,
				Bitmap bitmap, PhotoToLoad photoToLoad) {
			this.imageViewReference = imageViewReference;
			this.bitmap = bitmap;
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			// Nothing happens when decoding failed or the view was collected.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					if (!imageViewReused(photoToLoad)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}

	}

	/**
	 * 展示图片
	 *
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * The weak reference lets the view be collected while the decode runs; onPostExecute
		 * checks for that.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private PhotoToLoad photoToLoad;
		private String filename;
		private Context context;

		public BitmapWorkerTask(Context context, PhotoToLoad photoToLoad,
				ImageView imageView) {
			this.context = context;
			this.photoToLoad = photoToLoad;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			filename = params[0];
			Bitmap bitmap = BitmapFactory.decodeFile(fileUtils
					.getStorageDirectory() + File.separator + filename);
			// 缓存裁剪后的图片，返回原图
			Bitmap scaledBitmap = new ImageTools().centerRectScaleBitmap(bitmap, photoWidth, photoHeight);
			// addBitmapToMemoryCache keeps the first entry for a name, so this cropped version
			// stays cached until evicted and later memory hits start from it.
			addBitmapToMemoryCache(filename, scaledBitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A failed decode or a collected view leaves the view as it is.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					if (!imageViewReused(photoToLoad)) {
						// The returned full-size bitmap is cropped again on the UI thread with the
						// current shared size.
						if(photoWidth!=0&&photoHeight!=0) {
							bitmap=new ImageTools().centerRectScaleBitmap(bitmap,photoWidth,photoHeight);
						}
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}
	
	/**
	 * 展示圆形图片
	 */
	class CircleBitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Circle counterpart of BitmapWorkerTask, started by showCacheCircleBitmap.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private PhotoToLoad photoToLoad;
		private String filename;
		private Context context;

		public CircleBitmapWorkerTask(Context context, PhotoToLoad photoToLoad,
				ImageView imageView) {
			this.context = context;
			this.photoToLoad = photoToLoad;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			filename = params[0];
			Bitmap bitmap = BitmapFactory.decodeFile(fileUtils
					.getStorageDirectory() + File.separator + filename);		
			// 缓存圆形图片，返回原图
			Bitmap circleBitmap = ImageTools.CircelScaleBitmap(bitmap, 2);
			// Kept only if nothing is cached under this name yet.
			addBitmapToMemoryCache(filename, circleBitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					if (!imageViewReused(photoToLoad)) {
						// Both sizes are tested here, and loadCircleImage sets them equal.
						if(photoWidth!=0&&photoHeight!=0) {
							bitmap=ImageTools.CircelScaleBitmap(bitmap, 2);
						}
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}

	
	
	/**
	 * Reads the whole response into memory, measures it, decodes it subsampled toward the screen
	 * size, then passes it through PicUtil.compressImage with 40.
	 */
	public Bitmap getBitmapFormUrl(String url) {
		URL mImageUrl = null;
		HttpURLConnection con = null;
		Bitmap bitmap = null;
		try {
			mImageUrl = new URL(url);
			con = (HttpURLConnection) mImageUrl.openConnection();
			con.setDoInput(true);
			con.connect();
			InputStream is = con.getInputStream();
			byte[] data = fileUtils.inputStream2ByteArr(is);

			final BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);

			options.inSampleSize = PicUtil.calculateInSampleSize(options,
					screenwidth, screenheight);
			// Must be reset, or the second decode would also return no bitmap.
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);

			bitmap = PicUtil.compressImage(bitmap, 40);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the connection is released either way.
			if (con != null)
				con.disconnect();
		}
		return bitmap;
	}

	/**
	 * 存储bitmap到缓存
	 * 
	 * @param filename
	 * @param bitmap
	 */
	public void addBitmapToMemoryCache(String filename, Bitmap bitmap) {

		// The first bitmap stored under a name wins; later ones are ignored until it is evicted.
		// The lookup also marks the entry as recently used.
		if (getBitmapFromMemCache(filename) == null) {
			if (bitmap != null) {
				mMemoryCache.put(filename, bitmap);
			}
		}
	}

	/**
	 * 内存缓存获取网络图片
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		// A miss returns null; a hit moves the entry to most recently used.
		return mMemoryCache.get(key);
	}

	/**
	 * 释放线程池的方法
	 */
	public synchronized void cancelTask() {
		if (mImageThreadPool != null) {
			// shutdownNow interrupts running downloads and drops queued ones; nulling the field
			// lets getThreadPool build a new pool later.
			mImageThreadPool.shutdownNow();
			mImageThreadPool = null;
		}
	}

	
}
