/*
 * Backs an Android list of incentive rows, expected or settled, by converting each response into
 * AnalyticsIncentiveListItem rows of date, point, rate and value strings. Each setListData variant
 * replaces mListData and recomputes listCount, which getCount reports. With no data, getCount
 * reports five rows and getView fills them with blank text and hides the value suffix, giving a
 * placeholder list. The row layout is chosen from the parent's id, and ViewHolder caches each
 * row's TextViews on the view's tag.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsIncentiveExpectGetResponse;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsIncentiveSettleGetResponse;

public class AnalyticsIncentiveListAdapter extends BaseAdapter {
	
	/**
	 * Not null after construction, because every setter and clearListData assigns a list.
	 */
	public List<AnalyticsIncentiveListItem> mListData = null;
	
	public LayoutInflater mInflator;
	
	public int listCount = 0;
	
	public AnalyticsIncentiveListAdapter(List<AnalyticsIncentiveListItem> listData, Context context) {
		setListData(listData);
		mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public AnalyticsIncentiveListAdapter(AnalyticsIncentiveExpectGetResponse listData, Context context) {
		setListData(listData);
		mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public AnalyticsIncentiveListAdapter(AnalyticsIncentiveSettleGetResponse listData, Context context) {
		setListData(listData);
		mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setListData(List<AnalyticsIncentiveListItem> listData) {
		// A null list becomes an empty one, so the adapter falls back to placeholder rows; a
		// non-null list is kept by reference, and later changes to it do not update listCount
		// until a setter runs again.
		mListData = (listData == null) ? new ArrayList<AnalyticsIncentiveListItem>() : listData;
		listCount = mListData.size();
	}
	
	public void setListData(AnalyticsIncentiveExpectGetResponse listData) {
		mListData = new ArrayList<AnalyticsIncentiveListItem>();
		// A null response or null result gives an empty list, which leaves the adapter in
		// placeholder mode.
		List<AnalyticsIncentiveExpect> expectList = (listData == null || listData.getResult() == null) ? new ArrayList<AnalyticsIncentiveExpect>() : listData.getResult();
		for(AnalyticsIncentiveExpect expect : expectList) {
			mListData.add(new AnalyticsIncentiveListItem(expect.getFormattedSummaryDt(), expect.getPoint(), expect.getPlainExpAmountPerPoint(), expect.getPlainExpAmount()));
		}
		listCount = mListData.size();
	}
	
	public void setListData(AnalyticsIncentiveSettleGetResponse listData) {
		mListData = new ArrayList<AnalyticsIncentiveListItem>();
		List<AnalyticsIncentiveSettle> settleList = (listData == null || listData.getResult() == null) ? new ArrayList<AnalyticsIncentiveSettle>() : listData.getResult();
		for(AnalyticsIncentiveSettle settle : settleList) {
			// Settled rows take the formatted target year-month as the date and the payment amount
			// as the value.
			mListData.add(new AnalyticsIncentiveListItem(settle.getFormatedTargetYearmonth(), settle.getPoint(), settle.getPlainStmtAmountPoint(), settle.getPaymentStmtAmount()));
		}
		listCount = mListData.size();
	}
	
	public void clearListData() {
		mListData = new ArrayList<AnalyticsIncentiveListItem>();
		listCount = mListData.size();
	}
	
	public boolean hasListData() {
		return (mListData != null && mListData.size() > 0) ? true : false;
	}

	@Override
	public int getCount() {
		// In placeholder mode mListData is empty, so getItem must not be called for these five
		// rows.
		return (hasListData()) ? listCount : 5;
	}

	@Override
	public AnalyticsIncentiveListItem getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null; 
		if(view == null) {
			holder = new ViewHolder();
			// Only the expected list gets its own item layout; any other parent uses the settle
			// layout.
			if (parent.getId() == R.id.analytics_incentive_list_expected){
				view = mInflator.inflate(R.layout.analytics_incentive_list_expected_item, null);
			} else {
				view = mInflator.inflate(R.layout.analytics_incentive_list_settle_item, null);
			}
			holder.dateTextView = (TextView)view.findViewById(R.id.analytics_incentive_list_item_date);
			holder.pointTextView = (TextView)view.findViewById(R.id.analytics_incentive_list_item_point);
			holder.rateTextView = (TextView)view.findViewById(R.id.analytics_incentive_list_item_rate);
			holder.valueTextView = (TextView)view.findViewById(R.id.analytics_incentive_list_item_value);
			holder.valueSuffixTextView = (TextView)view.findViewById(R.id.analytics_incentive_list_item_value_suffix);

			// Only point, rate and value get the app typeface; date and suffix keep the layout's
			// font.
			holder.pointTextView.setTypeface(App.getTypeface());
			holder.rateTextView.setTypeface(App.getTypeface());
			holder.valueTextView.setTypeface(App.getTypeface());
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder)view.getTag();
		}
		
		if(hasListData()) {
			holder.dateTextView.setText(mListData.get(position).getDate());
			holder.pointTextView.setText(mListData.get(position).getPoint());
			holder.rateTextView.setText(mListData.get(position).getRate());
			holder.valueTextView.setText(mListData.get(position).getValue());
			// Made visible again because a recycled view may have been hidden while in placeholder
			// mode.
			holder.valueSuffixTextView.setVisibility(View.VISIBLE);
		} else {
			holder.dateTextView.setText("");
			holder.pointTextView.setText("");
			holder.rateTextView.setText("");
			holder.valueTextView.setText("");
			holder.valueSuffixTextView.setVisibility(View.GONE);
		}
		return view;
	}
	public class ViewHolder {
		public TextView dateTextView;
		public TextView pointTextView;
		public TextView rateTextView;
		public TextView valueTextView;
		public TextView valueSuffixTextView;

		private ViewHolder() {}
	}

}
