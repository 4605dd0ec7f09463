/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package welsalio.listener;

public interface WelsalioListener {
}
