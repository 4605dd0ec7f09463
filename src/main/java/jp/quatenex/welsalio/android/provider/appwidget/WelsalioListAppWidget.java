/*
 * Describes the large list widget to WidgetHelper through its config and two RemoteViews builders.
 * One builds the loading layout and one builds the error layout. Both attach a reload
 * PendingIntent to the view the user taps and take the logo from WidgetHelper for the widget id.
 * The reload intent is a broadcast to this same class with action "bundle.key.reload" and the
 * widget id as an extra.
 */
package jp.quatenex.welsalio.android.provider.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.widget.WidgetConfig;
import app.widget.WidgetHelper;

import jp.quatenex.welsalio.android.viewer.R;

public class WelsalioListAppWidget extends WidgetHelper {

    @Override
    public final WidgetConfig getWidgetConfig() {
        return new WidgetConfig(
                4,
                R.layout.appwidget_list,
                WidgetConfig.WidgetSize.APPWIDGET_LARGE);
    }

    @Override
    public final RemoteViews createFallbackViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_loading);
        views.setOnClickPendingIntent(R.id.progress, getReloadPendingIntent(context,
                appWidgetId));
        views.setImageViewResource(R.id.appwidget_logo, WidgetHelper.getLogoResource(context, appWidgetId));
        return views;

    }

    public PendingIntent getReloadPendingIntent(Context context, int appWidgetId) {
        Intent requestIntent = new Intent(context, WelsalioListAppWidget.class);
        requestIntent.setAction("bundle.key.reload");
        requestIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as request code gives each widget its own PendingIntent. Intents
        // that differ only in extras compare equal, so with one shared request code every widget
        // would get the same intent and the same id extra.
        return PendingIntent.getBroadcast(
                context, appWidgetId, requestIntent, 0);
    }

    /**
     * Builds the error layout, where tapping the error text sends the reload broadcast.
     */
    @Override
    public final RemoteViews createRemoteViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_error);
        views.setOnClickPendingIntent(R.id.error_text, getReloadPendingIntent(context,
                appWidgetId));
        // The color is looked up by the same widget id that WelsalioListAppWidgetConfigureActivity
        // passes to saveTextColor.
        views.setTextColor(R.id.error_text, WidgetHelper.getTextColor(context, appWidgetId));
        views.setImageViewResource(R.id.appwidget_logo, WidgetHelper.getLogoResource(context, appWidgetId));
        return views;
    }

}
