/*
 * Stand-in web service: main screen's first tab and its six tiles (issue 3).
 */
package stubserver;

final class HomeApi {

	private HomeApi() {
	}

	static void register() {
	}

}
