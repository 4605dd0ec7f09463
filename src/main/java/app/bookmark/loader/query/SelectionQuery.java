/*
 * Adds a fixed where-clause and its bound arguments to a target.
 */
package app.bookmark.loader.query;

public interface SelectionQuery extends QuerySource {
    String getSelection();

    String[] getSelectionArgs();
}
