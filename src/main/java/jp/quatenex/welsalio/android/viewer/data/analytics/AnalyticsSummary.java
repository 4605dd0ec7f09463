/*
 * Holds the account-level analytics summary as received: profile image URL, expected incentive and
 * its update time, total count and its update time, mission count and user nickname. Only
 * getMissionCount alters a value, returning 0 when the field is null.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import java.io.Serializable;

public class AnalyticsSummary implements Serializable {

	public static final long serialVersionUID = 1L;
	
	public String profileImageUrl;
	
	public String expectedIncentiveUpated;
	
	public String expectedIncentive;
	
	public String totalCountUpdated;
	
	public Long missionCount;
	
	public String totalCount;
	
	public String userNick;

	public String getProfileImageUrl() {
		return profileImageUrl;
	}
	
	public String getExpectedIncentiveUpated() {
		return expectedIncentiveUpated;
	}
	
	public String getExpectedIncentive() {
		return expectedIncentive;
	}
	
	public String getTotalCountUpdated() {
		return totalCountUpdated;
	}
	
	public Long getMissionCount() {
		return (missionCount == null) ? new Long(0) : missionCount;
	}
	
	public String getTotalCount() {
		return totalCount;
	}
	
	public String getUserNick() {
		return userNick;
	}
}
