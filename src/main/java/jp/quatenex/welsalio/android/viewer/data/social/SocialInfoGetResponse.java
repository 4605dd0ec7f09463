/*
 * Response body for the social connections list, with lookups that pick one provider's entry out
 * of result. Each lookup scans the list in order and returns the first entry whose provider id
 * matches exactly, or null when none does.
 */
package jp.quatenex.welsalio.android.viewer.data.social;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

/**
 * ソシアル情報結果
 */
public class SocialInfoGetResponse extends WebServiceRepositoryResponse {

    public static final String PROVIDER_ID_TWITTER = "twitter";
    public static final String PROVIDER_ID_FACEBOOK = "facebook";
    public static final String PROVIDER_ID_HATENA = "hatena";

    public List<SocialInfo> result;

    /**
     * @return the result
     */
    public List<SocialInfo> getResult() {
        return result;
    }

    /**
     * @param result the result to set
     */
    public void setResult(List<SocialInfo> result) {
        this.result = result;
    }

    /**
     * Same scan as getSocialInfoByProviderId with PROVIDER_ID_TWITTER; a list holding two twitter
     * entries yields the earlier one.
     */
    public SocialInfo getTwitter() {
        for (SocialInfo info : result) {
            if (info.getProviderId().equals(PROVIDER_ID_TWITTER)) {
                return info;
            }
        }

        return null;
    }

    public SocialInfo getFacebook() {
        for (SocialInfo info : result) {
            if (info.getProviderId().equals(PROVIDER_ID_FACEBOOK)) {
                return info;
            }
        }

        return null;
    }

    public SocialInfo getHatena() {
        for (SocialInfo info : result) {
            if (info.getProviderId().equals(PROVIDER_ID_HATENA)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Matching uses case-sensitive String.equals, so "Twitter" does not find an entry stored as
     * "twitter".
     */
    public SocialInfo getSocialInfoByProviderId(final String providerId) {
        for (SocialInfo info : result) {
            if (info.getProviderId().equals(providerId)) {
                return info;
            }
        }

        return null;
    }
}
