/*
 * Wraps a single MyInfoResult as its result field; getResult returns it unchanged, possibly null.
 */
package jp.quatenex.welsalio.android.viewer.data.login;

import java.io.Serializable;

public class MyInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public MyInfoResult result;

    public MyInfoResult getResult() {
        return result;
    }
}
