/*
 * Loads the tag list. loadTags sends a list request unless the host's pending list already
 * contains an equal one, and shows the activity's progress panel. Every callback hides that panel
 * again, and success or connection errors for 4099 requests go on to TagListCallback.
 * showsProgress chooses between the base class's dialog handling and a quiet path that only drops
 * the request from the host list; a custom error finishes an Activity host without a host
 * callback.
 */
package app.tagedit.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.TagDataKey;

public class TagListHandler extends RequestHandler implements RequestManager.RequestListener {

    public static final String TAG = TagListHandler.class.getSimpleName();

    public final TagListCallback host;

    /**
     * When false, callbacks skip dialog dismissal and the network-error toast and only drop the
     * request from the pending list.
     */
    public boolean showsProgress = true;
    /**
     * Application context taken in the constructor; loadTags uses it only for its class loader.
     */
    public Context appContext;

    public TagListHandler(TagListCallback host, Context context) {
        this.host = host;
        this.appContext = context.getApplicationContext();
    }

    /**
     * Static: it writes the date through the app's preference repository without needing a handler
     * instance.
     */
    public static void setLastSyncDate(String lastSyncDate) {

        App.getPreferenceRepository().setTagListLastSyncDate(lastSyncDate);

    }

    public void loadTags() {

        // タグのリクエストを作る
        TagDataKey tagParams = new TagDataKey();

        tagParams.unread = true;

        final Request request = new Request(4099);
        request.a("TAG_TagDataKey", tagParams);

        // 既存リクエストのBundleにClassLoaderを設定する
        for (Request oldRequest : host.getRequests()) {
            // Runs before the contains check below, so every pending request has the application
            // class loader set when it is compared.
            ClassLoader cl = appContext.getClassLoader();
            oldRequest.e_3.setClassLoader(cl);
        }

        // 同じリクエストが送信中でない場合のみ送る
        if (!host.getRequests().contains(request)) {

            // The panel is shown only for an Activity host whose layout has that view.
            if (host instanceof Activity) {
                final View progressFlame = ((Activity) host).findViewById(R.id.tag_list_progress_backpanel);

                if (progressFlame != null) {
                    // プログレスバーを表示する
                    progressFlame.setVisibility(View.VISIBLE);
                }
            }

            // リクエストの送信
            host.getRequestManager().execute(request, this);
            // Listed after execute; each callback below removes it.
            host.getRequests().add(request);
        }

    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Both branches remove from the same list, since getRequests returns host.getRequests;
        // only the dialog dismissal differs.
        if (showsProgress) {
            dismissProgress();
            getRequests().remove(request);
        }  else {
            // プログレスは閉じずにリクエストだけ削除する
            host.getRequests().remove(request);
        }

        // The panel is hidden on every outcome, whatever showsProgress says.
        if (host instanceof Activity) {

            final View progressFlame = ((Activity) host).findViewById(R.id.tag_list_progress_backpanel);

            if (progressFlame != null) {
                progressFlame.setVisibility(View.GONE);
            }
        }
        // Other values are removed and hide the panel but reach no host callback.
        if (request.a == 4099) {

            host.onListSuccess(request, resultData);
        }
    }

    @Override
    public void onRequestConnectionError(Request request, int resId) {
        if (showsProgress) {
            // With showsProgress the base class also dismisses the dialog and shows the
            // network-error toast; without it only onListError tells of the failure.
            super.onRequestConnectionError(request, resId);
        } else {
            host.getRequests().remove(request);
        }

        if (host instanceof Activity) {
            final View progressFlame = ((Activity) host).findViewById(R.id.tag_list_progress_backpanel);

            if (progressFlame != null) {
                progressFlame.setVisibility(View.GONE);
            }
        }

        // As with success, only list requests are passed to onListError.
        if (request.a == 4099) {
            host.onListError(request, resId);
        }
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        // No host callback on a custom error: an Activity host is finished after its panel is
        // hidden, and other hosts only lose the pending request.
        if (showsProgress) {
            getRequests().remove(request);
            dismissProgress();
        }  else {
            host.getRequests().remove(request);
        }

        if (host instanceof Activity) {
            final View progressFlame = ((Activity) host).findViewById(R.id.tag_list_progress_backpanel);

            if (progressFlame != null) {
                progressFlame.setVisibility(View.GONE);
            }

            ((Activity) host).finish();

        }
    }

    @Override
    public void onRequestDataError(Request request) {
        // With showsProgress false, only the request is removed from the pending list.
        if (showsProgress) {
            getRequests().remove(request);
            dismissProgress();
        } else {
            host.getRequests().remove(request);
        }

        // A data error reaches no host callback either; only the panel is hidden.
        if (host instanceof Activity) {
            final View progressFlame = ((Activity) host).findViewById(R.id.tag_list_progress_backpanel);
            if (progressFlame != null) {

                progressFlame.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Context getContext() {
        return host.getContext();
    }

    @Override
    public List<Request> getRequests() {
        return host.getRequests();
    }

    @Override
    public FragmentManager getFragmentManager() {
        return host.getSupportFragmentManager();
    }

}
