/*
 * Feeds referrer domain and count rows to a list view, reusing AnalyticsDetailListItemView rows.
 * listCount, not the data size, decides how many rows appear. Positions past the data get a null
 * title and count, so the constructor can lay out a fixed number of blank rows before data
 * arrives.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.settings.analytics.AnalyticsDetailListItemView;
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsReferer.AnalyticsRefererData;

public class AnalyticsRefererListAdapter  extends BaseAdapter {

	public List<AnalyticsRefererData> mListData = null;
	
	public LayoutInflater mInflator;
	
	public int listCount = 0;
	
	public AnalyticsRefererListAdapter(List<AnalyticsRefererData> listData, Context context, int listCount) {
		setListDataWithEmptyData(listData, listCount);
		mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setListData(List<AnalyticsRefererData> listData, int listCount) {
		// A null list changes nothing and keeps the earlier data and count.
		if(listData != null) {
			mListData = listData;
			this.listCount = mListData.size();
			// A negative listCount leaves the full size, otherwise it caps it: 10 entries with a
			// cap of 5 show 5 rows, with a cap of 20 show 10.
			if(listCount > -1) {
				if(this.listCount > listCount) {
					this.listCount = listCount;
				}
			}
		}
	}
	
	public void setListDataWithEmptyData(List<AnalyticsRefererData> listData, int listCount) {
		if(listData != null) {
			mListData = listData;	
		}
		// Takes the count as given even past the data size, so the extra rows are drawn blank.
		this.listCount = listCount;
	}

	@Override
	public int getCount() {
		return listCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnalyticsDetailListItemView view = (AnalyticsDetailListItemView)convertView;
		if(view == null) {
			view = (AnalyticsDetailListItemView)mInflator.inflate(R.layout.analytics_referer_list_item, null);
			((TextView)view.findViewById(R.id.count_text)).setTypeface(App.getTypeface());
			((TextView)view.findViewById(R.id.title)).setTypeface(App.getTypeface());
		}
		// Rows past the end of the data, or with no data at all, get a null title and count.
		if(mListData != null && mListData.size() >= (position + 1)) {
			view.setTitleAndCount(mListData.get(position).getDomain(), mListData.get(position).getCount().toString());
		}
		else {
			view.setTitleAndCount(null, null);
		}
		return view;
	}

	public boolean isEmtpyData() {
		return (mListData == null || mListData.size() == 0) ? true : false;
	}
}
