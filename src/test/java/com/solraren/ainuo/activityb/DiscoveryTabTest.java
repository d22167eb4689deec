/*
 * Robolectric tests for the discovery tab of MainActivity. Each test signs in through
 * AppTestSupport, builds the home screen, switches to the tab and checks the AutoScrollViewPager
 * banner against the photo list StubServer serves. openDiscoveryTab is the shared entry point and
 * returns the banner. Tests then wait for the adapter that a background AsyncTask sets, and step
 * the paused main looper's clock to watch the banner advance.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTabTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	private static AutoScrollViewPager openDiscoveryTab(Intent main) {
		// setup() runs create, start and resume, so the tab bar exists before the click.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		home.findViewById(R.id.rb_main_discovery).performClick();
		// The click's work is posted to the paused main looper; idling runs it before the title is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发现", home.tv_title.getText().toString());
		return (AutoScrollViewPager) home.findViewById(R.id.vp_discovery);
	}

	@Test
	public void discoveryTabShowsTheSchoolsPhotosAndMovesOnByItself() throws Exception {
		AutoScrollViewPager banner = openDiscoveryTab(signIn("zhangsan", "123456"));
		// The adapter is set only when the photo request answers off the main thread, so the test
		// polls instead of asserting at once.
		waitFor(() -> banner.getAdapter() != null);
		assertEquals(StubServer.data.getJSONObject("discovery").getJSONArray("topPhotos").length(),
				banner.getAdapter().getCount());
		assertEquals(0, banner.getCurrentItem());

		// Advancing the looper clock by 4 seconds fires the banner's scheduled scroll once, moving
		// it from item 0 to item 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, banner.getCurrentItem());
	}

	@Test
	public void photosArrivingAfterTheTabWasLeftAreDropped() throws Exception {
		Intent main = signIn("zhangsan", "123456");
		// AsyncTasks run one after another: the photos' task waits behind this one, a slow answer.
		CountDownLatch answer = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		// Opening the tab queues the photos' task behind the blocked one, so it cannot answer
		// before the tab is left.
		AutoScrollViewPager banner = openDiscoveryTab(main);
		banner.getRootView().findViewById(R.id.rb_main_dynamic).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Releasing the latch lets the photos' task run; the marker queued next on the same serial
		// executor runs only after it, so once the marker is set the photos' answer is already
		// posted to the main looper.
		answer.countDown();
		AtomicBoolean photosAnswered = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> photosAnswered.set(true));
		waitFor(photosAnswered::get);
		// Runs the photos' result on the main thread; since the tab was already left, the banner
		// must still have no adapter.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, banner.getAdapter());
	}

	@Test
	public void bannerStartsOverAfterTheLastPhotoAndReportsAFailedLoad() throws Exception {
		AutoScrollViewPager banner = openDiscoveryTab(signIn("lisi", "654321"));
		waitFor(() -> banner.getAdapter() != null);
		// Two 4-second steps move this account's banner from 0 to 2, and one more wraps it to 0,
		// so its school has three photos.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(2, banner.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, banner.getCurrentItem());

		// With no stored user id and an empty intent, the photo request fails and the screen
		// reports it with a toast instead of filling the banner.
		RuntimeEnvironment.getApplication().getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit()
				.remove("userid").commit();
		openDiscoveryTab(new Intent());
		waitFor(() -> "获取数据出错".equals(ShadowToast.getTextOfLatestToast()));
	}

}
