/*
 * Body that TagRepository.postTags sends as JSON. It holds the list of tags to post and the ahead
 * flag, both read back through the getters.
 */
package jp.quatenex.welsalio.android.viewer.repository.tag;

import java.util.List;

public class PostTagsRequest {

    public List<PostBookmarkTag> bookmarkTags;

    public boolean ahead;

    public PostTagsRequest(List<PostBookmarkTag> bookmarkTags, boolean ahead) {
        this.bookmarkTags = bookmarkTags;
        this.ahead = ahead;
    }

    public List<PostBookmarkTag> getPostBookmarkTags() {
        return bookmarkTags;
    }

    public boolean getAhead() {
        return ahead;
    }
}
