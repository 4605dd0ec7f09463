/*
 * Models an auto-complete reply as two nullable public lists that the API client fills: items, a
 * list of item lists, and query, a list of strings. The check methods guard access to their first
 * elements, so callers test isValid or hasQuery before reading into them.
 */
package jp.quatenex.welsalio.android.viewer.repository.ac;

import java.util.ArrayList;

import jp.quatenex.welsalio.android.viewer.data.ac.AcItem;

public class GetAcResponse {

    public Items items = null;
    public Query query = null;

    public static class Items extends ArrayList<ArrayList<AcItem>> {

        public boolean isValud() {
            // True only when there is exactly one inner list and it is non-null, so an empty reply
            // or one with several lists fails.
            return (this.size() == 1) && (this.get(0) != null);
        }
    }

    public static class Query extends ArrayList<String> {

        public String getQuery() {
            return this.get(0);
        }

        public String getSecondQuery() {
            return this.get(1);
        }

        /**
         * getQuery and getSecondQuery read indexes 0 and 1, so both need this size of 2, and
         * toString calls both.
         */
        public boolean isValid() {
            return this.size() == 2;
        }

        @Override
        public String toString() {
            String queryString;
            StringBuilder sb = new StringBuilder();
            sb.append(Query.class.getSimpleName());
            sb.append(":query=")
                    .append(getQuery());
            sb.append(",query2=")
                    .append(getSecondQuery());
            queryString = sb.toString();
            return queryString;
        }
    }

    public Items getItems() {
        return this.items;
    }

    public Query getQuery() {
        return this.query;
    }

    public boolean hasItems() {
        // Looks only at the first inner list, so items must be non-null and non-empty first, as
        // isValid checks.
        return items.get(0).size() > 0;
    }

    public boolean hasQuery() {
        return (this.query != null) && (this.query.size() == 2);
    }

    public boolean isValid() {
        // Unlike Items.isValud, this accepts any number of inner lists as long as the first is
        // non-null, and it does not check the size of query.
        return (this.query != null) && (this.items != null) && (this.items.size() > 0) && (this.items.get(0) != null);
    }

}
