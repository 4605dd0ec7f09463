/*
 * Stub: stands in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging, from
 * play-services-gcm, which no registry serves). The app uses only the scope name under which
 * InstanceID hands out a push registration token.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /**
     * The token scope for receiving push messages.
     */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
