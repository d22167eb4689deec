/*
 * ImageView that draws its drawable clipped to a circle inside the padding, with an optional ring
 * in frameColor around it. onDraw converts the drawable to a bitmap and scales it through a
 * BitmapShader so it covers the inner circle. It then strokes the ring. The setters only store a
 * value and invalidate, so a change appears on the next draw.
 */
package com.solraren.ainuo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片居中裁成圆形，外面一圈边框
 */
public class CircleImageView extends ImageView {

	private int frameColor = Color.WHITE;
	/**
	 * Zero means no ring, so the image fills the whole circle.
	 */
	private int frameWidth = 0;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
		invalidate();
	}

	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn before layout gives the view a size, or when there is no image.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The radius follows the shorter side, so a 200x100 content area gives radius 50.
		float radius = Math.min(width, height) / 2f;
		// The image circle shrinks by the full frame width so the ring lies outside it.
		float innerRadius = radius - frameWidth;

		// 图片按短边缩放，居中铺满内圆
		float diameter = innerRadius * 2;
		// Taking the larger ratio makes the image cover the circle and crops the overflow; a
		// 100x200 bitmap with diameter 80 gives scale 0.8, an 80x160 image.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Moves the center of the scaled bitmap onto cx, cy.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		// CLAMP stretches the edge pixels wherever the scaled image does not reach.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, innerRadius, paint);

		if (frameWidth > 0) {
			Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setColor(frameColor);
			framePaint.setStrokeWidth(frameWidth);
			// A stroke is centered on its path, so radius minus half the width places the ring
			// between innerRadius and radius.
			canvas.drawCircle(cx, cy, radius - frameWidth / 2f, framePaint);
		}
	}

	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			// The drawable's own bitmap is used as it is, without copying.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as colors, are rendered at the view's content
		// size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		// For drawables that aren't bitmaps, a new bitmap is allocated and rendered on every
		// onDraw.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

}
