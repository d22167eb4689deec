/*
 * Measures the view so its height keeps the ratio given through setImageWidth and setImageHeight,
 * and measures as a plain ImageView until both values are positive.
 */
package com.solraren.waterflow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按给定的图片宽高比例显示的ImageView：宽度取给定宽度（受父布局限制），高度按比例算出
 */
public class ScaleImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setImageWidth(int w) {
		imageWidth = w;
		requestLayout();
	}

	public void setImageHeight(int h) {
		imageHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageWidth <= 0 || imageHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = resolveSize(imageWidth, widthMeasureSpec);
		// Height follows the ratio in integer math: if the parent allows at most 300 px for a
		// 400x600 image, resolveSize gives 300 and the height is 300*600/400 = 450.
		setMeasuredDimension(width, width * imageHeight / imageWidth);
	}

}
