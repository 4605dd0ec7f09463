/*
 * Lists suggested keywords and holds the AcFetchTask currently loading them, which
 * SearchSuggestFragment.fetchSuggestions replaces and which SuggestTask fills into this adapter.
 */
package app.search.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.task.ac.AcFetchTask;
import jp.quatenex.welsalio.android.viewer.R;

public class SuggestAdapter extends SearchListAdapter
{
  public static final String TAG = SuggestAdapter.class.getSimpleName();
  public LayoutInflater inflater;
  /**
   * Set only by SearchSuggestFragment.fetchSuggestions; clear cancels it while it is running.
   */
  public AcFetchTask loadTask;

  public SuggestAdapter(Context paramContext)
  {
    super(paramContext);
  }

  public void clear()
  {
    super.clear();
    // cancel(false) does not interrupt the background work, but AsyncTask then calls onCancelled
    // instead of onPostExecute.
    if ((this.loadTask != null) && (this.loadTask.getStatus() == AsyncTask.Status.RUNNING))
      this.loadTask.cancel(false);
  }

  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    if (this.inflater == null)
      this.inflater = ((LayoutInflater)getContext().getSystemService("layout_inflater"));
    SuggestItemHolder localSuggestItemHolder;
    // Recycled views already carry their holder; only new views are inflated and tagged.
    if (paramView == null)
    {
      paramView = this.inflater.inflate(R.layout.search_suggest_list_item, null);
      localSuggestItemHolder = new SuggestItemHolder();
      localSuggestItemHolder.keywordView = ((TextView)paramView.findViewById(R.id.keyword));
      paramView.setTag(localSuggestItemHolder);
    }
    KeywordItem localKeywordItem = getItem(paramInt);
    ((SuggestItemHolder)paramView.getTag()).keywordView.setText(localKeywordItem.keyword);
    return paramView;
  }

  public static class SuggestItemHolder
  {
    public TextView keywordView;
  }
}
