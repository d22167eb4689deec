/*
 * Stand-in web service: profile, password, feedback and help (issue 6).
 */
package stubserver;

final class PersonalApi {

	private PersonalApi() {
	}

	static void register() {
	}

}
