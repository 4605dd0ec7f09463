/*
 * Lets the user pick black or white text for a newly placed list widget. onCreate shows the picker
 * layout, sets a cancelled result and reads the widget id from the launching intent, and it
 * finishes at once if there is no id. A tap on either color stores the choice for that widget. It
 * then sends an update broadcast to WelsalioListAppWidget for just that id, returns RESULT_OK with
 * the id and closes.
 */
package jp.quatenex.welsalio.android.provider.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.widget.WidgetHelper;

import jp.quatenex.welsalio.android.viewer.R;

public class WelsalioListAppWidgetConfigureActivity extends AppCompatActivity {

    public static final String TAG = WelsalioListAppWidgetConfigureActivity.class.getSimpleName();
    public View whiteTextColorView;
    public View blackTextColorView;
    /**
     * If the intent has no extras this stays at its default 0, which equals
     * AppWidgetManager.INVALID_APPWIDGET_ID, so the check in onCreate finishes the activity then
     * too.
     */
    public int appWidgetId;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getSupportActionBar().hide();
        setContentView(R.layout.appwidget_configure);

        whiteTextColorView = findViewById(R.id.appwidget_text_color_white);
        whiteTextColorView.setOnClickListener(new ColorClickListener());
        blackTextColorView = findViewById(R.id.appwidget_text_color_black);
        blackTextColorView.setOnClickListener(new ColorClickListener());

        // Cancelled by default
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    public class ColorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any view other than the black one, in practice the white one, stores 1.
            if (R.id.appwidget_text_color_black == v.getId()) {
                // 0 selects black text
                WidgetHelper.saveTextColor(WelsalioListAppWidgetConfigureActivity.this, appWidgetId, 0);
            } else {
                // 1 selects white text
                WidgetHelper.saveTextColor(WelsalioListAppWidgetConfigureActivity.this, appWidgetId, 1);
            }
            // The update is sent before finishing so the widget redraws at once with the chosen
            // color.
            int[] appWidgetIds = new int[]{
                    appWidgetId
            };
            Intent intent = new Intent(WelsalioListAppWidgetConfigureActivity.this,
                    WelsalioListAppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            sendBroadcast(intent);

            Intent resultValue = new Intent();
            // The host expects the configured widget id back in the OK result.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    }
}
