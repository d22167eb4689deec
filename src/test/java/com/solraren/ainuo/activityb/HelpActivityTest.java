/*
 * Signs in, opens the help screen and checks that its web view was sent to the stub server's help
 * page, then fetches that same URL directly to prove the page answers 200 with the expected text.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Before
	public void startServer() throws Exception {
		// Runs before every test, so each test here starts against the stub server's base address.
		StubServer.start();
	}

	@Test
	public void helpOpensTheServicesHelpPage() throws Exception {
		signIn("zhangsan", "123456");
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		WebView webView = (WebView) help.findViewById(R.id.wv_help);

		String url = StubServer.BASE + "pages/help.html";
		// The shadow only records the requested URL, so the page body is checked below by a
		// separate HTTP fetch.
		waitFor(() -> url.equals(shadowOf(webView).getLastLoadedUrl()));
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		try (InputStream in = page.getInputStream()) {
			// The body is decoded as UTF-8 because the marker being searched for is Chinese text.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("帮助"));
		}
	}

}
