/*
 * Dialog click listener that, whichever option is clicked, opens the tag edit dialog through
 * TagEditActivity with the stored index, editable flag and tag name.
 */
package app.tagedit.adapter;

import android.content.DialogInterface;

import jp.quatenex.welsalio.android.viewer.activity.tag.edit.TagEditActivity;

public class TagEditClickListener implements DialogInterface.OnClickListener {

    public final TagEditActivity activity;
    public final int index;
    /**
     * Holds the constructor's editable argument, passed on unchanged.
     */
    public final boolean enabled;
    public final String tagName;

    public TagEditClickListener(TagEditActivity activity, int index, boolean editable, String tagName) {
        this.activity = activity;
        this.index = index;
        this.enabled = editable;
        this.tagName = tagName;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        TagEditActivity.showEditDialogWith(activity, index, enabled, tagName);
    }

}
