package lan.notice.model;

public class UrlPair {
    public String host;
    public String query;

    public UrlPair() {
        host = "";
        query = "";
    }

    /**
     * Always joins host and query with "?"; with both left at their empty defaults it returns "?",
     * and an empty query leaves a trailing "?".
     */
    public String buildUrl() {
        return host + "?" + query;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("LanSchmePair [host=").append(host).append(", query=").append(query).append("]")
                .toString();
    }
}
