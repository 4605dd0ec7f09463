/*
 * Base AppWidgetProvider for the widgets; subclasses supply a WidgetConfig, the views shown while
 * loading and the views shown when no items arrive. On each update or reload broadcast, every
 * valid widget id first gets the fallback views and then a TopItemsLoadTask. Its callbacks push
 * the built views or, when nothing loads, the subclass's views plus an alarm that triggers a
 * reload ten minutes later. Per-widget text color is kept in SharedPreferences under a key ending
 * in the widget id, and is removed together with the widget's stored images when the widget is
 * deleted. Broadcasts with the home or item actions are re-sent as activity starts limited to this
 * app's package.
 */
package app.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.Calendar;

import app.widget.TopItemsLoadTask.LoadCallback;
import jp.quatenex.welsalio.android.provider.appwidget.AppWidgetImageProvider;
import jp.quatenex.welsalio.android.provider.appwidget.WelsalioAppWidgetReloadBroadcastReceiver;
import jp.quatenex.welsalio.android.viewer.R;

public abstract class WidgetHelper extends AppWidgetProvider {
    public static final String TAG = WidgetHelper.class.getSimpleName();

    /**
     * Replaces the widget's whole view tree with views.
     */
    public static void updateWidgetViews(final WidgetHelper thiz, final Context context, final RemoteViews views, int widgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(widgetId, views);
    }

    @Override
	public void onReceive(Context context, Intent intent) {
		// The widget id is INVALID_APPWIDGET_ID when the extra is absent; updateWidgets skips that
		// value, so a reload without an id does nothing.
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if ("bundle.key.reload".equals(intent.getAction())) {
            updateWidgets(context, new int[] {widgetId});

        } else if ("bundle.key.home".equals(intent.getAction()) || "bundle.key.itemz".equals(intent.getAction())) {
            // The intent is copied, its selector cleared, its package pinned to this app and its
            // URI grant flags stripped, so the started activity receives no granted URI access; an
            // explicit component from another package is not started.
            Intent launchIntent = new Intent(intent);
            launchIntent.setSelector(null);
            launchIntent.setPackage(context.getPackageName());
            launchIntent.setFlags(launchIntent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            ComponentName component = launchIntent.getComponent();
            if (component == null || context.getPackageName().equals(component.getPackageName())) {
                context.startActivity(launchIntent);
            }
            
        } else if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID
                && AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            // Deletion with a valid id removes the widget's text color entry and its saved
            // thumbnail images.
            SharedPreferences prefs = context.getSharedPreferences("welsalio_pref", Context.MODE_PRIVATE);
            prefs.edit().remove(new StringBuilder("appwidget.text.color.").append(Integer.toString(widgetId)).toString()).commit();
            
            AppWidgetImageProvider.deleteWidgetImages(widgetId, context);
        }
        // Always delegated so that AppWidgetProvider still dispatches the update, delete and other
        // standard actions.
        super.onReceive(context, intent);
	}
   
    /**
     * A null or empty array does nothing, and invalid ids are skipped.
     */
    public final void updateWidgets(final Context context, int[] widgetIds) {
        if (widgetIds == null || widgetIds.length == 0) {
        	return;
        }
       
        for (final int widgetId : widgetIds) {
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Fallback views are pushed before loading starts, so the widget has content while
                // the task runs.
                final RemoteViews fallbackViews = createFallbackViews(context, widgetId);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                manager.updateAppWidget(widgetId, fallbackViews);
                TopItemsLoadTask loader = new TopItemsLoadTask(context, new LoadCallback() {
                    @Override
                    public void onLoaded() {
                    	// With nothing to show, the subclass's views replace the fallback, and a
                    	// reload broadcast is scheduled ten minutes ahead.
                    	RemoteViews rootView = WidgetHelper.this.createRemoteViews(context, widgetId);
                        WidgetHelper.updateWidgetViews(WidgetHelper.this, context, rootView, widgetId);
                        
                        
                     // 一定時間後にwidgetupdate
                        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
                                new Intent(context, WelsalioAppWidgetReloadBroadcastReceiver.class), 0);
                        // The alarm's PendingIntent uses request code 0 and carries no widget id,
                        // so each set call replaces the previously scheduled alarm.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // 600sec
                        int DELAY = 1000 * 60 * 10; 
                        calendar.add(Calendar.SECOND, DELAY /1000);
                        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        aManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
                    }

                    @Override
                    public void onItemsLoaded(RemoteViews views) {
                        WidgetHelper.updateWidgetViews(WidgetHelper.this, context, views, widgetId);
                    }
                }, getWidgetConfig(), widgetId);
                // doInBackground runs off the main thread, and onPostExecute runs back on it.
                loader.execute();
            }
        }
    }
    
    // テキストの色をかえるやつ
    public static void saveTextColor(Context context, int appWidgetId, int textColor) {
        SharedPreferences prefs = context.getSharedPreferences("welsalio_pref", Context.MODE_PRIVATE);
        prefs.edit().putInt(new StringBuilder("appwidget.text.color.").append(Integer.toString(appWidgetId)).toString(), textColor).commit();
    }
    
    
    /**
     * A stored value of 1, which is also the default when unset, selects the white logo; any other
     * value selects black.
     */
    public static int getLogoResource(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("welsalio_pref", Context.MODE_PRIVATE);
        int textColor = prefs.getInt(new StringBuilder("appwidget.text.color.").append(Integer.toString(appWidgetId)).toString(), 1);
        if (textColor == 1) {
            return R.drawable.appwidget_logo_white;
        } else {
            return R.drawable.appwidget_logo_black;
        }
    }
    
    /**
     * Same rule as the logo: 1 or unset gives white text, and any other value gives black.
     */
    public static int getTextColor(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("welsalio_pref", Context.MODE_PRIVATE);
        int textColor = prefs.getInt(new StringBuilder("appwidget.text.color.").append(Integer.toString(appWidgetId)).toString(), 1);
        if (textColor == 1) {
            return Color.parseColor("#ffffff");
        } else {
            return Color.parseColor("#000000");
        }
    }
    
    
    /**
     * Supplies page size, layout and size for every TopItemsLoadTask this provider starts.
     */
    public abstract WidgetConfig getWidgetConfig();
    
    /**
     * Views pushed at once when loading starts.
     */
    public abstract RemoteViews createFallbackViews(final Context context, final int appWidgetId);
    
    /**
     * Views shown when loading yields no items or fails.
     */
    public abstract RemoteViews createRemoteViews(final Context context, final int appWidgetId);

	@SuppressLint("NewApi")
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        if (appWidgetIds != null) {
            String text = "";
            for (int id : appWidgetIds) {
                text += id + ",";
            }
            updateWidgets(context, appWidgetIds);
        }
        super.onUpdate(context, manager, appWidgetIds);
    }
}
