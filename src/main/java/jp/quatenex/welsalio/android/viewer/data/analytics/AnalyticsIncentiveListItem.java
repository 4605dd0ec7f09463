/*
 * Holds one row for AnalyticsIncentiveListAdapter as four preformatted strings, date, point, rate
 * and value, set once by the constructor and read through the getters.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import java.io.Serializable;

public class AnalyticsIncentiveListItem implements Serializable {

	public static final long serialVersionUID = 1L;
	
	public String date;
	
	public String point;
	
	public String rate;
	
	public String value;
	
	public AnalyticsIncentiveListItem(String date,
			String point,
			String rate,
			String value) {
		this.date = date;
		this.point = point;
		this.rate = rate;
		this.value = value;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getPoint() {
		return point;
	}
	
	public String getRate() {
		return rate;
	}
	
	public String getValue() {
		return value;
	}
}
