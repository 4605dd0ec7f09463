/*
 * Carries a result code, a result message and a status code, and counts as valid only when the
 * status is 200 and the result code is 1000.
 */
package jp.quatenex.welsalio.android.viewer.repository;

public class WebServiceRepositoryResponse {
    public long resultCode;
    public String resultMessage;
    public long statusCode;

    public long getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    public long getStatusCode() {
        return this.statusCode;
    }

    /**
     * Only null counts as having no message; an empty string still returns true.
     */
    public boolean hasResultMessage() {
        return this.resultMessage != null;
    }

    public boolean isValidStatus() {
        return this.statusCode == 200;
    }

    public boolean isValidResult() {
        return this.resultCode == 1000;
    }

    public boolean isValid() {
        return isValidStatus() && isValidResult();
    }
}
