/*
 * Stub: stands in for the social-login SDK's API request, which no registry serves; only its
 * type, which picks the server path, and a group-members request's group id are read.
 */
package sdk.social.android.client.login.api;

public class ApiRequest {

    public enum Type {
        OTP,
        ACCESS_TOKEN,
        REFRESH_TOKEN,
        LOGOUT,
        PROFILE,
        FRIENDS,
        FAVORITE_FRIENDS,
        PROFILES,
        CHANNEL_FRIENDS,
        PROFILE_IMAGE,
        EVENTS,
        GROUPS,
        GROUP_MEMBERS,
    }

    public final Type type;
    /** The group of a GROUP_MEMBERS request. */
    public String groupId;

    public ApiRequest(Type type) {
        this.type = type;
    }
}
