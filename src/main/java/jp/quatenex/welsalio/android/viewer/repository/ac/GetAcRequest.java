/*
 * Holds the two inputs of an auto-complete lookup: official starts at 1, and only the query is set
 * by the constructor.
 */
package jp.quatenex.welsalio.android.viewer.repository.ac;

public class GetAcRequest {

    /** 公式のみか否か  */
    public long official = 1;
    public String query;

    public GetAcRequest(String query) {
        this.query = query;
    }

    public long getOfficial() {
        return official;
    }

    public String getQuery() {
        return query;
    }
}
