/*
 * Inflates one guide page, looking up its layout and text by name from the page number in its
 * arguments: layout bookmark_lp_page_itemN and string bookmark_lpN_text. The string is rendered as
 * HTML into lp_text.
 */
package app.bookmark.lp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.quatenex.welsalio.android.viewer.R;

public class LpPageFragment extends Fragment {

    public int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            page = args.getInt("page", Integer.MIN_VALUE);
        } else {
            page = Integer.MIN_VALUE;
        }

        // Integer.MIN_VALUE marks a missing argument; the fragment throws rather than build a page
        // without a number.
        if (page == Integer.MIN_VALUE) {
            throw new RuntimeException();
        }

        String pageName = "bookmark_lp_page_item" + page;
        // getIdentifier gives 0 when no resource has that name, so every page number needs both a
        // layout and a string.
        int resourceId = getResources().getIdentifier(pageName, "layout", getActivity().getPackageName());
        View lpView = inflater.inflate(resourceId, null);

        int textResourceId = getResources().getIdentifier(String.format("bookmark_lp%d_text", page), "string", getActivity().getPackageName());
        TextView textView = (TextView) lpView.findViewById(R.id.lp_text);
        textView.setText(Html.fromHtml(getString(textResourceId)));

        return lpView;
    }

}
