/*
 * Checks tag names and sends add-tag requests, then maps their outcome onto TagAddCallback.
 * validateTagName returns a trimmed name or null. addTag shows the progress dialog, starts the
 * request with this handler as listener and records it in the host's pending list. Each callback
 * removes the request again before telling the host.
 */
package app.tagedit.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.List;

import app.bookmark.util.BookmarkUtils;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.service.data.model.request.TagRequestKey;

public class TagAddHandler extends RequestHandler implements RequestManager.RequestListener {

    public static final String TAG = TagAddHandler.class.getSimpleName();

    public final TagAddCallback host;

    public TagAddHandler(TagAddCallback host) {
        this.host = host;
    }

    @Override
    public void onRequestConnectionError(Request request, int resId) {
        super.onRequestConnectionError(request, resId);

        // Every connection error gets the base handling; only the 4100 case adds the failure toast
        // and notifies the host, and other values end there.
        switch (request.a) {

            case 4100:
                showAddFailure();
                host.onAddError(request, resId);
                break;
            default:
                break;

        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        dismissProgress();
        getRequests().remove(request);
        host.onAddSuccess(request, resultData);
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        getRequests().remove(request);
        dismissProgress();
        host.onAddFinish(request, resultData);

        // On a custom error, a host that is an Activity is closed.
        if (host instanceof Activity) {
            ((Activity) host).finish();
        }
    }

    public void addTag(String tagName) {

        Request request = new Request(4100);

        TagRequestKey key = new TagRequestKey(null, tagName);

        request.a("TAG_TagRequestKey", key);

        // The dialog is shown before execute and the request is listed after it, so the callbacks
        // above can remove both.
        showProgress();
        host.getRequestManager().execute(request, this);
        host.getRequests().add(request);
    }

    /**
     * After trimming, checks in order: empty, longer than 25 chars, equal ignoring case to the
     * "none" or "all" title, and onValid false, which gives the maximum-count message filled with
     * the tag_edit_setting_maxcount integer. The first failure is toasted and null returned;
     * otherwise the trimmed name comes back.
     */
    public String validateTagName(String name, boolean onValid) {

        // "^[\\s]*" strips leading and "[\\s]*$" trailing whitespace; inner spaces stay, so "  my
        // tag " becomes "my tag".
        final String newTagName = name.replaceAll("^[\\s]*", "").replaceAll("[\\s]*$", "");
        final String noneTag = getContext().getString(R.string.tags_title_none);
        final String allTag = getContext().getString(R.string.tags_title_all);
        final int maxTagCount = getContext().getResources().getInteger(R.integer.tag_edit_setting_maxcount);

        final String errorMessage;
        if (BookmarkUtils.isNullOrEmpty(newTagName)) {

            errorMessage = getContext().getString(R.string.tags_dialog_empty_error);
        } else if (newTagName.length() > 25) {

            errorMessage = getContext().getString(R.string.tags_dialog_over_length_error);
        } else if (newTagName.equalsIgnoreCase(noneTag) || newTagName.equalsIgnoreCase(allTag)) {

            errorMessage = getContext().getString(R.string.tags_api_dupulication_error);
        } else if (!onValid) {

            errorMessage = String.format(getContext().getString(R.string.tag_edit_setting_maxcount), maxTagCount);

        } else {

            return newTagName;
        }

        showToast(errorMessage);
        return null;

    }

    /**
     * Short toast, separate from the base class's long network-error toast, so a 4100 connection
     * error shows both.
     */
    public final void showAddFailure() {

        Toast.makeText(getContext(), getContext().getString(R.string.tag_addition_failure_general),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestDataError(Request request) {
        getRequests().remove(request);
        dismissProgress();
        // A data error shows the failure toast and reaches the host as a cancel.
        showAddFailure();
        host.onAddCancel(request);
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
