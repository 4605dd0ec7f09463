package app.welsalio.crawl;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import app.tagedit.request.RequestContext;

/**
 * Screen that sends crawl requests and receives their outcome through ActivityRequestCallback.
 */
public interface CrawlRequestHandler extends RequestContext {

    /** The crawl finished; resultData holds the API answer. */
    void onRequestPartial(Request request, Bundle resultData);

    /** The crawl ended with a custom error. */
    void onRequestCompletedWithBundle(Request request, Bundle resultData);

    /** The crawl ended with a data error. */
    void onRequestCompleted(Request request);

    /** The crawl could not reach the server. */
    void onRequestFailed(Request request, int resultCode);

    /** The listener for a pending request after the screen was re-created. */
    RequestManager.RequestListener createRequestListener(Request request);
}
