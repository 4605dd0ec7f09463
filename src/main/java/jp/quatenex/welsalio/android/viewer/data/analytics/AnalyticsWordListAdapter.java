/*
 * Feeds search-word rows to a list view, showing each entry's query and count in an
 * AnalyticsDetailListItemView. listCount decides how many rows appear. Rows past the end of the
 * data get a null title and count, which lets the constructor lay out a fixed number of blank rows
 * before data is set.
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
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsWord.AnalyticsWordData;

public class AnalyticsWordListAdapter extends BaseAdapter {

	public List<AnalyticsWordData> mListData = null;
	
	public LayoutInflater mInflator;
	
	public int listCount = 0;
	
	public AnalyticsWordListAdapter(List<AnalyticsWordData> listData, Context context, int listCount) {
		setListDataWithEmptyData(listData, listCount);
		mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setListData(List<AnalyticsWordData> listData, int listCount) {
		if(listData != null) {
			mListData = listData;
			this.listCount = mListData.size();
			// A negative listCount means no cap; otherwise the size is capped, so 3 entries with
			// listCount 8 give 3 rows and 12 entries give 8.
			if(listCount > -1) {
				if(this.listCount > listCount) {
					this.listCount = listCount;
				}
			}
		}
	}
	
	/**
	 * Unlike setListData, this keeps listCount as given even when it exceeds the data size.
	 */
	public void setListDataWithEmptyData(List<AnalyticsWordData> listData, int listCount) {
		if(listData != null) {
			mListData = listData;	
		}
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
			view = (AnalyticsDetailListItemView)mInflator.inflate(R.layout.analytics_word_list_item, null);
			((TextView)view.findViewById(R.id.title)).setTypeface(App.getTypeface());
		}
		if(mListData != null && mListData.size() >= (position + 1)) {
			view.setTitleAndCount(mListData.get(position).getQuery(), mListData.get(position).getCount().toString());
		}
		else {
			view.setTitleAndCount(null, null);
		}
		return view;
	}

	/**
	 * True when no data has been set or the list is empty, whatever listCount says.
	 */
	public boolean isEmtpyData() {
		return (mListData == null || mListData.size() == 0) ? true : false;
	}
}
