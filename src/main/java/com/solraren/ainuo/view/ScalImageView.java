/*
 * Both constructors set FIT_CENTER after super, so it overrides any scaleType given in XML
 * attributes.
 */
package com.solraren.ainuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按比例缩放、居中显示整张图片的ImageView
 */
public class ScalImageView extends ImageView {

	public ScalImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public ScalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

}
