/*
 * Stub: stands in for the push library's message service (com.google.android.gms.gcm.GcmListenerService,
 * from play-services-gcm, which no registry serves). The push service delivers a message to the app
 * as the intent com.google.android.c2dm.intent.RECEIVE, the message's data as its extras and the
 * sender as "from"; this service hands each message to onMessageReceived on a worker thread, one at
 * a time, and stops when none is left.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Every RECEIVE message goes to onMessageReceived in this stub; the real service sends
        // deleted-message and send-result notices to their own callbacks.
        final Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        final String from = data.getString("from");
        data.remove("from");
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(from, data);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    /** Called on a worker thread for each message. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }
}
