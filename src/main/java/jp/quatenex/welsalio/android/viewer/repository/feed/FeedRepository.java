/*
 * Builds and sends feed requests through the secondary API client: getFeeds fetches a page of
 * feeds and getFeedsCount fetches counts, each turning a request object into query parameters on a
 * fixed path. A field equal to the request class's DEFAULT marker is left out, except that
 * getFeedsCount sends an unset start as 0. Both methods pass on IOException from the client.
 */
package jp.quatenex.welsalio.android.viewer.repository.feed;

import app.util.StringUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepository;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedRepository implements WebServiceRepository {
    public static GetFeedsResponse getFeeds(GetFeedsRequest request) throws IOException {
        final StringBuilder builder = new StringBuilder();
        final String urlString = StringUtils.appendPath(builder, "bm/v2/feeds");

        final List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("tagId", String.valueOf(request.getTagId())));
        // Example: newRecentFeedsRequest(5, 20) yields tagId=5, start=0 and limit=20, with end
        // left out.
        if (request.getStart() != GetFeedsRequest.DEFAULT) {
            nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(request.getStart())));
        }
        if (request.getEnd() != GetFeedsRequest.DEFAULT) {
            nameValuePairs.add(new BasicNameValuePair("end", String.valueOf(request.getEnd())));
        }
        if (request.getLimit() != GetFeedsRequest.DEFAULT) {
            nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(request.getLimit())));
        }

        return App.getSecondaryApiClient().get(GetFeedsResponse.class, urlString, nameValuePairs);
    }

    public static GetFeedsCountResponse getFeedsCount(GetFeedsCountRequest request) throws IOException {
        final StringBuilder builder = new StringBuilder();
        final String urlString = StringUtils.appendPath(builder, "bm/v2/feedsCount");

        final List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("tagId", String.valueOf(request.getTagId())));
        if (request.getStart() != GetFeedsCountRequest.DEFAULT) {
            nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(request.getStart())));
        } else {
            // Unlike getFeeds, an unset start is sent as 0 rather than left out.
            nameValuePairs.add(new BasicNameValuePair("start", "0"));
        }

        // Only when asked is hasTotal=1 added; callers check hasTotalCount on the result before
        // reading the total.
        if (request.getRequestTotalCount()) {
            nameValuePairs.add(new BasicNameValuePair("hasTotal", "1"));
        }

        return App.getSecondaryApiClient().get(GetFeedsCountResponse.class, urlString, nameValuePairs);
    }
}
