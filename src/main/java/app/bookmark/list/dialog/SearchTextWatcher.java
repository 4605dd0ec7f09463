/*
 * Shows the clear button while the search text is non-empty and hides it when the field becomes
 * empty, using INVISIBLE so the button keeps its layout space.
 */
package app.bookmark.list.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

public class SearchTextWatcher implements TextWatcher {
    public final ImageButton clearButton;

    public SearchTextWatcher(ImageButton clearButton) {
        this.clearButton = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Checked after each edit, so clearing the field by any means hides the button again.
        if (s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }

    }

}
