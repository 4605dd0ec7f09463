/*
 * Base adapter for both keyword lists, holding KeywordItem rows and the listener that load tasks
 * notify of results.
 */
package app.search.ui;

import android.content.Context;

import app.adapter.AdapterCallback;
import app.adapter.SafeArrayAdapter;

public class SearchListAdapter extends SafeArrayAdapter<KeywordItem>
{
  public AdapterCallback<Void> listener;

  public SearchListAdapter(Context paramContext)
  {
    super(paramContext);
  }
}
