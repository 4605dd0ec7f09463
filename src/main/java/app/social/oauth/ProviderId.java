/*
 * Maps the providerId strings found in SNS connection responses to constants.
 */
package app.social.oauth;

public enum ProviderId {
    /**
     * Twitter連携.
     */
    PROVIDER_ID_TWITTER("twitter"),
    /**
     * Facebook連携.
     */
    PROVIDER_ID_FACEBOOK("facebook"),
    /**
     * Google連携.
     */
    PROVIDER_ID_GOOGLE_READER("google"),
    /**
     * Hatena連携.
     */
    PROVIDER_ID_HATENA_BOOKMARK("hatena");

    public String providerName;

    ProviderId(String id) {
        this.providerName = id;
    }

    /**
     * Compares each constant's name string in declaration order; an unknown or null string returns
     * null.
     */
    public static ProviderId fromProviderId(String prvId) {
        for (ProviderId test : values()) {
            if (test.providerName.equals(prvId)) {
                return test;
            }
        }
        return null;
    }
}
