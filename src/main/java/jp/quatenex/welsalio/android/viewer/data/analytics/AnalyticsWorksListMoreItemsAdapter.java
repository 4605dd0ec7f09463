/*
 * Adapts an array of OverflowMenuItem into the rows of a dropdown menu. Each row shows the item's
 * label resource; the row whose position equals mSelectedId is marked selected, and the divider is
 * hidden under the last row. getView inflates rows from one fixed layout through mLayoutInflater
 * and reuses them through a ViewHolder kept as the view tag.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.welsalio.fetch.OverflowMenuItem;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.R;

/**
 * Dropdown menu adapter. mSelectedId is compared with the row position, not with OverflowMenuItem.id.
 */
public class AnalyticsWorksListMoreItemsAdapter extends ArrayAdapter<OverflowMenuItem> {

    public LayoutInflater mLayoutInflater;
    /**
     * Defaults to 0 when no constructor sets it, so the first row is then marked selected.
     */
    public int mSelectedId;

    @Override
    public long getItemId(int position) {
        // Reports the menu item's own id rather than its position in the list.
        OverflowMenuItem item = getItem(position);

        return item.id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Only a freshly inflated view gets a new holder; a recycled convertView already carries
        // one from an earlier call.
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.analytics_works_list_more_items_item , parent, false);

            ViewHolder holder = new ViewHolder();
            holder.labelView = (TextView) view.findViewById(R.id.label);

            holder.dividerView = view.findViewById(R.id.analytics_works_list_more_items_item_divider);

            view.setTag(holder);
        }

        OverflowMenuItem item = getItem(position);

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.labelView.setText(item.labelResId);

        // 選択タブのポジションなら背景を変更しセレクト処理
        if (mSelectedId == position) {
            // セレクトになれば背景を変更
            holder.labelView.setSelected(true);
        } else {
            holder.labelView.setSelected(false);
        }

        // 最後のアイテムの場合は表示なし
        if (getCount() <= position+1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public static class ViewHolder {
        public TextView labelView;
        public View dividerView;
    }

    /**
     * Resource 0 is passed because getView inflates its own layout. Only this constructor and the
     * next one set mLayoutInflater, which getView needs in order to inflate new rows.
     */
    public AnalyticsWorksListMoreItemsAdapter(Context context, OverflowMenuItem[] menu) {
        super(context, 0, menu);
        mLayoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public AnalyticsWorksListMoreItemsAdapter(Context context, OverflowMenuItem[] menu, int selectedId) {
        super(context, 0, menu);
        mLayoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectedId = selectedId;
    }

    public AnalyticsWorksListMoreItemsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public AnalyticsWorksListMoreItemsAdapter(Context context,  int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public AnalyticsWorksListMoreItemsAdapter(Context context, int resource, int textViewResourceId, List<OverflowMenuItem> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public AnalyticsWorksListMoreItemsAdapter(Context context, int resource, int textViewResourceId, OverflowMenuItem[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public AnalyticsWorksListMoreItemsAdapter(Context context, int textViewResourceId, List<OverflowMenuItem> objects) {
        super(context, textViewResourceId, objects);
    }

    public AnalyticsWorksListMoreItemsAdapter(Context context, int textViewResourceId, OverflowMenuItem[] objects) {
        super(context, textViewResourceId, objects);
    }
}
