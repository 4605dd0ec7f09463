/*
 * Lists past search keywords and fills itself from a background history task. loadHistory starts a
 * SearchHistoryTask whose UI-thread callbacks replace the rows with the keywords from a valid
 * response and then tell the listener inherited from SearchListAdapter how the load ended. getView
 * draws each KeywordItem into a reused row view. The task is kept in loadTask so that clear can
 * stop a load still running.
 */
package app.search.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;

import app.task.search.SearchHistoryTask;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.search.SearchItem;
import jp.quatenex.welsalio.android.viewer.repository.search.GetSearchHistoryResponse;

public class SearchHistoryAdapter extends SearchListAdapter
{
  public static final String TAG = SearchHistoryAdapter.class.getSimpleName();
  public LayoutInflater inflater;
  public SearchHistoryTask loadTask;

  public SearchHistoryAdapter(Context paramContext)
  {
    super(paramContext);
  }

  public void clear()
  {
    super.clear();
    // Only a task still running is cancelled; cancel(false) lets its background work finish, but
    // AsyncTask then calls onCancelled instead of onPostExecute.
    if ((this.loadTask != null) && (this.loadTask.getStatus() == AsyncTask.Status.RUNNING))
      this.loadTask.cancel(false);
  }

  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    if (this.inflater == null)
      this.inflater = ((LayoutInflater)getContext().getSystemService("layout_inflater"));
    HistoryItemHolder localHistoryItemHolder;
    // A new row is inflated and its holder cached in the tag only when no recycled view is
    // offered; a recycled view already carries its holder.
    if (paramView == null)
    {
      paramView = this.inflater.inflate(R.layout.search_history_list_item, null);
      localHistoryItemHolder = new HistoryItemHolder();
      localHistoryItemHolder.keywordView = ((TextView)paramView.findViewById(R.id.keyword));
      paramView.setTag(localHistoryItemHolder);
    }
    KeywordItem localKeywordItem = getItem(paramInt);
    ((HistoryItemHolder)paramView.getTag()).keywordView.setText(localKeywordItem.keyword);
    return paramView;
  }

  public boolean loadHistory()
  {
    // Each call builds a fresh task, since an AsyncTask can be executed only once.
    this.loadTask = new SearchHistoryTask()
    {
      public void onCancelled(GetSearchHistoryResponse paramAnonymousGetSearchHistoryResponse)
      {
        super.onCancelled(paramAnonymousGetSearchHistoryResponse);
        // Cancellation reports through the listener's onCancelled, not onFailure, so the fragment
        // just refreshes its empty state.
        if (SearchHistoryAdapter.this.listener != null)
          SearchHistoryAdapter.this.listener.onCancelled(SearchHistoryAdapter.this);
      }

      public void onPostExecute(GetSearchHistoryResponse paramAnonymousGetSearchHistoryResponse)
      {
        super.onPostExecute(paramAnonymousGetSearchHistoryResponse);
        // An error found by the task wins over any response: its error goes to onFailure and the
        // rows are left as they were.
        if (hasError())
        {
          if (SearchHistoryAdapter.this.listener != null)
            SearchHistoryAdapter.this.listener.onFailure(SearchHistoryAdapter.this, this.error);
          return;
        }
        if (paramAnonymousGetSearchHistoryResponse.isValid())
        {
          // Old rows are dropped before the new ones are added, so a reload replaces the list,
          // e.g. three stored keywords give exactly three rows in response order.
          SearchHistoryAdapter.this.clear();
          Iterator localIterator = paramAnonymousGetSearchHistoryResponse.getItems().iterator();
          while (localIterator.hasNext())
          {
            KeywordItem localKeywordItem = new KeywordItem(((SearchItem)localIterator.next()).getKeyword());
            SearchHistoryAdapter.this.add(localKeywordItem);
          }
          if (SearchHistoryAdapter.this.listener != null)
            SearchHistoryAdapter.this.listener.onLoadSuccess(SearchHistoryAdapter.this, null);
          return;
        }
        // A response that is neither in error nor valid is reported with a bare RuntimeException.
        if (SearchHistoryAdapter.this.listener != null)
          SearchHistoryAdapter.this.listener.onFailure(SearchHistoryAdapter.this, new RuntimeException());
      }

      public void onPreExecute()
      {
        super.onPreExecute();
        // onFinish is sent before the task runs, not after.
        if (SearchHistoryAdapter.this.listener != null)
          SearchHistoryAdapter.this.listener.onFinish(SearchHistoryAdapter.this);
      }
    };
    this.loadTask.execute(new Void[0]);
    return true;
  }

  public static class HistoryItemHolder
  {
    public TextView keywordView;
  }
}
