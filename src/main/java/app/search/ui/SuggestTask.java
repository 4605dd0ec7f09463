/*
 * Delivers autocomplete results for one keyword into a SuggestAdapter, replacing its rows and
 * reporting the outcome to the adapter's listener.
 */
package app.search.ui;

import java.util.Iterator;
import java.util.List;

import app.task.ac.AcFetchTask;
import jp.quatenex.welsalio.android.viewer.data.ac.AcItem;
import jp.quatenex.welsalio.android.viewer.repository.ac.GetAcResponse;

public class SuggestTask extends AcFetchTask
{
  public final SuggestAdapter adapter;

  public SuggestTask(SuggestAdapter paramSuggestAdapter)
  {
    this.adapter = paramSuggestAdapter;
  }

  public void onCancelled(GetAcResponse paramGetAcResponse)
  {
    super.onCancelled(paramGetAcResponse);
    // Cancellation is reported through the listener's onCancelled, as the history load does.
    if (this.adapter.listener != null)
      this.adapter.listener.onCancelled(this.adapter);
  }

  public void onPostExecute(GetAcResponse paramGetAcResponse)
  {
    super.onPostExecute(paramGetAcResponse);
    // An error reported by the task leaves the old rows and goes to onFailure with the task's
    // error.
    if (hasError())
    {
      if (this.adapter.listener != null)
        this.adapter.listener.onFailure(this.adapter, this.error);
      return;
    }
    if (paramGetAcResponse.isValid())
    {
      this.adapter.clear();
      // Only the first list in the response's items is used; each AcItem's text becomes one row,
      // in order, e.g. a first list of four items gives four rows.
      Iterator localIterator = ((List)paramGetAcResponse.getItems().get(0)).iterator();
      while (localIterator.hasNext())
      {
        KeywordItem localKeywordItem = new KeywordItem(((AcItem)localIterator.next()).getText());
        this.adapter.add(localKeywordItem);
      }
      if (this.adapter.listener != null)
        this.adapter.listener.onLoadSuccess(this.adapter, null);
      return;
    }
    // A response that is neither in error nor valid is reported with a bare RuntimeException.
    if (this.adapter.listener != null)
      this.adapter.listener.onFailure(this.adapter, new RuntimeException());
  }

  public void onPreExecute()
  {
    super.onPreExecute();
    // onFinish is sent before the background work starts.
    if (this.adapter.listener != null)
      this.adapter.listener.onFinish(this.adapter);
  }
}
