/*
 * Sends tag requests to the secondary API client under bm/v2/tags. getTags and searchTags turn
 * request objects into query parameters for a GET, and postTags sends its request as JSON.
 * Parameters left at their unset markers are not sent. IOException from the client passes straight
 * to callers, with no fallback object as in the push calls.
 */
package jp.quatenex.welsalio.android.viewer.repository.tag;

import android.annotation.SuppressLint;

import app.util.StringUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepository;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

import org.apache.http.message.BasicNameValuePair;

public class TagRepository implements WebServiceRepository {

    public enum Order {
        NONE, HISTORY, FREQUENCY, USERSORT
    }

    public static final long TAG_ID_ALL = 1L;

    /**
     * Silences the lint warning about calling toLowerCase without a Locale.
     */
    @SuppressLint("DefaultLocale")
    public static GetTagsResponse getTags(final GetTagsRequest request) throws IOException {

        final StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(StringUtils.buildPath(new StringBuilder(), "bm/v2/tags"));

        List<BasicNameValuePair> params = new LinkedList<>();

        // The order is sent as its lower-cased first letter: HISTORY sends order=h, FREQUENCY
        // sends order=f and USERSORT sends order=u. A null order or NONE sends nothing.
        if (request.getOrder() != null && !request.getOrder().equals(Order.NONE)) {
            String value = String.valueOf(request.getOrder().name().toLowerCase().charAt(0));
            params.add(new BasicNameValuePair("order", value));
        }
        // -32768 marks a parameter that is not sent
        if (request.getOffset() != -32768) {
            params.add(new BasicNameValuePair("offset", String.valueOf(request.getOffset())));
        }
        if (request.getLimit() != -32768) {
            params.add(new BasicNameValuePair("limit", String.valueOf(request.getLimit())));
        }

        return App.getSecondaryApiClient().get(GetTagsResponse.class, pathBuilder.toString(), params);
    }

    public static WebServiceRepositoryResponse postTags(final PostTagsRequest request)
            throws IOException {

        final StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(StringUtils.buildPath(new StringBuilder(), "bm/v2/tags"));

        // The reply is parsed as GetTagsResponse but returned as its base type, so callers must
        // cast it to read result.
        return App.getSecondaryApiClient().postJson(GetTagsResponse.class, pathBuilder.toString(), request);
    }

    public static SearchTagsResponse searchTags(final SearchTagsRequest request) throws IOException {
        final StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(StringUtils.buildPath(new StringBuilder(), "bm/v2/tags/search"));

        final List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

        // Only a null keyword is left out; an empty one is still sent.
        if (request.getKeyword() != null) {
            params.add(new BasicNameValuePair("keyword", request.getKeyword()));
        }
        if (request.getOffset() != -32768) {
            params.add(new BasicNameValuePair("offset", String.valueOf(request.getOffset())));
        }
        if (request.getLimit() != -32768) {
            params.add(new BasicNameValuePair("limit", String.valueOf(request.getLimit())));
        }
        return App.getSecondaryApiClient().get(SearchTagsResponse.class, pathBuilder.toString(), params);
    }
}
