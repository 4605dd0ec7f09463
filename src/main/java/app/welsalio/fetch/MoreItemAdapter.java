/*
 * Adapter that shows an icon and a label for each OverflowMenuItem in an array, recycling row
 * views through a holder kept in each view's tag.
 */
package app.welsalio.fetch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.quatenex.welsalio.android.viewer.R;

public class MoreItemAdapter extends ArrayAdapter<OverflowMenuItem> {

	public LayoutInflater inflater;

	/**
	 * Returns the menu item's own id, not its position.
	 */
	@Override
	public long getItemId(int position) {

		OverflowMenuItem item = getItem(position);
		return item.id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Inflation and holder lookup happen only for new rows; recycled rows already carry their
		// holder in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.welsalio_web_view_more_items_item, parent, false);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.label = (TextView) convertView.findViewById(R.id.label);
			convertView.setTag(holder);

		}

		OverflowMenuItem item = getItem(position);
		holder = (ViewHolder) convertView.getTag();
		holder.image.setImageResource(item.iconResId);
		holder.label.setText(item.labelResId);
		return convertView;
	}

	public MoreItemAdapter(Context context, OverflowMenuItem[] menuItemsList) {

		// Resource 0 is passed because getView inflates its own layout.
		super(context, 0, menuItemsList);
		this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public static class ViewHolder {
		public ImageView image;

		public TextView label;
	}

}
