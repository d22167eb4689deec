/*
 * Stand-in for the PhotoView of the EaseMob chat UI demo (a zoomable ImageView). The app uses it
 * as a plain ImageView (ZhidaoDetailActivity, ShunjianDetailActivity); here it shows the whole
 * picture and a double tap zooms it in two times or back.
 */
package com.easemob.chatuidemo.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Scales the whole view, with no pinch or pan, unlike the library's PhotoView,
				// which zooms the picture inside the view.
				float scale = getScaleX() == 1f ? 2f : 1f;
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

}
