/*
 * Carries the paging parameters of a feed list request; FeedRepository.getFeeds omits any of
 * start, end and limit that equal DEFAULT.
 */
package jp.quatenex.welsalio.android.viewer.repository.feed;

public class GetFeedsRequest {
    // Marks a parameter that is not set
    public static final int DEFAULT = Short.MIN_VALUE;

    public long mTagId;
    public long mStart;
    public long mEnd;
    public int mLimit;

    public static GetFeedsRequest newRecentFeedsRequest(long tagId, int limit) {
        // Start 0 is sent, while end is left out.
        return newRequest(tagId, 0, DEFAULT, limit);
    }

    /**
     * Pass DEFAULT for any of start, end or limit to leave it out of the query; -32768 itself
     * therefore cannot be sent.
     */
    public static GetFeedsRequest newRequest(long tagId, long start, long end, int limit) {
        GetFeedsRequest request = new GetFeedsRequest();
        request.mTagId = tagId;
        request.mStart = start;
        request.mEnd = end;
        request.mLimit = limit;

        return request;
    }

    public long getEnd() {
        return mEnd;
    }

    public int getLimit() {
        return mLimit;
    }

    public long getStart() {
        return mStart;
    }

    public long getTagId() {
        return mTagId;
    }
}
