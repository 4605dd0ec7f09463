/*
 * Fetches a one-time API token from the "token" endpoint through the secondary API client. Any
 * reply that isValid rejects is turned into an exception, so a returned response has always passed
 * isValid.
 */
package jp.quatenex.welsalio.android.viewer.repository.apitoken;

import app.util.StringUtils;

import java.io.IOException;

import app.net.api.ApiTokenException;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.apitoken.OneTimeApiTokenResponse;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepository;

/**
 * ワンタイムAPI-TokenのRepository
 * /token呼び出し
 */
public class OneTimeApiTokenRepository implements WebServiceRepository {

    /**
     * トークンの取得
     * @throws IOException レスポンスが不正な場合
     */
    public static OneTimeApiTokenResponse getOneTimeApiToken() throws IOException {
        String uri = StringUtils.buildUrl(new StringBuilder(), "token");
        OneTimeApiTokenResponse res = App.getSecondaryApiClient().get(OneTimeApiTokenResponse.class, uri, null);
        if (!res.isValid()) {
            // A 401 error becomes ApiTokenException, kept separate from the IOException used for
            // every other failure.
            if (res.getError().getCode() == 401) {
                throw new ApiTokenException();
            }
            // Falls back to a generic message when the server supplied none.
            String meg = "invalid response";
            if (res.getError().getMsg() != null) {
                meg = res.getError().getMsg();
            }
            throw new IOException(meg);
        }
        return res;
    }
}
