/*
 * Holds one row of the analytics works list as a Serializable value, built by
 * AnalyticsWorksListAdapter.addListData. The view-count getters substitute 0 for null, and
 * hasThumbnailUrl decides which row layout the adapter inflates and whether it loads an image.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import java.io.Serializable;

public class AnalyticsWorksListItem implements Serializable {

    public static final long serialVersionUID = 1L;

    public String missionId;
    public String thumbnailUrl;
    public String title;
    public Long todayViewCount;
    public Long totalViewCount;
    public String created;
    public String updated;
    public String url;
    public boolean isDraft;

    public AnalyticsWorksListItem(String missionId, String thumbnailUrl, String title, Long todayViewCount, Long totalViewCount, String created, String updated, String url, boolean isDraft) {
        this.missionId = missionId;
        this.thumbnailUrl = thumbnailUrl;
        this.title = title;        
        this.todayViewCount = todayViewCount;
        this.totalViewCount = totalViewCount;
        this.created = created;
        this.updated = updated;
        this.url = url;
        this.isDraft = isDraft;
    }

    public String getCreated() {
        return created;
    }

    public String getMissionId() {
        return missionId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }
    
    /**
     * Null maps to 0L, so callers can call toString or unbox the result without a null check;
     * getTotalViewCount below does the same.
     */
    public Long getTodayViewCount() {
        if (todayViewCount == null) {
            return 0L;
        }

        return todayViewCount;
    }

    public Long getTotalViewCount() {
        if (totalViewCount == null) {
            return 0L;
        }

        return totalViewCount;
    }

    public String getUpdated() {
        return updated;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Treats null, the empty string and the literal text "null" alike as having no mission id.
     */
    public boolean hasMissionId() {
        return ((missionId != null) && (!missionId.equals("")) && (!missionId.equals("null"))) ? true : false;
    }

    /**
     * Null or empty means no thumbnail; the adapter then uses the no-image layout and skips image
     * loading and alpha changes.
     */
    public boolean hasThumbnailUrl() {
        return ((thumbnailUrl != null) && (!thumbnailUrl.isEmpty()));
    }

    public boolean isDraft() {
        return isDraft;
    }
}
