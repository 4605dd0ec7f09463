/*
 * Stub: stands in for the social-login SDK's API client (line.api.core.ApiClient), which no
 * registry serves. Only ApiClientHolder makes one; nothing calls it.
 */
package line.api.core;

public class ApiClient {
}
