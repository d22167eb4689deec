/*
 * Uploads an image in numbered Base64 chunks through WebApi. readFileUpload picks or reuses a
 * server file name, compresses the picture into one fixed temporary JPEG, then sends 250 KB
 * pieces, retrying each until the server echoes the chunk index. It returns the file name on
 * success and an empty string on failure. The static helpers downsample, rotate and Base64-encode
 * local images separately from the upload.
 */
package com.solraren.ainuo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.solraren.ainuo.web.WebApi;
import com.photo.choosephotos.util.PictureManageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUploadPhoto {
	public final static String TMPFILEPATH = Environment.getExternalStorageDirectory() + "/com.ainuo/data/phototmp";
	/**
	 * Every readFileUpload call overwrites this one file and then reads it back.
	 */
	public final static String UPLOADPATH =  TMPFILEPATH + "/uploadTempImage.jpg";
	private File PHOTO_DIR = new File(TMPFILEPATH);
	
	/**
	 * Both fields persist across calls. error is never set back to false, and tryCount resets only
	 * after a chunk succeeds on its first try.
	 */
	private int  tryCount = 0; //控制上传次数为10次，如过10次都不成功，则返回空值
	private boolean error=false;
	
	public FileUploadPhoto(){
		PHOTO_DIR.mkdir();
	}

	public String readFileUpload(String filepath, int tag, int pic_type, String fileName, String userid) {
		
		if(tag == 0 || fileName.equals("")) {//首块上传或无文件名时重新生成文件名
			DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			fileName = formatter.format(new Date());
			if(pic_type==1)//类型为1时文件名加_b
				fileName +="_b";
			// Example: pic_type 1 and photo.png give a 17-digit timestamp followed by _b.png. A
			// path with no dot makes substring throw here, outside any try.
			fileName +=filepath.substring(filepath.lastIndexOf("."), filepath.length());
			Log.d("FillUploadPhoto", "上传文件名是-》" + fileName);
		}
		/*************** 图片压缩 ***************/
		try {
			PicUtil.compressPhotoByUrl(filepath, TMPFILEPATH, "/uploadTempImage.jpg");
		} catch (IOException e1) {
			e1.printStackTrace();
			return "";//压缩失败时不上传临时文件里上一张图片
		}
		
		
		FileInputStream fis;
		try {
			fis = new FileInputStream(UPLOADPATH);
			// Chunks are 256000 bytes, so a 600000-byte file goes as chunks 0, 1 and 2 of 256000,
			// 256000 and 88000 bytes.
			byte[] buffer = new byte[1024 * 250];//每次取250K
			int count = 0;
			int i =0;
			int resultTag = 0;

			while ((count = fis.read(buffer)) >= 0) {
				// Only the count bytes just read are encoded, so the shorter last chunk carries no
				// stale bytes. trim drops the newline that DEFAULT encoding adds.
				String uploadBuffer = new String(android.util.Base64.encode(buffer, 0, count, android.util.Base64.DEFAULT)).trim();
				resultTag = new WebApi().uploadFile(userid, pic_type, fileName, uploadBuffer, i);
				Log.d("FileUpload", "第" + i + "块上传,返回的结果Tag=" + resultTag + "上传的是->" + uploadBuffer);
				
				if(i == resultTag){//返回正确，则该图片块上传成功
					i ++;//读取下一个图片块
					tryCount = 0;//上传成功，重新初始化变量
				} else {
					while (resultTag != i) {//表示该图片块上传失败，再次进行上传
						resultTag = new WebApi().uploadFile(userid, pic_type, fileName, uploadBuffer, i);
						tryCount ++;
						// After ten failed retries the upload is marked failed, but the loop still
						// moves on and sends the remaining chunks.
						if(tryCount >= 10){
							error = true;
							break;
						}
					}
					i ++;//读取下一个图片块
				}
			}
			fis.close();
		}catch(Exception e){
			e.printStackTrace();
			error = true;
		}
		
		if(error == true) {
			return "";
		} else {
			return fileName;
		}
		
	}
	
	/**
	 * 加载本地图片并返回Base64字符串
	 * @param filePath
	 * @return
	 */
	public static String bitmapToString(String filePath) {
		Bitmap bm = getSmallBitmap(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
	
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize =  heightRatio<widthRatio?heightRatio:widthRatio;
		}
		// Example: a 1080-wide, 1920-high source with a 480x800 target gives round(2.25)=2 and
		// round(2.4)=2, so 2. A source within both limits keeps 1.
		return inSampleSize;
	}

	public static Bitmap getSmallBitmap(String filePath) {
		// 获取这个图片的旋转角度
		int iDegrees =PictureManageUtil.getCameraPhotoOrientation(filePath);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills in outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		
		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		bitmap = PictureManageUtil.rotateBitmap(bitmap, iDegrees);
		return bitmap;
	}

	/**
	 * 读取图片返回Base64字符串
	 * @param filepath
	 * @return
	 */
	public static String GetImageStr(String filepath) {
		byte[] data = null;
		try {
			InputStream in = new FileInputStream(filepath);
			// available() sizes the array for a single read of the whole file. A missing file
			// leaves data null and returns null.
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (FileNotFoundException e) {
			Log.i("FileNotFoundException", "文件没有找到异常！");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data != null? Base64.encodeToString(data, Base64.DEFAULT): null;
	}
}
