/*
 * Calls the notification endpoints of the main API client. One call counts an app open from a push
 * by its pid. The other two turn notifications on or off for a device token, which is posted with
 * push type "GCM". When one of these methods returns, the result is never null: a null reply from
 * the client becomes a fresh empty PushResponse from error(), and so does an IOException in the
 * open counter.
 */
package jp.quatenex.welsalio.android.viewer.repository.push;

import android.content.Context;

import app.util.StringUtils;

import java.io.IOException;
import java.util.Locale;

import jp.quatenex.welsalio.android.viewer.App;

public class PushRepository {
    public static final String TAG = PushResponse.class.getSimpleName();

    /**
     * String.format fills the %s in the path with pid, so a pid of "abc" gives counter?pid=abc,
     * and a null pid is written as "null".
     */
    public static PushResponse notifyOpenFromPush(final String pid, final Context context) {
        final String path = StringUtils.buildPath(new StringBuilder(),
                "v2/notification/counter?pid=%s");

        try {
            // Keeps the catch legal: the client may throw IOException without declaring it.
            if (false) {
                throw (IOException) null;
            }

            final String pathWithQueries =
                    String.format(Locale.getDefault(), path, pid);

            PushResponse response = App.getApiClient().get(PushResponse.class, pathWithQueries, null);

            if (response == null) {
                return error();
            }

            return response;
        } catch (IOException e) {
            return error();
        }
    }

    /**
     * The fallback result is a PushResponse with no fields set, so its result field stays null.
     */
    public static PushResponse error() {
        return new PushResponse();
    }

    /**
     * This is the body sent by both status calls, and its private constructor means only this
     * class can build it.
     */
    public static class PushRequest {
        private PushRequest(final String deviceToken, final String pushType) {
            this.deviceToken = deviceToken;
            this.pushType = pushType;
        }

        public String deviceToken;
        public String pushType;
    }

    /**
     * Posts to status/on. On a null reply it hands back error() instead of null.
     */
    public static PushResponse registrationGcmId(final String deviceToken, final Context context) {
        final String path = StringUtils.buildPath(new StringBuilder(), "v2/notification/status/on");

        PushRequest request = new PushRequest(deviceToken, "GCM");

        final PushResponse response = App.getApiClient().post(path, request, PushResponse.class);

        if (response == null) {
            return error();
        }

        return response;
    }

    /**
     * Same as registrationGcmId, but it posts to status/off.
     */
    public static PushResponse unregistrationGcmId(final String deviceToken, final Context context) {
        final String path = StringUtils.buildPath(new StringBuilder(), "v2/notification/status/off");

        PushRequest request = new PushRequest(deviceToken, "GCM");

        final PushResponse response = App.getApiClient().post(path, request, PushResponse.class);

        if (response == null) {
            return error();
        }

        return response;
    }
}
