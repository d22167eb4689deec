package com.solraren.ainuo.cache;

import static com.solraren.ainuo.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solraren.ainuo.activityb.LoadingActivity;
import com.solraren.ainuo.activityb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDownLoaderTest {

	private static final String URL = StubServer.BASE + "images/head.png";

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void loadsThePictureFromTheServerThenFromTheCache() throws Exception {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ImageDownLoader loader = new ImageDownLoader(activity, activity.getWindowManager().getDefaultDisplay());
		final ImageView first = new ImageView(activity);

		loader.loadImage(first, URL, activity);
		assertEquals(R.drawable.zhanweitu, shadowOf(first.getDrawable()).getCreatedFromResId());
		waitFor(() -> isPicture(first.getDrawable()));

		// 再次加载同一张图片时直接从内存缓存显示，不再显示占位图
		ImageView second = new ImageView(activity);
		loader.loadImage(second, URL, activity);
		assertTrue(isPicture(second.getDrawable()));
		assertEquals(96, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
	}

	private static boolean isPicture(Drawable drawable) {
		return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() == -1
				&& ((BitmapDrawable) drawable).getBitmap() != null;
	}

}
