/*
 * Stub: stands in for the AlvaLio login SDK's token-login screen
 * (com.nhn.android.alvalio.ui.AlvaLioTokenLoginActivity), which no registry serves. A sign-in
 * screen is not rebuilt: it only keeps currentContext, the live screen, which LoginResultHandler
 * finishes or starts the in-app browser from.
 */
package com.nhn.android.alvalio.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class AlvaLioTokenLoginActivity extends Activity {

    public static Context currentContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentContext = this;
    }

    @Override
    public void onDestroy() {
        if (currentContext == this) {
            currentContext = null;
        }
        super.onDestroy();
    }
}
