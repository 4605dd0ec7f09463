/*
 * Maps each of the four RequestManager outcomes onto one CrawlRequestHandler callback, and each
 * first takes the request off getRequests(), so the handler already sees it as answered.
 */
package app.welsalio.crawl;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * Passes the outcome of a crawl request to its screen, after taking the request off the screen's
 * pending list.
 */
public class ActivityRequestCallback implements RequestManager.RequestListener {

    public final CrawlRequestHandler activity;

    public ActivityRequestCallback(CrawlRequestHandler activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        activity.getRequests().remove(request);
        activity.onRequestPartial(request, resultData);
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        activity.getRequests().remove(request);
        activity.onRequestFailed(request, statusCode);
    }

    @Override
    public void onRequestDataError(Request request) {
        // A data error reaches the screen through onRequestCompleted, with no result data.
        activity.getRequests().remove(request);
        activity.onRequestCompleted(request);
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        // A custom error keeps its result Bundle, which goes to onRequestCompletedWithBundle.
        activity.getRequests().remove(request);
        activity.onRequestCompletedWithBundle(request, resultData);
    }
}
