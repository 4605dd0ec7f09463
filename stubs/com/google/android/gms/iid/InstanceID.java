/*
 * Stub: stands in for the push service's instance ID (com.google.android.gms.iid.InstanceID, from
 * play-services-iid, which no registry serves). There is no cloud service here: the instance ID
 * and each token (one per sender and scope) are made on the device from random UUIDs and kept in
 * the app's SharedPreferences, so the same app install gets the same token every time. No network.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES_NAME = "com.google.android.gms.iid.InstanceID";

    private static InstanceID instance;

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new InstanceID(appContext != null ? appContext : context);
        }
        return instance;
    }

    /**
     * The registration token for this sender and scope. Throws IOException when either is empty,
     * as a request the service would refuse.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.length() == 0 || scope == null || scope.length() == 0) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }

    private String getId() {
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            preferences.edit().putString("id", id).commit();
        }
        return id;
    }
}
