/*
 * Stand-in web service: growth records and uploads (issue 5).
 */
package stubserver;

final class GrownRecordApi {

	private GrownRecordApi() {
	}

	static void register() {
	}

}
