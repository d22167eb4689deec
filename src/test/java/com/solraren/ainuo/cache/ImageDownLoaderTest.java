/*
 * Tests, under Robolectric, that ImageDownLoader and ImageDownLoader2 fetch a picture from the
 * local StubServer into an ImageView or a PhotoView. Each test builds a LoadingActivity, starts a
 * load and then polls with waitFor until the view holds a decoded bitmap instead of a resource
 * drawable. The tests cover the placeholder on a first load, a second load of the same URL, the
 * loading dialog that a PhotoView gets, and the sizes that cropped and circular loads produce.
 */
package com.solraren.ainuo.cache;

import static com.solraren.ainuo.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solraren.ainuo.activityb.LoadingActivity;
import com.solraren.ainuo.activityb.R;
import com.photo.choosephotos.photoviewer.photoviewlibs.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDownLoaderTest {

	/**
	 * The second load in the first test expects this picture to be 96 pixels wide.
	 */
	private static final String URL = StubServer.BASE + "images/head.png";

	@Before
	public void startServer() throws Exception {
		// Runs before every test, because every URL here points at StubServer.BASE.
		StubServer.start();
	}

	@Test
	public void loadsThePictureFromTheServerThenFromTheCache() throws Exception {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ImageDownLoader loader = new ImageDownLoader(activity, activity.getWindowManager().getDefaultDisplay());
		final ImageView first = new ImageView(activity);

		loader.loadImage(first, URL, activity);
		// The placeholder resource is in place as soon as loadImage returns, before the download
		// ends, so this check must come before waitFor.
		assertEquals(R.drawable.zhanweitu, shadowOf(first.getDrawable()).getCreatedFromResId());
		// The downloaded bitmap arrives asynchronously, so the test polls for it.
		waitFor(() -> isPicture(first.getDrawable()));

		// 再次加载同一张图片时直接从内存缓存显示，不再显示占位图
		ImageView second = new ImageView(activity);
		loader.loadImage(second, URL, activity);
		// There is no waitFor here, so the picture must already be set when loadImage returns; the
		// width of 96 shows it is the whole head.png, not cropped.
		assertTrue(isPicture(second.getDrawable()));
		assertEquals(96, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aPhotoViewsLoadingDialogClosesWhenThePictureArrives() throws Exception {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		PhotoView view = new PhotoView(activity);
		// For a PhotoView, loadImage also shows a dialog, which getLatestDialog picks up on the
		// next line.
		new ImageDownLoader(activity, activity.getWindowManager().getDefaultDisplay()).loadImage(view, URL, activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Both must hold together: the picture is in and the dialog has been dismissed.
		waitFor(() -> isPicture(view.getDrawable()) && !dialog.isShowing());
	}

	@Test
	public void theSecondLoadersPhotoViewDialogClosesToo() throws Exception {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		PhotoView view = new PhotoView(activity);
		// The same dialog check as the previous test, for ImageDownLoader2.
		new ImageDownLoader2(activity, activity.getWindowManager().getDefaultDisplay()).loadImage(view, URL, activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		waitFor(() -> isPicture(view.getDrawable()) && !dialog.isShowing());
	}

	@Test
	public void aSizedLoadCropsTheDownloadedPicture() throws Exception {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ImageView view = new ImageView(activity);
		// activity.png is 96 x 64.
		new ImageDownLoader(activity, activity.getWindowManager().getDefaultDisplay()).loadImage(view,
				StubServer.BASE + "images/activity.png", activity, 40, 30);
		waitFor(() -> isPicture(view.getDrawable()));
		// Asking for 40 by 30 from the 96 by 64 picture gives a bitmap of exactly that size.
		assertEquals("40x30", size(view));
	}

	@Test
	public void theSecondLoadersCircleAndSizedLoadsCropTheDownloadedPicture() throws Exception {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ImageDownLoader2 loader = new ImageDownLoader2(activity, activity.getWindowManager().getDefaultDisplay());
		ImageView circle = new ImageView(activity);
		// Even though 120 is passed, the result is 64 by 64, the short side of the 96 by 64
		// source.
		loader.loadCircleImage(circle, StubServer.BASE + "images/activity.png", activity, 120);
		waitFor(() -> isPicture(circle.getDrawable()));
		// The circle is cut from the middle square of the picture.
		assertEquals("64x64", size(circle));

		ImageView sized = new ImageView(activity);
		loader.loadImage(sized, StubServer.BASE + "images/news.png", activity, 40, 30);
		waitFor(() -> isPicture(sized.getDrawable()));
		assertEquals("40x30", size(sized));
	}

	/**
	 * Formats the shown bitmap's size as "WxH", for example "40x30".
	 */
	private static String size(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	/**
	 * True only for a BitmapDrawable that Robolectric did not create from a resource id (it
	 * reports -1) and that has a bitmap. This separates a downloaded picture from the zhanweitu
	 * placeholder.
	 */
	private static boolean isPicture(Drawable drawable) {
		return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() == -1
				&& ((BitmapDrawable) drawable).getBitmap() != null;
	}

}
