/*
 * Shows keyword suggestions for text the user is typing, with a footer row that searches the typed
 * keyword itself, and hands the chosen keyword to the host activity. A caller feeds keywords
 * through fetchSuggestions, which starts a SuggestTask that fills the SuggestAdapter. The
 * fragment's own load listener ignores every callback, so the list changes only through the
 * adapter's rows. fetchSuggestions uses the views and adapter made in onCreateView and must not be
 * called before it.
 */
package app.search.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.AdapterCallback;
import app.bookmark.util.BookmarkUtils;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.ac.GetAcRequest;

public class SearchSuggestFragment extends Fragment
{
  public static final String TAG = SearchSuggestFragment.class.getSimpleName();
  public SuggestAdapter adapter;
  public String currentKeyword;
  public View footerView;
  public ListView listView;
  public OnKeywordSelectedListener listener;
  public View rootView;
  public TextView textView;

  public void fetchSuggestions(String paramString)
  {
    SuggestAdapter localSuggestAdapter = this.adapter;
    // A new task is started per keyword and the previous one is cancelled, so only the latest
    // keyword's results are delivered.
    if (localSuggestAdapter.loadTask != null)
      localSuggestAdapter.loadTask.cancel(true);
    localSuggestAdapter.loadTask = new SuggestTask(localSuggestAdapter);
    localSuggestAdapter.loadTask.execute(new GetAcRequest[] { new GetAcRequest(paramString) });
    // The keyword is kept for the footer click handler and shown as the footer's text.
    this.currentKeyword = paramString;
    View localView = this.footerView;
    int i = 0;
    // A null keyword hides the footer (8 is View.GONE); any other keyword shows it (0 is
    // View.VISIBLE) with the keyword as its text.
    if (paramString != null)
    {
      this.textView.setText(paramString);
      localView = this.footerView;
    }
    else
    {
      i = 8;
    }
    localView.setVisibility(i);
  }

  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.rootView = paramLayoutInflater.inflate(R.layout.search_suggest_fragment, paramViewGroup, false);
    this.listView = ((ListView)this.rootView.findViewById(R.id.list));
    this.listView.setOnScrollListener(new SuggestScrollListener());
    this.listView.setOnItemClickListener(new SuggestItemClickListener());
    this.footerView = paramLayoutInflater.inflate(R.layout.search_suggest_list_search_by_keyword_item, null);
    // The footer is added before setAdapter, which ListView requires on older Android versions.
    this.listView.addFooterView(this.footerView);
    // The adapter survives view recreation, so suggestions already loaded are reused when the view
    // is rebuilt.
    if (this.adapter == null)
    {
      this.adapter = new SuggestAdapter(getActivity());
      this.adapter.listener = new SuggestLoadListener();
    }
    this.listView.setAdapter(this.adapter);
    // The footer's keyword label, which fetchSuggestions writes to.
    this.textView = ((TextView)this.footerView.findViewById(R.id.keyword));
    return this.rootView;
  }

  public void onActivityCreated(Bundle paramBundle)
  {
    // No load starts here; the list stays empty until fetchSuggestions is called.
    super.onActivityCreated(paramBundle);
  }

  public void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    try
    {
      // The cast fails with a ClassCastException naming the activity class if it does not
      // implement OnKeywordSelectedListener.
      this.listener = ((OnKeywordSelectedListener)paramActivity);
      return;
    }
    catch (ClassCastException localClassCastException)
    {
      throw new ClassCastException(getActivity().getClass().getName() + " must implement " + OnKeywordSelectedListener.class.getName());
    }
  }

  public void onDetach()
  {
    super.onDetach();
    // Released so the detached fragment no longer refers to the activity.
    this.listener = null;
  }

  public class SuggestItemClickListener
    implements AdapterView.OnItemClickListener
  {
    private SuggestItemClickListener()
    {
    }

    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
      // Suggestion rows come before the footer, so their click positions match adapter indices.
      String str;
      // The footer row searches for the typed keyword itself
      if (paramView.equals(SearchSuggestFragment.this.footerView))
        str = SearchSuggestFragment.this.currentKeyword;
      else
        str = ((KeywordItem)SearchSuggestFragment.this.adapter.getItem(paramInt)).keyword;
      App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_SEARCH_SUGGEST_ITEM_CLICK);
      SearchSuggestFragment.this.listener.onKeywordSelected(str);
    }
  }

  /**
   * Every callback is empty: results reach the screen only through the rows SuggestTask adds, and
   * failures or cancellations leave the previous rows.
   */
  public class SuggestLoadListener
    implements AdapterCallback<Void>
  {
    private SuggestLoadListener()
    {
    }

    @Override
    public void onFailure(Adapter paramAdapter, Exception paramException)
    {
    }

    @Override
    public void onFinish(Adapter paramAdapter)
    {
    }

    @Override
    public void onLoadSuccess(Adapter paramAdapter, Void paramVoid)
    {
    }

    @Override
    public void onCancelled(Adapter paramAdapter)
    {
    }
  }

  public class SuggestScrollListener
    implements AbsListView.OnScrollListener
  {
    private SuggestScrollListener()
    {
    }

    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
    {
    }

    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
    {
      // Any scroll state change asks BookmarkUtils to hide the soft input.
      BookmarkUtils.setSoftInputVisible(paramAbsListView, false);
    }
  }
}
