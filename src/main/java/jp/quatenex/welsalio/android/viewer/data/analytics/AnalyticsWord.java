/*
 * Holds one set of search-word rows for a mission: each entry has a query, a path and its title, a
 * referer, a service name and a count, alongside offset, length, total length, from and to dates
 * and range values.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import java.io.Serializable;
import java.util.List;

public class AnalyticsWord implements Serializable {

	public static final long serialVersionUID = 1L;
	
	/**
	 * Not a static class, so each entry needs an enclosing AnalyticsWord instance;
	 * AnalyticsWordListAdapter shows only its query and count.
	 */
	public class AnalyticsWordData implements Serializable {
		
		public String query;
		
		public String path;
		
		public String pathTitle;
		
		public String referer;
		
		public Long count;
		
		public String service_name;
		
		public String getQuery() {
			return query;
		}
		
		public String getPath() {
			return path;
		}
		
		public String getPathTitle() {
			return pathTitle;
		}
		
		public String getReferer() {
			return referer;
		}
		
		public String getServiceName() {
			return service_name;
		}
		
		public Long getCount() {
			return count;
		}
	}
	
	public List<AnalyticsWordData> data;
	
	public String missionId;
	
	public Long length;
	
	public Long totalLength;
	
	public Long fromDate;
	
	public Long toDate;
	
	public Long range;
	
	public Long offset;
		
	public List<AnalyticsWordData> getData() {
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
	
	public Long getLength() {
		return length;
	}
}
