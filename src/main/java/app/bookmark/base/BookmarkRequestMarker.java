/*
 * Marker interface with no members, so implementers provide nothing.
 */
package app.bookmark.base;

public interface BookmarkRequestMarker {
}
