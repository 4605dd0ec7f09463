/*
 * Loads the first page of hot entries for the app widget through the primary API client.
 * Exceptions from the request are swallowed and replaced by an empty AppWidgetResponse, whose
 * isValid() is false because its result is null.
 */
package jp.quatenex.welsalio.android.viewer.repository.appwidget;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepository;

public class AppWidgetRepository implements WebServiceRepository{

    public static final String TAG = "AppWidgetRepository";

    public static final int HOTENTRY_SIZE = 20;

    public static AppWidgetResponse getAppWidgetItems() {

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(App.getApiEndpoint());
        urlBuilder.append("toppage/list/hot/1/"); //pageは1固定
        // With HOTENTRY_SIZE at 20 the path ends in toppage/list/hot/1/20.
        urlBuilder.append(HOTENTRY_SIZE);

        AppWidgetResponse res;

        try {

            res = App.getApiClient().get(AppWidgetResponse.class, urlBuilder.toString(), null);

        } catch (Exception e) {
            res = new AppWidgetResponse();
        }

        return res;
    }

}
