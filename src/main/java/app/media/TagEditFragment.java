/*
 * Inflates a panel with one button that calls back into the host activity. The host is bound as
 * the listener in onAttach and released in onDetach.
 */
package app.media;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.quatenex.welsalio.android.viewer.R;

/**
 * Panel shown after a bookmark is added; its button asks the host to open the tag editor for the
 * new bookmark.
 */
public class TagEditFragment extends Fragment {

    public static final String TAG = TagEditFragment.class.getSimpleName();

    /**
     * Implemented by the host activity.
     */
    public interface OnTagEditListener {
        void onTagEditRequested();
    }

    public OnTagEditListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnTagEditListener) activity;
        } catch (ClassCastException e) {
            // The exception is rethrown with a message naming the host class and the missing
            // interface, so a wrong host fails as soon as it is attached.
            throw new ClassCastException(activity.getClass().getName() + " must implement "
                    + OnTagEditListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_tag_edit_fragment, container, false);
        view.findViewById(R.id.media_tag_edit_button).setOnClickListener(new TagEditClickListener());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is released so the fragment keeps no reference to a detached activity.
        this.listener = null;
    }

    public class TagEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A click that comes after onDetach finds no listener and is ignored.
            if (listener != null) {
                listener.onTagEditRequested();
            }
        }
    }
}
