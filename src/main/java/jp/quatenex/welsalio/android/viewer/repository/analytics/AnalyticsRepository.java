/*
 * Builds the analytics URLs and fetches each one with a GET through the secondary API client,
 * returning the matching response type. Most methods start from App.getApiEndpoint(), then add a
 * fixed path, the period type, an optional id, and offset and length paging as query text.
 * getSummary and getWorksCount instead build only the path through StringUtils.appendAndBuild.
 * Null is passed where getAc passes form parameters, so every value is written into the URL string
 * itself. All methods are static and keep no state, and an IOException from the client passes
 * straight to the caller.
 */
package jp.quatenex.welsalio.android.viewer.repository.analytics;

import app.util.StringUtils;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepository;

/**
 * Repository for analytics
 *
 */
public class AnalyticsRepository implements WebServiceRepository {

	// リクエスト引数定数
	public static final int REQUEST_PARAM_GET_TODAY = 0;
	/**
	 * The methods take the period as a String, so callers convert one of these ints first; for
	 * example, 7 becomes "7" in .../graph/7/<id>.
	 */
	public static final int REQUEST_PARAM_GET_YESTERDAY = 1;
	public static final int REQUEST_PARAM_GET_WEEK = 7;
	public static final int REQUEST_PARAM_GET_MONTH = 30;
    public static final int REQUEST_PARAM_GET_THREEMONTH = 90;
    public static final int REQUEST_PARAM_GET_ALL = -1;
    /**
     * Default page sizes and starting offsets for the query and referer lists, passed as the
     * offset and length arguments.
     */
    public static final int REQUEST_PARAM_GET_WORD_LENGTH = 5;
    public static final int REQUEST_PARAM_GET_WORD_OFFSET = 0;
    public static final int REQUEST_PARAM_GET_REFERER_LENGTH = 5;
    public static final int REQUEST_PARAM_GET_REFERER_OFFSET = 0;

    // リクエストアクセス種別
    public static enum REQUEST_INCENTIVE_TYPE {
        NONE,
        EXPECT,
        SETTLE,
    };

    /**
     * サマリ情報のget
     *
     * @return レスポンスデータ
     */
    public static AnalyticsSummaryGetResponse getSummary() throws IOException {
        AnalyticsSummaryGetResponse response;

        String requestPath = "mymatome/access/summary";
        // The path goes through StringUtils.appendAndBuild instead of being appended to
        // App.getApiEndpoint() as in the methods below.
        String url = StringUtils.appendAndBuild(new StringBuilder(), requestPath);

        response = App.getSecondaryApiClient().get(AnalyticsSummaryGetResponse.class, url, null);

        return response;
    }
    
    /**
     * グラフ情報のget
     *
     * @return レスポンスデータ
     */
    public static AnalyticsGraphGetResponse getGraph(String requestType, String requestId) throws IOException {
        AnalyticsGraphGetResponse response;

        // The period and id become path segments; for example, requestType "7" and requestId "abc"
        // give <endpoint>mymatome/access/graph/7/abc.
        StringBuilder url = new StringBuilder();
        url.append(App.getApiEndpoint());
        url.append("mymatome/access/graph/");
        url.append(requestType);
        url.append("/");
        url.append(requestId);

        response = App.getSecondaryApiClient().get(AnalyticsGraphGetResponse.class, url.toString(), null);

        return response;
    }

    /**
     * 流入クエリデータのget
     *
     * @return レスポンスデータ
     */
    public static AnalyticsWordGetResponse getQuery(String requestType, String requestId, int offset, int length) throws IOException {
        AnalyticsWordGetResponse response;

        StringBuilder url = new StringBuilder();
        url.append(App.getApiEndpoint());
        url.append("mymatome/access/query/");
        url.append(requestType);
        url.append("/");
        url.append(requestId);
        // Paging is written as query text; with offset 0 and length 5, the tail reads
        // ?&offset=0&length=5, after the period and id segments.
        url.append("?&offset=");
        url.append(offset);
        url.append("&length=");
        url.append(length);

        response = App.getSecondaryApiClient().get(AnalyticsWordGetResponse.class, url.toString(), null);

        return response;
    }

    /**
     * ユーザーグラフ情報のget
     *
     * @param requestType 期間
     * @return レスポンスデータ
     */
    public static AnalyticsGraphGetResponse getGraphUser(String requestType) throws IOException {
        AnalyticsGraphGetResponse response;

        // Same graph route without an id segment: requestType follows the trailing slash, so "30"
        // gives .../graphuser/30.
        String requestPath = "mymatome/access/graphuser/";
        StringBuilder url = new StringBuilder();
        url.append(App.getApiEndpoint())
                .append(requestPath)
                .append(requestType);

        response = App.getSecondaryApiClient().get(AnalyticsGraphGetResponse.class, url.toString(), null);

        return response;
    }

    /**
     * ユーザー流入クエリデータのget
     *
     * @param offset
     * @param length
     * @return レスポンスデータ
     */
    public static AnalyticsWordGetResponse getQueryUser(String requestType, int offset, int length) throws IOException {
        AnalyticsWordGetResponse response;

        // User-wide form of getQuery: there is no id segment, and paging starts with ?offset=, so
        // "7", 0 and 5 give .../queryuser/7?offset=0&length=5.
        String requestPath = "mymatome/access/queryuser/";
        StringBuilder url = new StringBuilder();
        url.append(App.getApiEndpoint())
                .append(requestPath)
                .append(requestType)
                .append("?offset=")
                .append(offset)
                .append("&length=")
                .append(length);

        response = App.getSecondaryApiClient().get(AnalyticsWordGetResponse.class, url.toString(), null);

        return response;
    }

    /**
     * 流入元データのget
     *
     * @return レスポンスデータ
     */
    public static AnalyticsRefererGetResponse getReferer(String requestType, String requestId, int offset, int length) throws IOException {
        AnalyticsRefererGetResponse response;

        // For example, period "7", id "abc", offset 0 and length 5 give
        // .../referer/7/abc?offset=0&length=5; the REFERER constants supply these defaults.
        StringBuilder url = new StringBuilder();
        url.append(App.getApiEndpoint());
        url.append("mymatome/access/referer/");
        url.append(requestType);
        url.append("/");
        url.append(requestId);
        url.append("?offset=");
        url.append(offset);
        url.append("&length=");
        url.append(length);

        response = App.getSecondaryApiClient().get(AnalyticsRefererGetResponse.class, url.toString(), null);

        return response;
    }

    /**
     * ユーザー流入元データのget
     *
     * @param offset
     * @param length
     * @return レスポンスデータ
     */
    public static AnalyticsRefererGetResponse getRefererUser(String requestType, int offset, int length) throws IOException {
        AnalyticsRefererGetResponse response;

        // Same paging as getReferer but without the id segment.
        String requestPath = "mymatome/access/refereruser/";
        StringBuilder url = new StringBuilder();
        url.append(App.getApiEndpoint())
                .append(requestPath)
                .append(requestType)
                .append("?offset=")
                .append(offset)
                .append("&length=")
                .append(length);

        response = App.getSecondaryApiClient().get(AnalyticsRefererGetResponse.class, url.toString(), null);

        return response;
    }

    /**
     * 収益予測情報のget
     *
     * @return レスポンスデータ
     */
    public static AnalyticsIncentiveExpectGetResponse getIncentiveExpect(int offset) throws IOException {
        AnalyticsIncentiveExpectGetResponse response;

        StringBuilder url = new StringBuilder();
        url.append(App.getApiEndpoint());
        // The offset is the last path segment rather than a query value, so offset 0 gives
        // .../exp/0.
        url.append("incentive/report/G/exp/");
        url.append(offset);

        response = App.getSecondaryApiClient().get(AnalyticsIncentiveExpectGetResponse.class, url.toString(), null);

        return response;
    }

    /**
     * 収益確定情報のget
     *
     * @return レスポンスデータ
     */
    public static AnalyticsIncentiveSettleGetResponse getIncentiveSettle(int offset) throws IOException {
        AnalyticsIncentiveSettleGetResponse response;

        StringBuilder url = new StringBuilder();
        url.append(App.getApiEndpoint());
        // The offset is appended as a path segment here too, so offset 2 gives .../settle/2.
        url.append("incentive/report/G/settle/");
        url.append(offset);

        response = App.getSecondaryApiClient().get(AnalyticsIncentiveSettleGetResponse.class, url.toString(), null);

        return response;
    }

    /**
     * ユーザーのミッション数を取得
     *
     * @return レスポンスデータ
     */
    public static AnalyticsWorksCountGetResponse getWorksCount() throws IOException {
        AnalyticsWorksCountGetResponse response;

        String requestPath = "mymatome/works/count";
        // Like getSummary, this builds only the path through StringUtils.appendAndBuild.
        String url = StringUtils.appendAndBuild(new StringBuilder(), requestPath);

        response = App.getSecondaryApiClient().get(AnalyticsWorksCountGetResponse.class, url, null);

        return response;
    }

    /**
     * ユーザーのミッションリストのget
     *
     * @return レスポンスデータ
     */
    public static AnalyticsWorksListGetResponse getWorksList(String requestType, int offset, int length, String sort) throws IOException {
        AnalyticsWorksListGetResponse response;

        String requestPath = "mymatome/access/works/";
        StringBuilder url = new StringBuilder();
        // The sort argument is sent as order=; for example, "30", 0, 10 and "asc" give
        // .../works/30?offset=0&length=10&order=asc.
        url.append(App.getApiEndpoint())
                .append(requestPath)
                .append(requestType)
                .append("?offset=")
                .append(offset)
                .append("&length=")
                .append(length)
                .append("&order=").append(sort);

        response = App.getSecondaryApiClient().get(AnalyticsWorksListGetResponse.class, url.toString(), null);

        return response;
    }

    // works-listのsort順
    public static final String WORKS_SORT_ORDER_ASC = "asc";
    public static final String WORKS_SORT_ORDER_DESC = "desc";

    // works-listのsort種類
    // PV順
    public static final String WORKS_SORT_TYPE_PV = "pv";
    // 生成日順
    public static final String WORKS_SORT_TYPE_CREATED = "created";
    // 更新日順
    public static final String WORKS_SORT_TYPE_UPDATED = "updated";

    /**
     * Holds the same page size of 10 as a String, while REQUEST_PARAM_GET_WORKS_LENGTH_DEFAULT is
     * the int that getWorksList's length parameter takes.
     */
    public static final String WORKS_LENGTH_DEFAULT = "10";
    public static final int REQUEST_PARAM_GET_WORKS_OFFSET_START = 0;
    public static final int REQUEST_PARAM_GET_WORKS_LENGTH_DEFAULT = 10;

}
