/*
 * Holds account details as four strings, a device email, an email, a mid and a nickname, each
 * returned by its getter exactly as stored and serializable along with its holder.
 */
package jp.quatenex.welsalio.android.viewer.data.login;

import java.io.Serializable;

public class MyInfoResult implements Serializable {
    public static final long serialVersionUID = 1L;

    public String deviceEmail;
    public String email;
    public String mid;
    public String nickname;

    public String getDeviceEmail() {
        return deviceEmail;
    }

    public String getEmail() {
        return email;
    }

    public String getMid() {
        return mid;
    }

    public String getNickname() {
        return nickname;
    }
}
