/*
 * Bitmap helpers: draw a number as a tile, read the EXIF rotation, rotate, and crop from the
 * center to a square, a rectangle or a circle. The crop methods share centerRect, which picks the
 * largest centered source region with the target's aspect ratio. They also share drawCenter, which
 * scales that region onto a new ARGB_8888 bitmap of the target size. rotateBitmapByDegree and
 * centerRectScaleBitmap return their input unchanged for trivial arguments.
 */
package com.solraren.ainuo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片裁剪、旋转、绘制工具
 */
public class ImageTools {

	/**
	 * 把数字画成一张图片(绿底白字)
	 */
	public static Bitmap createBitmapByString(int number) {
		// Fixed 200x200 tile; the text size is half the edge, 100 px.
		int edge = 200;
		Bitmap bitmap = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.parseColor("#4caf50"));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(edge / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative and descent positive, so subtracting their average moves the baseline
		// down until the glyphs are centered vertically; for example, ascent -93 and descent 24
		// give 100 + 34.5 = 134.5.
		float baseline = edge / 2 - (paint.ascent() + paint.descent()) / 2;
		canvas.drawText(String.valueOf(number), edge / 2, baseline, paint);
		return bitmap;
	}

	/**
	 * 读取图片的旋转角度(Exif)，读不到时为0
	 */
	public static int getBitmapDegree(String path) {
		// Stays 0 when the file can't be read or the tag is missing, normal or mirrored.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotation values map to degrees; every other orientation value is
			// left at 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 把图片旋转degree度，0度时返回原图
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// The same object is returned here, so callers can't count on a copy; null also passes
		// straight through.
		if (bm == null || degree == 0) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// filter=true smooths the result; at 90 or 270 degrees the width and height swap.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/**
	 * 取图片中间的正方形，缩放为边长edgeLength的新图片
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		// Unlike centerRectScaleBitmap, invalid input yields null rather than the original bitmap.
		if (bitmap == null || edgeLength <= 0) {
			return null;
		}
		return drawCenter(bitmap, edgeLength, edgeLength);
	}

	/**
	 * 取图片中间与width:height同比例的部分，缩放为width x height；尺寸为0时返回原图
	 */
	public Bitmap centerRectScaleBitmap(Bitmap bitmap, int width, int height) {
		// This is an instance method, unlike its sibling helpers, so calling it needs an
		// ImageTools object.
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return drawCenter(bitmap, width, height);
	}

	/**
	 * 裁成圆形：边长取图片的短边，半径为边长/ratio
	 */
	public static Bitmap CircelScaleBitmap(Bitmap bitmap, int ratio) {
		if (bitmap == null) {
			return null;
		}
		// The output square uses the shorter side, so a 300x200 image gives a 200x200 result.
		int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first to act as the mask; ratio 2 gives a circle that touches the
		// edges, and larger ratios shrink it.
		canvas.drawCircle(edge / 2f, edge / 2f, (float) edge / ratio, paint);
		// SRC_IN keeps the bitmap only where the circle has already painted, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source rectangle is the centered square crop of the input.
		canvas.drawBitmap(bitmap, centerRect(bitmap, edge, edge), new Rect(0, 0, edge, edge), paint);
		return output;
	}

	private static Bitmap drawCenter(Bitmap bitmap, int width, int height) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// FILTER_BITMAP_FLAG turns on bilinear filtering while scaling.
		canvas.drawBitmap(bitmap, centerRect(bitmap, width, height), new Rect(0, 0, width, height),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return output;
	}

	/**
	 * 图片中间与width:height同比例的最大区域
	 */
	private static Rect centerRect(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Compares aspect ratios by cross-multiplying in long so large sizes can't overflow int;
		// true means the source is wider than the target.
		if ((long) w * height > (long) h * width) {
			// Keeps the full height and trims the sides; a 400x200 source for a square target
			// gives cropWidth 200 and Rect(100,0,300,200).
			int cropWidth = (int) ((long) h * width / height);
			return new Rect((w - cropWidth) / 2, 0, (w - cropWidth) / 2 + cropWidth, h);
		}
		// Otherwise keeps the full width and trims top and bottom; a 200x400 source for a square
		// target gives Rect(0,100,200,300).
		int cropHeight = (int) ((long) w * height / width);
		return new Rect(0, (h - cropHeight) / 2, w, (h - cropHeight) / 2 + cropHeight);
	}

}
