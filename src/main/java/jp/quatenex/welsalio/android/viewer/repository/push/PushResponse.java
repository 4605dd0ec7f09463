/*
 * Parsed reply of the push endpoints. result carries the notification flag and is null in the
 * empty fallback object.
 */
package jp.quatenex.welsalio.android.viewer.repository.push;

import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class PushResponse extends WebServiceRepositoryResponse {
    public Result result;

    public static class Result {

        public boolean notification;
    }
}
