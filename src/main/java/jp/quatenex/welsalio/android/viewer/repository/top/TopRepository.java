/*
 * Builds requests for the v2/top and v2/top/latest endpoints and sends them through the app-wide
 * API client, passing the response class the reply should be mapped to. getTop also copies
 * category ids into every returned item, while getLatest returns the reply as received. Both pass
 * on any IOException from the client call.
 */
package jp.quatenex.welsalio.android.viewer.repository.top;

import app.util.StringUtils;


import java.io.IOException;
import java.util.LinkedList;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepository;

import org.apache.http.message.BasicNameValuePair;

public class TopRepository implements WebServiceRepository {

	public static final int DEFAULT_TOP_PAGE = 1;

	public static GetTopResponse getTop(GetTopRequest request) throws IOException {
		final String path = StringUtils.buildPath(
				new StringBuilder(), "v2/top");

		final LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

		// Joins ids with commas and no spaces: ids {10, 20, 30} become "10,20,30", and an empty
		// array yields an empty value.
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < request.getIds().length; ++i) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(request.getIds()[i]);
		}
		params.add(new BasicNameValuePair("ids", sb.toString()));

		// Pages are joined the same way and sent as their own parameter, so {1, 2} becomes "1,2";
		// nothing here pairs them with ids by position.
		final StringBuilder sb2 = new StringBuilder();
		for (int i = 0; i < request.getPages().length; ++i) {
			if (i > 0) {
				sb2.append(",");
			}
			sb2.append(request.getPages()[i]);
		}
		params.add(new BasicNameValuePair("pages", sb2.toString()));

		final GetTopResponse response = App.getApiClient().get(GetTopResponse.class, path, params);
		// A null reply is returned as is; only a non-null one gets fillCategoryIds, so its items
		// carry their category id before callers see them.
		if (response != null) {
			response.fillCategoryIds();
		}
		return response;
	}

	public static GetLatestResponse getLatest(GetLatestRequest request) throws IOException {
		final String path = StringUtils.buildPath(
				new StringBuilder(), "v2/top/latest");

		final LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

		final StringBuilder sb = new StringBuilder();
		// Comma-joins the requested ids into the ids parameter, as getTop does.
		for (int i = 0; i < request.getIds().length; ++i) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(request.getIds()[i]);
		}
		params.add(new BasicNameValuePair("ids", sb.toString()));

		// Unlike getTop, the reply is returned exactly as the client produced it, including null.
		return App.getApiClient().get(GetLatestResponse.class, path, params);
	}

}
