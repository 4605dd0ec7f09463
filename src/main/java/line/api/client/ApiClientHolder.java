/*
 * Lazily creates a shared ApiClient on the first getClient call, checking again under a class-wide
 * lock before constructing it.
 */
package line.api.client;

import line.api.core.ApiClient;

/**
 * Singleton holder for ApiClient
 *
 */
public class ApiClientHolder {

	public static ApiClient client;

	public final static ApiClient getClient() {
		if (client == null) {
			synchronized (ApiClientHolder.class) {
				if (client == null) {
					client = new ApiClient();
				}
			}
		}
		return client;
	}
}
