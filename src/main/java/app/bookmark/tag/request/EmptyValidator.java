/*
 * Marker implementation with no members, used where a validator is expected.
 */
package app.bookmark.tag.request;

import app.bookmark.base.BookmarkRequestMarker;

public class EmptyValidator implements BookmarkRequestMarker {
}
