/*
 * Carries a mission's graph series: a date list and, in the nested data object, per-date series
 * for page views and three sharing sources, which the getters unwrap. The two derived methods read
 * only the page-view series. getTotalCount sums its non-null entries, and getLastUpdateDate
 * returns the date at the index of its last non-null entry.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import java.io.Serializable;
import java.util.List;

public class AnalyticsGraph implements Serializable {

	public static final long serialVersionUID = 1L;
	
	public class AnalyticsGraphData implements Serializable {
		public List<Long> PAGEVIEW;
		
		public List<Long> TWITTER;

		public List<Long> FACEBOOK;

		public List<Long> HATEBU;
	}
	
	public String missionId;
	
	public int range;
	
	public List<Long> date;
	
	public AnalyticsGraphData data;
	
	public String getMissionId() {
		return missionId;
	}
	
	public int getRange() {
		return range;
	}
	
	public List<Long> getPageView() {
		return data.PAGEVIEW;
	}
	
	public List<Long> getTwitter() {
		return data.TWITTER;
	}
	
	public List<Long> getFacebook() {
		return data.FACEBOOK;
	}
	
	public List<Long> getHatebu() {
		return data.HATEBU;
	}
	
	public List<Long> getDate() {
		return date;
	}
		
	public Long getTotalCount() {
		// -1 means no page view data
		Long ret = new Long(-1);
		List<Long> pageView = getPageView();
		if(pageView != null) {
			for(int i=0, len=pageView.size(); i<len; i++) {
				if(pageView.get(i) != null) {
					// Switches from the -1 marker to 0 on the first non-null entry, so [null, 3,
					// 5] gives 8, while an all-null or empty list stays at -1 and returns null.
					if(ret < 0) {
						ret = 0L;
					}
					ret += pageView.get(i);
				}
			}
		}	
		return (ret > -1) ? ret : null;
	}
	
	public Long getLastUpdateDate() {
		int ret = -1;
		List<Long> pageView = getPageView();
		// If there is no non-null entry the index stays at -1 and null is returned.
		if(pageView != null) {
			for(int i=0, len=pageView.size(); i<len; i++) {
				if(pageView.get(i) != null) {
					ret = i;
				}
			}
		}	
		// Relies on date running parallel to the page-view series: for [5, null, 2] the index is
		// 2, so date.get(2) is returned.
		return (ret < 0) ? null : date.get(ret);	
	}
}
