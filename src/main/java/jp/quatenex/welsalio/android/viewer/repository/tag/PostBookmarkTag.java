/*
 * One tag name inside a PostTagsRequest, built through newPostEntry.
 */
package jp.quatenex.welsalio.android.viewer.repository.tag;

public class PostBookmarkTag {

    public String tagName;

    public static PostBookmarkTag newPostEntry(final String tagName) {
        PostBookmarkTag data = new PostBookmarkTag();

        data.tagName = tagName;

        return data;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * Produces text such as PostBookmarkTag:tagName=news, or "null" in place of the name when none
     * is set.
     */
    @Override
    public String toString() {
        final StringBuilder strBuilder = new StringBuilder(PostBookmarkTag.class.getSimpleName());

        strBuilder.append(":tagName=");
        strBuilder.append(getTagName());

        return strBuilder.toString();
    }
}
