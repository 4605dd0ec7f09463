/*
 * Holds the parsed hot-entry list for the app widget: a Result with the items and a total count.
 */
package jp.quatenex.welsalio.android.viewer.repository.appwidget;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.appwidget.AppWidgetItem;

public class AppWidgetResponse {

    public static final String TAG = "AppWidgetResponse";

    public Result result;

    /**
     * Valid only when a result exists and its item list is non-null and non-empty; a result with
     * total 5 but an empty item list is still invalid.
     */
    public boolean isValid() {
        if (result == null) {
            return false;
        }
        if (result.getItems() == null) {
            return false;
        }
        if (result.getItems().size() == 0) {
            return false;
        }

        return true;
    }


    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Non-static inner class, so each Result is tied to an enclosing AppWidgetResponse instance.
     */
    public class Result {

        public List<AppWidgetItem> items;

        public long total;

        public List<AppWidgetItem> getItems() {
            return items;
        }

        public void setItems(List<AppWidgetItem> items) {
            this.items = items;
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }
    }

}
