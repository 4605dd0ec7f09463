/*
 * Builds a debug settings screen from a preference XML plus a layout holding two buttons and a
 * checkbox. The push button sends a test push through GcmSendTask to the stored registration id,
 * passing the checkbox state as the image option. The tutorial button sets the push-setting-done
 * flag to false and the recent launch version to an empty string. The activity listens for shared
 * preference changes from onCreate until onDestroy, and fetchHotFeed downloads an XML feed and
 * turns its first item into a PushMessage.
 */
package jp.quatenex.welsalio.android.viewer.activity.debug;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import app.push.GcmSendTask;
import app.push2.PushMessage;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DebugSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    public static final String TAG = DebugSettingsActivity.class.getSimpleName();
    
    public CheckBox pushImagableBox;
    
    @Override
    public void finish() {
        super.finish();
        // Every finish, including the default back press, plays this slide transition instead of
        // the system one.
        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // Window features must be requested before any content view is set, otherwise the
        // framework throws, so this comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.debug_settings_pref);

        setContentView(R.layout.debug_settings_activity);
        
        View btn = (View) findViewById(R.id.push_button);
        btn.setOnClickListener(new PushTestListener());
        
        View btn2 = (View) findViewById(R.id.push_tutorial_button);
        btn2.setOnClickListener(new TutorialResetListener());
        
        pushImagableBox = (CheckBox)findViewById(R.id.push_imagable);
        // Always starts checked on each creation; the state is not read from or saved to
        // preferences.
        pushImagableBox.setChecked(true);
        
        // Paired with the unregister call in onDestroy, so the activity is not kept as a listener
        // after it is destroyed.
        getPreferenceScreen().getSharedPreferences().
            registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public class PushTestListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String registId = App.getPreferenceRepository().getGcmRegistrationId();
            // TextUtils.isEmpty treats both null and "" as missing, and either case shows a toast
            // and sends nothing.
            if ( TextUtils.isEmpty(registId) ) {
                App.getDataManager().showText("プッシュ設定をonにしてください", Toast.LENGTH_SHORT);
            } else {
                App.getDataManager().showText("プッシュ送信中...暫くお待ち下さい\n(初回はちょっと時間かかります)", Toast.LENGTH_SHORT);
                boolean isImagable = pushImagableBox.isChecked();
                // The checkbox is read at click time, so toggling it between sends changes only
                // the next push.
                new GcmSendTask(DebugSettingsActivity.this, 5000, isImagable, registId).execute(new Void[]{null, null, null});
            }
        }
    }
    
    public class TutorialResetListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            App.getDataManager().showText("チュートリアルをリセットしました", Toast.LENGTH_SHORT);
            App.getPreferenceRepository().setGcmSettingDone(false);
            App.getPreferenceRepository().setAppRecentLaunchVersion("");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
    }

    /**
     * Network and parsing run on the calling thread. If building the client or executing the
     * request throws an IOException, the method returns null; after the message object exists, a
     * failure returns it with whatever fields were filled so far.
     */
    public static PushMessage fetchHotFeed(DebugSettingsActivity activity) {
        InputStream inputStream = null;
        CloseableHttpClient httpClient = null;
        PushMessage message = null;
        
        try {
            httpClient = HttpClients.custom().setUserAgent(App.getUserAgent()).build();
            HttpGet get = new HttpGet("https://curation.example/feed/hot");
            HttpResponse response = httpClient.execute(get);
            inputStream = response.getEntity().getContent();
            
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            
            boolean isItemEntry = false;
            int eventType = parser.getEventType();
            
            // The image URL, payload and category are fixed values, and the parser never
            // overwrites them.
            message = new PushMessage();
            message.imageUrl = "12345";
            message.payload  = "GEN";
            message.category  = "103";
            
            // Reads the first item of the feed only
            while (true) {
                // Walks the parser events until the document ends or the first item closes.
                if(eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if(eventType == XmlPullParser.START_TAG) {
                    if ( "item".equals(parser.getName()) ) {
                        // Title, description and thumbnail are read only after an item start tag,
                        // so channel-level elements before the first item are skipped. For
                        // example, a channel titled A whose first item is titled B gives a title
                        // of B.
                        isItemEntry = true;
                    } else if ( isItemEntry && "title".equals(parser.getName()) ) {
                        message.title = parser.nextText();
                    } else if ( isItemEntry && "link".equals(parser.getName()) ) {
                        // The link text is consumed but not stored.
                        parser.nextText();
                    } else if ( isItemEntry && "description".equals(parser.getName()) ) {
                        message.message = parser.nextText();
                    } else if ( isItemEntry && "thumbnail".equals(parser.getName()) ) {
                        parser.getAttributeCount();
                        // Takes the thumbnail's url attribute with no namespace; the value is null
                        // when the attribute is absent.
                        message.url = parser.getAttributeValue(null, "url");
                    }
                } else if(eventType == XmlPullParser.END_TAG) {
                    // Ends at the close of the first item, so later items are never read.
                    if ( "item".equals(parser.getName()) ) {
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
        } catch (XmlPullParserException e) {
        } finally {
            // Closes the stream first and then the client, and ignores any IOException either
            // close throws.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (IOException e) {}
            }
        }
        
        return message;
    }
}
