/*
 * Shows a bookmarklet guide panel that stays hidden once the user has closed it. The close button
 * stores a display flag of 1 in the preference repository, and setGuideVisibility checks that flag
 * whenever it is asked to show the panel. The register button hides the soft keyboard and, 400 ms
 * later, starts BookmarkletLpActivity from the host activity with request code 1.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.register.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.bookmark.util.BookmarkUtils;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkletLpActivity;

public class GuideBookmarkletFragment extends Fragment {


    public View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Written here and read by both click handlers and by setGuideVisibility, so
        // setGuideVisibility must not be called before onCreateView has run.
        rootView = inflater.inflate(R.layout.guide_bookmarklet_fragment, container, false);

        final View registerButton = rootView.findViewById(R.id.register_boolmarklet);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkUtils.setSoftInputVisible(rootView, false);
                // The launch runs 400 ms after the keyboard-hide request, and the fragment may be
                // detached by then, in which case getActivity() returns null and nothing is
                // started.
                rootView.postDelayed(new Runnable() {
                    public void run() {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        Intent intent = new Intent(activity, BookmarkletLpActivity.class);
                        // Started from the activity rather than the fragment, so the result with
                        // request code 1 reaches the activity's onActivityResult and not this
                        // fragment's.
                        activity.startActivityForResult(intent, 1);
                    }
                }, 400);
            }
        });

        rootView.findViewById(R.id.register_bookmarklet_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writes only while the stored flag is zero or below, so an existing positive
                // value is left as it is.
                if (!hasBookmarkletGuideFlag(GuideBookmarkletFragment.this)) {
                    App.getPreferenceRepository().setBookmarkletGuideDisplayFlag(1);
                }

                // The whole guide is hidden here
                rootView.setVisibility(View.GONE);
            }
        });

        // A first visit shows the panel; once the flag is above zero, the same call hides it.
        setGuideVisibility(View.VISIBLE);

        return rootView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static boolean hasBookmarkletGuideFlag(GuideBookmarkletFragment fragment) {
        return App.getPreferenceRepository().getBookmarkletGuideDisplayFlag() > 0;
    }

    public void setGuideVisibility(int visible) {

        // Values other than GONE and VISIBLE, such as INVISIBLE, fall to the default branch and
        // leave the visibility unchanged.
        switch (visible) {
            case View.GONE:
                rootView.setVisibility(View.GONE);
                break;

            case View.VISIBLE:
                if (hasBookmarkletGuideFlag(this)) {
                    rootView.setVisibility(View.GONE);
                } else {
                    rootView.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

}
