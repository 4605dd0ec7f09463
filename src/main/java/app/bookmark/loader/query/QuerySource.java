/*
 * Supplies the content URI that a query or write targets.
 */
package app.bookmark.loader.query;

import android.net.Uri;

public interface QuerySource {
    Uri getUri();
}
