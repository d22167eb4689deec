/*
 * Stand-in web service: contacts (issue 7).
 */
package stubserver;

final class ContactsApi {

	private ContactsApi() {
	}

	static void register() {
	}

}
