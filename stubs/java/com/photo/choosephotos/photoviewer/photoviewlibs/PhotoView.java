/*
 * Stand-in for the PhotoView of the ChoosePhotos photo-picker library (not served by a registry).
 * The app only tests `instanceof` this class (cache/ImageDownLoader, ImageDownLoader2); nothing
 * creates one. A plain ImageView showing the whole picture.
 */
package com.photo.choosephotos.photoviewer.photoviewlibs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

}
