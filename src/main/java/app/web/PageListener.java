package app.web;

/**
 * A interface for communication between a host view and client.
 */
public interface PageListener {
  /**
   * All methods receive the URL given by the WebView callback.
   */
  void onPageStart(String uri);
  void onPageEnd(String uri);
  void onConnectError(String uri);
  void onHostError(String uri);
}
