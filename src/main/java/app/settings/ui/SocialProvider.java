/*
 * Lists the supported social providers, each tied to a string id; fromValue maps an id back to its
 * constant.
 */
package app.settings.ui;

public enum SocialProvider {

    PROVIDER_ID_TWITTER("twitter"), PROVIDER_ID_FACEBOOK("facebook"), PROVIDER_ID_HATENA_BOOKMARK("hatena");

    public  String value;

    SocialProvider(String value){
        this.value = value;
    }

    public static SocialProvider fromValue(String value) {
        for (SocialProvider type : SocialProvider.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        // Reached when no constant's value equals the id, including when the id is null.
        return null;
    }
}
