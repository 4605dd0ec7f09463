/*
 * Holds one page of works: each entry has a draft flag, URL, title, thumbnail URL, created and
 * updated strings, mission id and today and total view counts, and the page carries offset, length
 * and a hasMore flag.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import java.io.Serializable;
import java.util.List;

public class AnalyticsWorksList implements Serializable {

	public static final long serialVersionUID = 1L;
	
	public class AnalyticsWorksListData {
		
		public boolean isDraft;
		
		public String url;
		
		public String title;
		
		public String thumbnailUrl;
		
		public String created;
		
		public String updated;
		
		public String missionId;
		
		public Long todayViewCount;
		
		public Long totalViewCount;

		public boolean isDraft() {
			return isDraft;
		}
		
		public String getUrl() {
			return url;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getThumbnailUrl() {
			return thumbnailUrl;
		}
		
		public String getCreated() {
			return created;
		}
		
		public String getUpdated() {
			return updated;
		}
		
		public String getMissionId() {
			return missionId;
		}
		
		public Long getTodayViewCount() {
			// A null count reads as 0, so callers can unbox without a check.
			return (todayViewCount == null) ? 0 : todayViewCount;
		}
		
		public Long getTotalViewCount() {
			return (totalViewCount == null) ? 0 : totalViewCount;
		}
	}
	
	public List<AnalyticsWorksListData> data;
	
	public Long offset;
	
	public Long length;
	
	public boolean hasMore;
	
	public List<AnalyticsWorksListData> getData() {
		return data;
	}
	
	public AnalyticsWorksListData getDataAtIndex(int index) {
		// Returns null when the list is null or the index is at or past its size, e.g. index 3 on
		// a 3-entry list.
		return (data != null && data.size() > index) ? data.get(index) : null;
	}
	
	public Long getOffset() {
		return offset;
	}
	
	public Long getLength() {
		return length;
	}
	
	public boolean hasMore() {
		return hasMore;
	}

}
