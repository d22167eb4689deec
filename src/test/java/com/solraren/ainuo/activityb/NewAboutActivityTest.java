/*
 * Runs the about screen under Robolectric and checks its version label and its two rows. For each
 * row it takes the intent the tap started, builds the target screen from that intent, and checks
 * three things: the title bar, the address the web view loaded, and the page served at that
 * address, which must contain the same title.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solraren.ainuo.app.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewAboutActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void aboutShowsTheVersionAndOpensSummaryAndWebSite() throws Exception {
		NewAboutActivity about = Robolectric.buildActivity(NewAboutActivity.class).setup().get();
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_newabout_version)).getText().toString());

		// getNextStartedActivity removes the intent it returns, so each tap's intent is checked
		// before the next tap is made.
		about.findViewById(R.id.rl_newabout_subject).performClick();
		assertPage(shadowOf(about).getNextStartedActivity(), SummaryActivity.class, "简介",
				"http://cloud.edu-portal.example/services/introduction.html");
		about.findViewById(R.id.rl_newabout_website).performClick();
		assertPage(shadowOf(about).getNextStartedActivity(), WebSiteActivity.class, "官方网站",
				"http://cloud.example/index_parent.html");
	}

	/**
	 * Builds the screen from the very intent the about screen sent, so whatever extras the target
	 * reads are the real ones. The expected title must then match both the title bar and the
	 * page's h3 heading.
	 */
	private void assertPage(Intent intent, Class<? extends BaseActivity> screen, String title, String url) throws Exception {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		BaseActivity page = Robolectric.buildActivity(screen, intent).setup().get();
		assertEquals(title, page.tv_title.getText().toString());
		// Robolectric's web view loads nothing; its shadow only records the address of the last
		// loadUrl call.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_summary)).getLastLoadedUrl());
		// The bytes are decoded as UTF-8 because the title being searched for is Chinese.
		assertTrue(new String(fetch(url), StandardCharsets.UTF_8).contains("<h3>" + title + "</h3>"));
	}

}
