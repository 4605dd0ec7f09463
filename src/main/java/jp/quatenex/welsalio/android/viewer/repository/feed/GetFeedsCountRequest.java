/*
 * Carries the parameters of a feed count request, set once through newRequest and read by
 * FeedRepository.getFeedsCount.
 */
package jp.quatenex.welsalio.android.viewer.repository.feed;

public class GetFeedsCountRequest {
    // Marks a parameter that is not set
    public static final int DEFAULT = Short.MIN_VALUE;

    public long mTagId;
    /**
     * Passing DEFAULT (-32768) makes getFeedsCount send start as 0.
     */
    public int mStart;
    /**
     * When true, getFeedsCount adds hasTotal=1.
     */
    public boolean mRequestTotalCount;

    public static GetFeedsCountRequest newRequest(long tagId, int start, boolean requestTotalCount) {
        GetFeedsCountRequest request = new GetFeedsCountRequest();
        request.mTagId = tagId;
        request.mStart = start;
        request.mRequestTotalCount = requestTotalCount;

        return request;
    }

    public boolean getRequestTotalCount() {
        return mRequestTotalCount;
    }

    public int getStart() {
        return mStart;
    }

    public long getTagId() {
        return mTagId;
    }
}
