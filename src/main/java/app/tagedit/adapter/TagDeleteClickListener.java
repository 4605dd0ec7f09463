/*
 * Handles the choice made in a tag's option dialog for one list position. Choice 0 opens the edit
 * dialog for that tag; choice 1 sends a removal request, unless the tag is the one currently
 * selected, in which case a long toast message is shown instead.
 */
package app.tagedit.adapter;

import android.content.DialogInterface;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;

import app.tagedit.request.TagRemoveHandler;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.tag.edit.TagEditActivity;
import jp.quatenex.welsalio.android.viewer.service.data.model.request.TagRequestKey;

public class TagDeleteClickListener implements DialogInterface.OnClickListener {

    public final TagEditActivity activity;
    public final int position;

    public TagDeleteClickListener(TagEditActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // The dialog is closed before either choice acts.
        dialog.dismiss();
        switch (item) {
            case 0: // 編集
                TagEditActivity.showEditDialogFor(activity, position, false);
                break;
            case 1: // 削除
                // The selected tag is matched by tag id, so it can never be removed from here.
                if (activity.selectedTagId == activity.adapter.getTagItem(position).tagId) {
                    App.getDataManager().showResourceFor(R.string.tags_dialog_cant_deleting_error, Toast.LENGTH_LONG);
                } else if (position >= 0) {
                    TagEditActivity.TagItem tag = activity.adapter.items.get(position);
                    if (tag != null) {
                        long tagId = tag.tagId;
                        // tag ids 0 and 1 are never deleted
                        if (tagId != 1L && tagId != 0L) {
                            // The activity's handler receives the request's result; progress is
                            // shown first, then the request, keyed by the tag id with an empty
                            // second value, is executed through the handler's host and added to
                            // the host's list of requests.
                            TagRemoveHandler handler = activity.unusedRequest;
                            Request request = new Request(4104);
                            request.put("TAG_TagRequestKey", new TagRequestKey(Long.valueOf(tagId), ""));
                            handler.showProgress();
                            handler.host.getRequestManager().execute(request, handler);
                            handler.host.getRequests().add(request);
                        }
                    }
                }
                break;
        }
    }
}
