package jp.quatenex.welsalio.android.viewer.repository.welsalio;

import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

/**
 * The API's answer for one list page (odai/{id}); Gson fills it by field name.
 */
public class WelsalioResponse extends WebServiceRepositoryResponse {

    public static class Result {
        public String name;
        public String imageUrl;

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * Stays null when the response has no result object. Callers check it before reading name or
     * imageUrl.
     */
    public Result result;

    public Result getResult() {
        return result;
    }
}
