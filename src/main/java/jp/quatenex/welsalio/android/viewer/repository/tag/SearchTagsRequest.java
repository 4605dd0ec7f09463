/*
 * Query settings for TagRepository.searchTags. A null keyword leaves that parameter out, and an
 * offset or limit of -32768 leaves those out.
 */
package jp.quatenex.welsalio.android.viewer.repository.tag;

public class SearchTagsRequest {

  public String mKeyword;
  public int mOffset;
  public int mLimit;

  public SearchTagsRequest(String keyword, int offset, int limit) {
    mKeyword = keyword;
    mOffset = offset;
    mLimit = limit;
  }

  public String getKeyword() {
    return mKeyword;
  }

  public int getLimit() {
    return mLimit;
  }

  public int getOffset() {
    return mOffset;
  }
}
