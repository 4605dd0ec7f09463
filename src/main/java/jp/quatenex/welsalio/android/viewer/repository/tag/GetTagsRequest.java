/*
 * Query settings for TagRepository.getTags: sort order, offset and limit. getTags leaves out the
 * order when it is null or NONE, and leaves out offset or limit when it equals -32768.
 */
package jp.quatenex.welsalio.android.viewer.repository.tag;

public class GetTagsRequest {

    public TagRepository.Order mOrder;
    public int mOffset;
    public int mLimit;

    public GetTagsRequest(TagRepository.Order order, int offset, int limit) {
        this.mOrder = order;
        this.mOffset = offset;
        this.mLimit = limit;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getOffset() {
        return mOffset;
    }

    public TagRepository.Order getOrder() {
        return mOrder;
    }
}
