/*
 * Stub: stands in for the social-login SDK's asynchronous call event (line.api.listener.ApiEvent),
 * which no registry serves; only named by ResultListener and ErrorListener, never built or read.
 */
package line.api.listener;

public class ApiEvent {
}
