/*
 * Rows to write, each matched by a where-clause built from its own values.
 */
package app.bookmark.loader.query;

import android.content.ContentValues;

public interface ValuesQuery extends QuerySource {

    ContentValues[] getValues();

    String getSelection();

    String[] getSelectionArgs(ContentValues contentValues);
}
