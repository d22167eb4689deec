/*
 * Stand-in web service: the second tab, the update check and the discovery screens (issue 4).
 */
package stubserver;

final class DiscoveryApi {

	private DiscoveryApi() {
	}

	static void register() {
	}

}
