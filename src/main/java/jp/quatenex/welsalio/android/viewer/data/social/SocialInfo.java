package jp.quatenex.welsalio.android.viewer.data.social;

import android.content.Context;

import java.io.Serializable;

import jp.quatenex.welsalio.android.viewer.R;

/**
 * Serializable state of one linked social account.
 */
public class SocialInfo implements Serializable {
    public static final long serialVersionUID = 1L;
    public boolean connectOauth;
    public boolean linkService;
    public String providerId;
    public String displayName;

    /**
     * @return the connectOauth
     */
    public boolean isConnectOauth() {
        return connectOauth;
    }

    /**
     * @return the linkService
     */
    public boolean isLinkService() {
        return linkService;
    }

    /**
     * @return the providerId
     */
    public String getProviderId() {
        return providerId;
    }

    /**
     * @return the displayName, or the "no account" text when not connected
     */
    public String getDisplayName(Context context) {
        // While not connected the stored display name is ignored and the "no account" string
        // resource is returned.
        if (connectOauth) {
            return displayName;
        }

        return context.getString(R.string.appsettings_social_account_nothing);
    }

    /**
     * @param connectOauth the connectOauth to set
     */
    public void setConnectOauth(boolean connectOauth) {
        this.connectOauth = connectOauth;
    }

    /**
     * @param linkService the linkService to set
     */
    public void setLinkService(boolean linkService) {
        this.linkService = linkService;
    }

    /**
     * @param providerId the providerId to set
     */
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
