/*
 * Checks that EscapeUnescape.unescape decodes the %XX and %uXXXX forms written by JavaScript's
 * escape. Malformed sequences and a trailing bare % are left as they stand.
 */
package com.solraren.ainuo.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EscapeUnescapeTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void reversesJavaScriptEscapeAndKeepsWhatIsNotEscaped() {
		// escape("<p>你好 世界, 100%</p>")
		assertEquals("<p>你好 世界, 100%</p>",
				EscapeUnescape.unescape("%3Cp%3E%u4F60%u597D%20%u4E16%u754C%2C%20100%25%3C/p%3E"));
		// %zz has no hex digits and %u12 has only two, so both stay literal; %20 becomes a space,
		// and + is not turned into a space.
		assertEquals("a+b%zz%u12 %", EscapeUnescape.unescape("a+b%zz%u12%20%"));
		// Empty input gives empty output.
		assertEquals("", EscapeUnescape.unescape(""));
	}

}
