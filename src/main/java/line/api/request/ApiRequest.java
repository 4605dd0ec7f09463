package line.api.request;

/**
 * Base interface for all API requests.
 *
 */
public interface ApiRequest {
}
