/*
 * An Apache HttpClient request interceptor that adds a gzip Accept-Encoding header to each request
 * it processes.
 */
package app.api.bookmarktag;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the server for a gzip-compressed body; BookmarkTagApi.GzipResponseInterceptor unwraps it.
 */
public class RequestInterceptor implements HttpRequestInterceptor {
    public final BookmarkTagApi api;

    public RequestInterceptor(BookmarkTagApi api) {
        this.api = api;
    }

    @Override
    public void process(HttpRequest request, HttpContext context) {
        // A caller's own Accept-Encoding header is kept as it is, and no second one is added.
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}
