/*
 * Shows the stored search history as a tappable list, lets the user clear it, and hands a chosen
 * keyword to the host activity. onCreateView builds the views and, once only, an adapter whose
 * load results come back through SearchHistoryLoadListener; onActivityCreated then starts the
 * first load. Header and list stay hidden until a load succeeds, and the whole view is hidden
 * whenever the adapter is empty. Deleting all history goes through a confirmation dialog whose
 * answer arrives in onDialogClick, which clears the repository and reloads.
 */
package app.search.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.AdapterCallback;
import app.bookmark.util.BookmarkUtils;
import ui.dialog.ChoiceDialogFragment;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.search.SearchRepository;

public class SearchHistoryFragment extends Fragment
  implements ChoiceDialogFragment.Callback
{
  public static final String TAG = SearchHistoryFragment.class.getSimpleName();
  public SearchHistoryAdapter adapter;
  public View deleteAllButton;
  public View headerLayout;
  public ListView listView;
  public OnKeywordSelectedListener listener;
  public View rootView;

  /**
   * Hides the whole fragment view when there is no history, so the header and delete button
   * vanish too.
   */
  public static void updateEmptyState(SearchHistoryFragment paramSearchHistoryFragment)
  {
    // Needs adapter and rootView, so it may run only after onCreateView; e.g. a count of 0 gives
    // GONE and a count of 5 gives VISIBLE.
    int i = paramSearchHistoryFragment.adapter.getCount();
    View localView = paramSearchHistoryFragment.rootView;
    localView.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
  }

  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.rootView = paramLayoutInflater.inflate(R.layout.search_history_fragment, paramViewGroup, false);
    this.headerLayout = this.rootView.findViewById(R.id.list_header_layout);
    // Header and list start hidden; SearchHistoryLoadListener.onLoadSuccess reveals them.
    this.headerLayout.setVisibility(View.GONE);
    this.listView = ((ListView)this.rootView.findViewById(R.id.list));
    this.listView.setVisibility(View.GONE);
    this.listView.setOnScrollListener(new HistoryScrollListener());
    this.listView.setOnItemClickListener(new HistoryItemClickListener());
    // The adapter is created once and kept when the view is rebuilt, so its rows and listener
    // survive; only the new ListView is bound to it.
    if (this.adapter == null)
    {
      this.adapter = new SearchHistoryAdapter(getActivity());
      this.adapter.listener = new SearchHistoryLoadListener();
    }
    this.listView.setAdapter(this.adapter);
    this.deleteAllButton = this.rootView.findViewById(R.id.delete_all);
    this.deleteAllButton.setOnClickListener(new DeleteAllClickListener());
    return this.rootView;
  }

  @Override
  public void onDialogCancel(ChoiceDialogFragment paramChoiceDialogFragment)
  {
  }

  @Override
  public void onDialogClick(ChoiceDialogFragment paramChoiceDialogFragment, int paramInt)
  {
    // The tag matches the one DeleteAllClickListener shows the dialog with, and -1 is
    // DialogInterface.BUTTON_POSITIVE, so only a confirmed delete proceeds.
    if (("deleteAllHistoriesConfirmDialog".equals(paramChoiceDialogFragment.getTag())) && (paramInt == -1))
    {
      SearchRepository.removeAllSearchHistory();
      App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_SEARCH_DELTE);
      // Reloading refreshes the rows and, through the load listener, the empty state.
      this.adapter.loadHistory();
    }
  }

  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    // Runs after onCreateView, so the adapter this call uses already exists.
    this.adapter.loadHistory();
  }

  public void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    try
    {
      // The host activity must implement OnKeywordSelectedListener; otherwise the cast fails and
      // is rethrown with a message naming the activity class.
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
    // Dropping the reference keeps the fragment from holding the activity after detach.
    this.listener = null;
  }

  public class DeleteAllClickListener
    implements View.OnClickListener
  {
    private DeleteAllClickListener()
    {
    }

    public void onClick(View paramView)
    {
      Context localContext = SearchHistoryFragment.this.getActivity();
      Bundle localBundle = new Bundle();
      // The texts go to the dialog as arguments under the keys title, message, positiveButton and
      // negativeButton.
      localBundle.putCharSequence("title", localContext.getText(R.string.search_history_delete_all_histories_confirm_dialog_title));
      localBundle.putCharSequence("message", localContext.getText(R.string.search_history_delete_all_histories_confirm_dialog_message));
      localBundle.putCharSequence("positiveButton", localContext.getText(R.string.search_history_delete_all_histories_confirm_dialog_positive_label));
      localBundle.putCharSequence("negativeButton", localContext.getText(R.string.search_history_delete_all_histories_confirm_dialog_negative_label));
      ChoiceDialogFragment localChoiceDialogFragment = new ChoiceDialogFragment();
      localChoiceDialogFragment.setArguments(localBundle);
      // The bundle never gets a cancelable key, so getBoolean returns its default and the dialog
      // is always cancelable.
      localChoiceDialogFragment.setCancelable(localBundle.getBoolean("cancelable", true));
      localChoiceDialogFragment.show(SearchHistoryFragment.this.getChildFragmentManager(), "deleteAllHistoriesConfirmDialog");
    }
  }

  public class HistoryItemClickListener
    implements AdapterView.OnItemClickListener
  {
    private HistoryItemClickListener()
    {
    }

    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
      // This list has no header or footer views added, so the click position indexes the adapter
      // directly.
      String str = ((KeywordItem)SearchHistoryFragment.this.adapter.getItem(paramInt)).keyword;
      App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_SEARCH_HISTORY_ITEM_CLICK);
      SearchHistoryFragment.this.listener.onKeywordSelected(str);
    }
  }

  public class HistoryScrollListener
    implements AbsListView.OnScrollListener
  {
    private HistoryScrollListener()
    {
    }

    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
    {
    }

    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
    {
      // Any change of scroll state, such as a drag starting, asks BookmarkUtils to hide the soft
      // input.
      BookmarkUtils.setSoftInputVisible(paramAbsListView, false);
    }
  }

  public class SearchHistoryLoadListener
    implements AdapterCallback<Void>
  {
    private SearchHistoryLoadListener()
    {
    }

    @Override
    public void onFailure(Adapter paramAdapter, Exception paramException)
    {
      // Failure and cancellation only refresh the empty state; header and list keep whatever
      // visibility they had.
      SearchHistoryFragment.updateEmptyState(SearchHistoryFragment.this);
    }

    @Override
    public void onFinish(Adapter paramAdapter)
    {
    }

    @Override
    public void onLoadSuccess(Adapter paramAdapter, Void paramVoid)
    {
      SearchHistoryFragment.updateEmptyState(SearchHistoryFragment.this);
      // Header and list, hidden since onCreateView, are shown after a successful load.
      SearchHistoryFragment.this.headerLayout.setVisibility(View.VISIBLE);
      SearchHistoryFragment.this.listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancelled(Adapter paramAdapter)
    {
      SearchHistoryFragment.updateEmptyState(SearchHistoryFragment.this);
    }
  }
}
