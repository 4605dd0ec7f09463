/*
 * Reacts to any broadcast it receives by asking both widget providers, WelsalioWidget and
 * WelsalioListAppWidget, to redraw every placed instance. sendUpdateBroadcast looks up the ids
 * bound to the given provider class and sends them with the standard widget update action,
 * addressed explicitly to that class.
 */
package jp.quatenex.welsalio.android.provider.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class WelsalioAppWidgetReloadBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = WelsalioAppWidgetReloadBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        sendUpdateBroadcast(context, WelsalioWidget.class);
        sendUpdateBroadcast(context, WelsalioListAppWidget.class);
    }

    public final <T> void sendUpdateBroadcast(Context context, Class<T> clazz) {
        Intent requestIntent = new Intent(context, clazz);
        requestIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ComponentName cn = new ComponentName(context, clazz);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // With no placed widgets this is an empty array, and the broadcast is still sent.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
        requestIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        context.sendBroadcast(requestIntent);
    }

}
