/*
 * Holds one set of referrer counts for a mission: a list of domain and count pairs, together with
 * offset, length, total length, from and to dates and range values as received.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import java.io.Serializable;
import java.util.List;

public class AnalyticsReferer implements Serializable {

	public static final long serialVersionUID = 1L;
	
	/**
	 * Not a static class, so each entry needs an enclosing AnalyticsReferer instance.
	 */
	public class AnalyticsRefererData implements Serializable {
		
		public String domain;
		
		public Long count;
		
		public String getDomain() {
			return domain;
		}
		
		public Long getCount() {
			return count;
		}
	}
	
	public List<AnalyticsRefererData> data;
	
	public String missionId;
	
	public Long length;
	
	public Long totalLength;
	
	public Long fromDate;
	
	public Long toDate;
	
	public Long range;
	
	public Long offset;
		
	public List<AnalyticsRefererData> getData() {
		return data;
	}
	
	public String getMissionId() {
		return missionId;
	}
	
	public Long getTotalLength() {
		return totalLength;
	}
	
	public Long getFromDate() {
		return fromDate;
	}
	
	public Long getToDate() {
		return toDate;
	}
	
	public Long getRange() {
		return range;
	}
	
	public Long getOffset() {
		return offset;
	}
}
