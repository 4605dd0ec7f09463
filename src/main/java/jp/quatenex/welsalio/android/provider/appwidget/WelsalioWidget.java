/*
 * Describes the small single widget to WidgetHelper in the same way as the list widget, but with
 * different layouts. getWidgetConfig gives its config. One builder makes a loading view and one
 * makes an error view, and each has a tap target that sends a reload broadcast with action
 * "bundle.key.reload" and the widget id back to this class. The logo comes from WidgetHelper for
 * the widget id.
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

public class WelsalioWidget extends WidgetHelper {

    @Override
    public final WidgetConfig getWidgetConfig() {
        return new WidgetConfig(
                1,
                R.layout.widget_layout,
                WidgetConfig.WidgetSize.APPWIDGET_SMALL);
    }

    @Override
    public final RemoteViews createFallbackViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_loading);
        views.setOnClickPendingIntent(R.id.progress, getReloadPendingIntent(context,
                appWidgetId));
        views.setImageViewResource(R.id.appwidget_logo, WidgetHelper.getLogoResource(context, appWidgetId));
        return views;
    }

    public PendingIntent getReloadPendingIntent(Context context, int appWidgetId) {
        Intent requestIntent = new Intent(context, WelsalioWidget.class);
        requestIntent.setAction("bundle.key.reload");
        requestIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id as request code keeps one PendingIntent per widget, because intents that
        // differ only in extras would otherwise be merged.
        return PendingIntent.getBroadcast(
                context, appWidgetId, requestIntent, 0);
    }

    /**
     * Builds the error layout; tapping the error text requests a reload.
     */
    @Override
    public final RemoteViews createRemoteViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_error);
        views.setOnClickPendingIntent(R.id.error_text, getReloadPendingIntent(context,
                appWidgetId));
        // The color is looked up by the id that WelsalioWidgetConfigureActivity stores it under
        // with saveTextColor.
        views.setTextColor(R.id.error_text, WidgetHelper.getTextColor(context, appWidgetId));
        views.setImageViewResource(R.id.appwidget_logo, WidgetHelper.getLogoResource(context, appWidgetId));
        return views;
    }

}
