/*
 * Shows the current sort order of an analytics works list next to a count label, and lets the user
 * pick a new order from a popup. Tapping the sort label builds a ListPopupWindow over the four
 * SORT_OPTIONS. Choosing an entry maps its id to a sort type and order string pair, stores the
 * index, tells the host through SortChangeListener and updates the label. The selected index,
 * label text and count text are written to the saved-state bundle and read back when the view is
 * recreated. The host must set sortChangeListener before the user picks an option.
 */
package app.analytics.sort;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.welsalio.fetch.OverflowMenuItem;
import ui.widget.OverflowMenuPopup;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsWorksListMoreItemsAdapter;

public class WorksSortFragment extends Fragment {

    public static final String TAG = WorksSortFragment.class.getSimpleName();

    /**
     * Each option's id equals its array position, and onItemClick relies on this when it uses the
     * clicked id to index this array.
     */
    public static OverflowMenuItem[] SORT_OPTIONS = new OverflowMenuItem[]{
        new  OverflowMenuItem(0L, -1, R.string.analytics_works_list_sort_label_access_desc),
        new  OverflowMenuItem(1L, -1, R.string.analytics_works_list_sort_label_access_asc),
        new  OverflowMenuItem(2L, -1, R.string.analytics_works_list_sort_label_created_date_desc),
        new  OverflowMenuItem(3L, -1, R.string.analytics_works_list_sort_label_updated_date_desc),
    };
    /**
     * Outside a restore, this fragment does not write the count text; it keeps the layout's text
     * or whatever other code sets, since the field is public.
     */
    public TextView welsalioCountView;
    public TextView sortLabel;
    public ListPopupWindow sortPopup;
    public SortChangeListener sortChangeListener;
    /**
     * Index into SORT_OPTIONS of the current choice, passed to the adapter for each new popup; it
     * stays 0 (access descending) until a pick or a restore changes it.
     */
    public int selectedSortIndex = 0;

    public WorksSortFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.getPackageName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_analytics_list_sort, container, false);

        sortLabel = (TextView) rootView.findViewById(R.id.analytics_works_current_sort);
        sortLabel.setOnClickListener(new SortLabelClickListener());

        welsalioCountView = (TextView) rootView.findViewById(R.id.welsalio_works_count);

        // On recreation, restores the three values that onSaveInstanceState wrote under the same
        // keys; on a fresh view the label keeps the layout's text and the index stays 0.
        if (savedInstanceState != null) {
            selectedSortIndex = savedInstanceState.getInt("selectedId", 0);
            sortLabel.setText(savedInstanceState.getString("sortString", getString(R.string.analytics_works_list_sort_label_access_desc)));
            welsalioCountView.setText(savedInstanceState.getString("welsalioCount", "0"));
        }

        sortLabel.setTypeface(App.getTypeface());
        welsalioCountView.setTypeface(App.getTypeface());
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the host's listener so the fragment no longer holds it once destroyed.
        sortChangeListener = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public class SortLabelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Selected state marks the label while the popup is open; PopupDismissListener clears
            // it again.
            sortLabel.setSelected(true);
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            // The action bar's themed context gives the popup and its rows the action bar theme;
            // the host activity must be an AppCompatActivity with a support action bar.
            Context context = actionBar.getThemedContext();
            AnalyticsWorksListMoreItemsAdapter adapter = new AnalyticsWorksListMoreItemsAdapter(context, SORT_OPTIONS, selectedSortIndex);
            // A new popup is built on each tap and replaces the one in sortPopup, so the adapter
            // always gets the current selectedSortIndex.
            sortPopup = new OverflowMenuPopup(context);
            sortPopup.setAnchorView(getView().findViewById(R.id.analytics_works_count_anchor));
            sortPopup.setAdapter(adapter);
            sortPopup.setModal(true);
            sortPopup.setOnItemClickListener(new PopupItemClickListener());
            sortPopup.setOnDismissListener(new PopupDismissListener());
            sortPopup.setVerticalOffset(0);
            sortPopup.setHorizontalOffset(0);
            sortPopup.show();
            // A ListPopupWindow creates its list view only in show(), so the divider can be
            // removed only after that call.
            sortPopup.getListView().setDivider(null);
        }

        public class PopupItemClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortPopup.dismiss();
                // These defaults stay in place for any id the switch does not list.
                String sortType = "pv";
                String sortOrder = "desc";
                // Example: tapping the third row gives id 2, so sortType is created and sortOrder
                // is desc, selectedSortIndex becomes 2 and the label shows the created-date text.
                switch ((int) id) {
                    case 0:
                        sortType = "pv";
                        sortOrder = "desc";
                        break;
                    case 1:
                        sortType = "pv";
                        sortOrder = "asc";
                        break;
                    case 2:
                        sortType = "created";
                        sortOrder = "desc";
                        break;
                    case 3:
                        sortType = "updated";
                        sortOrder = "desc";
                        break;
                }
                selectedSortIndex = (int)id;
                // The host is told before the label text changes, and sortChangeListener must be
                // non-null at this point.
                sortChangeListener.onSort(sortType, sortOrder);
                sortLabel.setText(getString(SORT_OPTIONS[(int) id].labelResId));
            }
        }
        public class PopupDismissListener implements PopupWindow.OnDismissListener {
            @Override
            public void onDismiss() {
                sortLabel.setSelected(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("selectedId", selectedSortIndex);
        // The label text itself is saved, not only the index, so the restore can show it without
        // looking up SORT_OPTIONS.
        outState.putString("sortString", sortLabel.getText().toString());
        outState.putString("welsalioCount", welsalioCountView.getText().toString());
        super.onSaveInstanceState(outState);
    }

    public static interface SortChangeListener {
        void onSort(String sortType, String sortOrder);
    }
}
