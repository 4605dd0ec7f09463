/*
 * Abstract JsBridge.Callback base that adds no members of its own.
 */
package app.bookmark.list.dialog;

import app.webbridge.JsBridge;

public abstract class BookmarkFragmentCallback implements JsBridge.Callback {

}
