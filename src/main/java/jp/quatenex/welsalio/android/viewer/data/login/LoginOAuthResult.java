/*
 * Holds the outcome of an OAuth login: a numeric result and a next url.
 */
package jp.quatenex.welsalio.android.viewer.data.login;

import java.io.Serializable;

public class LoginOAuthResult  implements Serializable {
    public static final long serialVersionUID = 1L;

    public Long loginResult;
    public String nextUrl;

    public long getLoginResult() {
        // The boxed field can be absent, so null is reported as -1 instead of failing on unboxing.
        if (loginResult == null) {
            return -1;
        }
        return loginResult;
    }

    public String getNextUrl() {
        return nextUrl;
    }
}
