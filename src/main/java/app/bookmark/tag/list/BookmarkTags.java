/*
 * Holds one bookmark's server id and the server ids of its tags as a serializable value, with a
 * debug string showing both.
 */
package app.bookmark.tag.list;

import app.util.StringUtils;

import java.io.Serializable;

public class BookmarkTags implements Serializable {

    public static final long serialVersionUID = -3888944231836148882L;

    public long serverBookmarkId;

    public Long[] serverTagIds;

    @Override
    public String toString() {
        String tags = "";

        if (serverTagIds != null && serverTagIds.length > 0) {
            for (Long tagId : serverTagIds) {
                // Each id gets a trailing comma, so ids 4 and 9 print as 4,9,.
                tags += tagId + ",";

            }
        }

        return StringUtils.newBuilder("{serverBookmarkId:").append(serverBookmarkId).append(";serverTagId:").append(tags)
                .append(";}").toString();

    }

}
