/*
 * Web view for topic pages that writes a visit-history entry for each finished page load.
 * onPageFinished starts a VisitHistoryTask with the loaded url. Its onPostExecute receives a
 * page-info response, copies the response's fields into a VisitPageHistory stamped with the
 * current time, and passes that to VisitPageHistoryService via recordVisit. createIntent only puts
 * the url into the "url" extra, which the base class reads.
 */
package jp.quatenex.welsalio.android.viewer.activity.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.push2.PushTutorialFragment;
import app.welsalio.fetch.WelsalioPageInfoTask;
import app.welsalio.fetch.WebViewActivityBase;
import app.web.BridgeWebView;

import java.util.Date;

import jp.quatenex.welsalio.android.viewer.data.visitpage.VisitPageHistory;
import jp.quatenex.welsalio.android.viewer.repository.welsalio.WelsalioPageInfoResponse;
import jp.quatenex.welsalio.android.viewer.service.visithistory.VisitPageHistoryService;

public class WelsalioTopicWebViewActivity extends WebViewActivityBase implements BridgeWebView.PageListener {

    public static final String tag = WelsalioTopicWebViewActivity.class.getSimpleName();

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WelsalioTopicWebViewActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    public boolean shouldDetachWebView() {
        // Returns false, where the works activity returns true.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPageStarted(String url) {
        // The base class gets a start notification when a load starts.
        super.onPageStarted(url);
    }

    @Override
    public void onPageProgress(int newProgress) {
    }

    @Override
    public void onPageFinished(String url) {
        super.onPageFinished(url);
        // A new task is started per finished load, so loading the same url again records another
        // visit.
        new VisitHistoryTask().execute(url);
        // isStarted comes from the base class; only while it is set is the launch version marked
        // through PushTutorialFragment.
        if (isStarted) {
            getSupportFragmentManager();
            getWindow().getDecorView();
            PushTutorialFragment.markLaunchVersion();
        }
    }

    /**
     * Static and taking the activity explicitly so the inner task can call it with the outer
     * instance; the history reaches the service as a start intent.
     */
    public static void recordVisit(WelsalioTopicWebViewActivity activity, VisitPageHistory history) {
        activity.startService(VisitPageHistoryService.newCreateIntent(activity, history));
    }

    public class VisitHistoryTask extends WelsalioPageInfoTask {
        @Override
        public void onPostExecute(WelsalioPageInfoResponse response) {
            // A null response produces no history entry.
            if (response != null) {
                VisitPageHistory history = new VisitPageHistory();
                history.setWelsalioId(response.getWelsalioId());
                history.setPageType(response.getPageType());
                history.setThumnailImageUrl(response.getThumnailImageUrl());
                history.setTitle(response.getTitle());
                history.setUrl(response.getUrl());
                // Visit time in milliseconds since the epoch, taken when the response arrives
                // rather than when the page finished.
                history.setVisitDate(new Date().getTime());
                recordVisit(WelsalioTopicWebViewActivity.this, history);
            } else {
                String logTag = tag;
            }
        }
    }
}
