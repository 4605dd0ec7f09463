package line.api.listener;

/**
 * Marker interface for API listeners.
 *
 */
public interface ApiListener {
}
