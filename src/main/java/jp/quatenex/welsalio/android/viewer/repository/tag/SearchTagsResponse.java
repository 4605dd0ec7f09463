/*
 * Has the same fields as GetTagsResponse, but is a distinct type for searchTags replies.
 */
package jp.quatenex.welsalio.android.viewer.repository.tag;

public class SearchTagsResponse extends GetTagsResponse {

}
