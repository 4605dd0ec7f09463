/*
 * Shows the user's tags in a list, either to pick one and hand it back to the caller or, in edit
 * mode, to add, rename, open a per-tag menu and drag tags into a new order. onCreate sends a tag
 * list request through TagListHandler and starts a cursor loader, and each cursor the loader
 * delivers is swapped into TagListAdapter. Add, rename and reorder requests go out through handler
 * objects that hold this activity as their callback host. The selected tag id and name come in
 * through the intent, can change on rename, drop or add, and go back in the result on back, close
 * or item tap. The busy flag blocks the header buttons until the list request ends, and
 * skipNextLoad drops one loader delivery after a reorder request.
 */
package jp.quatenex.welsalio.android.viewer.activity.tag.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.bookmark.util.BookmarkUtils;
import app.welsalio.activity.RequestActivity;
import app.tagedit.adapter.DragSortListView;
import app.tagedit.adapter.TagDeleteClickListener;
import app.tagedit.adapter.TagEditClickListener;
import app.tagedit.adapter.TagListAdapter;
import app.tagedit.request.FavoriteImportCallback;
import app.tagedit.request.FavoriteImportHandler;
import app.tagedit.request.TagAddCallback;
import app.tagedit.request.TagAddHandler;
import app.tagedit.request.TagListCallback;
import app.tagedit.request.TagListHandler;
import app.tagedit.request.TagRemoveCallback;
import app.tagedit.request.TagRemoveHandler;
import app.tagedit.request.TagRenameCallback;
import app.tagedit.request.TagRenameHandler;
import app.navigation.arg.NavigationArg;
import app.alvalio.login.AlvaLioLogin;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.HashMap;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.service.data.model.request.TagRequestKey;

/**
 * Of the request callbacks, only the list callbacks change state: they clear busy, and on success
 * they restart the loader. The remove, add, rename and import callbacks have empty bodies.
 */
public class TagEditActivity extends RequestActivity implements TagListCallback, TagAddCallback, LoaderManager.LoaderCallbacks<Cursor>, FavoriteImportCallback, TagRemoveCallback, TagRenameCallback {

	public static final String TAG = TagEditActivity.class.getSimpleName();
	/**
	 * The same loader id is used by restartLoader in onCreate and onListSuccess and by
	 * destroyLoader in onDestroy.
	 */
	private static final int LOADER_ID = 0x7A9;
	/**
	 * Long-click treats positions 0, CHOICE_EDIT_POS and 2 as rows that cannot start a drag.
	 */
	private static final int CHOICE_EDIT_POS = 1;
	private static final int LAYOUT_ID_TAG_EDIT_ACTION_BAR = R.layout.tag_edit_action_bar;
	private static final int LAYOUT_ID_TAG_EDIT = R.layout.activity_tag_edit;
	private static final int RES_STR_TAGS_DIALOG_EMPTY_ERROR = R.string.tags_dialog_empty_error;
	private static final int RES_STR_TAGS_DIALOG_OVER_LENGTH_ERROR = R.string.tags_dialog_over_length_error;
	private static final int RES_STR_TAGS_API_DUPULICATION_ERROR = R.string.tags_api_dupulication_error;

	static {
		Color.rgb(245, 245, 245);
		Color.rgb(255, 255, 255);
	}

	/**
	 * Created in onCreate only when it is still null.
	 */
	public TagListHandler tagHelper;
	public TagListAdapter adapter = null;

	/**
	 * Each handler gets this activity as its callback host; showEditDialog and moveTagItem reach
	 * the request manager through the handler's host.
	 */
	public final TagAddHandler addTagRequest = new TagAddHandler(this);
	public final TagRenameHandler editTagRequest = new TagRenameHandler(this);
	// sends the tag deletions (4104) of TagDeleteClickListener
	public final TagRemoveHandler unusedRequest = new TagRemoveHandler(this);
	/**
	 * Carries the drag reorders that moveTagItem sends; its results arrive at the empty onImport
	 * callbacks.
	 */
	public final FavoriteImportHandler sortRequest = new FavoriteImportHandler(this);

	/**
	 * Set in onCreate and cleared by onListSuccess or onListError; while it is true,
	 * buttonClickListener ignores taps.
	 */
	public boolean busy = false;
	/**
	 * Set just before a reorder request so that onLoadFinished ignores exactly one delivery.
	 */
	public boolean skipNextLoad = false;
	public boolean editMode;
	/**
	 * Holds -1 when the intent has no id extra.
	 */
	public long selectedTagId;
	public String selectedTag;

	public DragSortListView listView;
	public Cursor cursor;
	public HashMap<Long, String> tagIdToName;
	public int pendingPosition;

	public View actionBarView;
	public TextView titleView;
	public Button choiceButton;

	/**
	 * The extra keys must match the ones onCreate reads back.
	 */
	public static final Intent createIntent(final Context context, final long tagId, final String tag) {
		Intent intent = new Intent(context, TagEditActivity.class);
		intent.putExtra("mSelectedTagId", tagId);
		intent.putExtra("mSelectedTag", tag);
		return intent;
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT_ID_TAG_EDIT);
		Intent intent = getIntent();
		selectedTagId = intent.getLongExtra("mSelectedTagId", -1);
		selectedTag = intent.getStringExtra("mSelectedTag");

		ActionBar bar = getSupportActionBar();
		final View view = getLayoutInflater().inflate(LAYOUT_ID_TAG_EDIT_ACTION_BAR, null);
		// The views below are looked up from bar.getCustomView() after this call installs the
		// inflated layout.
		BookmarkUtils.setupCustomActionBar(bar, view);

		actionBarView = bar.getCustomView();
		titleView = (TextView) actionBarView.findViewById(R.id.action_bar_title);
		choiceButton = (Button) actionBarView.findViewById(R.id.btn_choice);
		Button editButton = (Button) actionBarView.findViewById(R.id.btn_edit);
		// The edit, choice and complete buttons share one listener that tells them apart by view
		// id.
		editButton.setOnClickListener(this.buttonClickListener);
		choiceButton.setOnClickListener(this.buttonClickListener);
		Button complateButton = (Button) actionBarView.findViewById(R.id.btn_complete);
		complateButton.setOnClickListener(this.buttonClickListener);

		final View backButton = actionBarView.findViewById(R.id.close);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)	{
				// The result is set before finish, the same order onBackPressed uses.
				saveAndReturn(TagEditActivity.this);
				finish();
			}
		});

		this.tagIdToName = null;
		this.pendingPosition = 0;

		// The adapter starts empty and is filled when the loader delivers a cursor.
		this.adapter = new TagListAdapter(this, new ArrayList<TagItem>(), selectedTagId);
		this.listView = ((DragSortListView)findViewById(R.id.list));

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
				// Outside edit mode every row is handled. In edit mode, taps on positions 0 and 1
				// are ignored: position 1 does nothing, while position 3 opens the menu if that
				// item is editable.
				if ((!TagEditActivity.this.editMode)
						|| ((position != 0) && (position != 1))) {
					App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_TAG_LIST_ITEM_CLICK);
					TagEditActivity.TagItem item = (TagItem)TagEditActivity.this.adapter.items.get(position);
					// the item with the maximum id opens the add dialog
					if ((item == null) || (item.tagId != Long.MAX_VALUE)) {
						if (TagEditActivity.this.editMode) {
							// In edit mode, items that are not editable get no menu.
							if (TagEditActivity.this.adapter.items.get(position).editable) {
								new AlertDialog.Builder(TagEditActivity.this).setTitle(R.string.tags_dialog_msg_menu)
										.setItems(TagEditActivity.this.getResources().getStringArray(R.array.tags_dialog_menu_array), new TagDeleteClickListener(TagEditActivity.this, position))
										.setCancelable(true).show();
							}
						} else {
							// In choice mode a tap returns that tag with RESULT_OK and closes the
							// screen.
							TagEditActivity.this.returnOnClickResult(position);
						}
					} else {
						// A position of -1 with isCreate true makes showEditDialog take its add
						// branch.
						TagEditActivity.this.showEditDialog(-1, true, null);
					}
				}
			}
		});
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)	{
				if (!TagEditActivity.this.editMode) {
					return false;
				}
				// Returning true consumes the long press and records a move event. Outside edit
				// mode, and on positions 0 to 2, it returns false.
				if ((position == 0) || (position == CHOICE_EDIT_POS) || (position == 2)) {
					return false;
				}
				App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_TAG_LIST_ITEM_MOVE);
				return true;
			}
		});
		this.listView.setAdapter(this.adapter);
		// Dragging stays off until the edit button enables it.
		this.listView.setDragSortEnabled(false);

		// canDrag accepts every position, so the limits on reordering come from the long-click
		// check and from moveTagItem's handling of drops at positions up to 2.
		this.adapter.listener = new DragSortListView.DragSortAdapter() {
			public void drop(int from, int to) {
				moveTagItem(from, to);
			}

			public boolean canDrag(final int position) {
				return true;
			}
		};
		this.busy = true;
		if (this.tagHelper == null) {
			this.tagHelper = new TagListHandler(this , getApplicationContext());
		}
		this.tagHelper.loadTags();
		// The loader is started here without waiting for the list request; onListSuccess restarts
		// it once the request succeeds.
		getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
	}

	public void onLoadFinished(final Loader<Cursor> loader, final Cursor c) {
		// The flag is reset here, so only the first delivery after a reorder is skipped.
		if (this.skipNextLoad) {
			this.skipNextLoad = false;
			return;
		}
		Cursor oldCursor = this.cursor;
		// A second delivery of the same cursor changes nothing.
		if (c == oldCursor) {
			return;
		}
		// The activity owns the cursor it holds, so the previous one is closed before it is
		// replaced.
		if ((oldCursor != null) && (!this.cursor.isClosed())) {
			this.cursor.close();
			this.cursor = null;
		}
		this.cursor = c;
		if (this.adapter != null) {
			this.adapter.swapCursor(this.cursor);
		}
	}

	/**
	 * On reset the held cursor is closed and the adapter is left with no cursor.
	 */
	public void onLoaderReset(Loader<Cursor> loader) {
		if ((this.cursor != null) && (!this.cursor.isClosed())) {
			this.cursor.close();
			this.cursor = null;
		}
		if (this.adapter != null) {
			this.adapter.swapCursor(null);
		}
	}

	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity.
		this.buildResult();
		super.onBackPressed();
	}

	/**
	 * from and to are adapter positions; equal or negative values do nothing. A drop at position 2
	 * or above sends no request: it only makes the dragged tag the current selection.
	 */
	private void moveTagItem(final int from, final int to) {
		if ((from == to) || (from < 0) || (to < 0)) {
			return;
		}
		Adapter adapter = this.listView.getAdapter();
		if ((adapter == null) || (adapter.getItem(from) == null) || (!(adapter.getItem(from) instanceof TagItem))) {
			return;
		}
		TagItem moveItem = (TagItem)adapter.getItem(from);
		if (to <= 2) {
			this.selectedTagId = moveItem.tagId;
			this.selectedTag = moveItem.tagName;
			return;
		}
		// neighbours of the drop position, sent to the server as sort anchors
		int preIndex = to;
		int nextIndex;
		// Moving down from 3 to 5 gives pre 5 and next 6. Moving up from 7 to 4 gives pre 3 and
		// next 4.
		if (from < to) {
			nextIndex = to + 1;
		} else {
			nextIndex = to;
			preIndex = to - 1;
		}
		// pre is sent only when it is above 2, and next only when it is below the count. For
		// example, with a count of 6 and a move from 3 to 5, next is 6, so null is sent.
		Long preOrder = preIndex > 2 ? Long.valueOf(((TagItem)adapter.getItem(preIndex)).tagId) : null;
		Long nextOrder = nextIndex < adapter.getCount() ? Long.valueOf(((TagItem)adapter.getItem(nextIndex)).tagId) : null;

		// Must be set before execute so that the load this request causes does not replace the
		// cursor.
		this.skipNextLoad = true;
		Request request = new Request(4102);
		request.put("TAG_TagRequestKey", new TagRequestKey(Long.valueOf(moveItem.tagId), preOrder, nextOrder));
		// The request runs through the handler's host and is also added to the host's request
		// list.
		this.sortRequest.host.getRequestManager().execute(request, this.sortRequest);
		this.sortRequest.host.getRequests().add(request);
	}

	/**
	 * Both lists reach the caller under RESULT_CANCELED, while a tag picked in returnOnClickResult
	 * is returned with RESULT_OK.
	 */
	private void setResultValue(final ArrayList<Long> lArr, final ArrayList<String> strArr) {
		Intent intent = new Intent();
		intent.putExtra(NavigationArg.TAG_IDS.value, lArr);
		intent.putExtra(NavigationArg.TAGS.value, strArr);
		setResult(RESULT_CANCELED, intent);
	}

	/**
	 * Builds single-element lists from the current selection; selectedTag is null if the intent
	 * carried no name.
	 */
	public final void buildResult() {
		ArrayList<Long> lArr = new ArrayList<Long>();
		ArrayList<String> strArr = new ArrayList<String>();
		lArr.add(selectedTagId);
		strArr.add(selectedTag);
		setResultValue(lArr, strArr);
	}

	/**
	 * A position of -1 returns the current selection; any other value reads the adapter row at
	 * that position.
	 */
	private void returnOnClickResult(final int position) {
		ArrayList<Long> lArr = new ArrayList<Long>();
		ArrayList<String> strArr = new ArrayList<String>();

		String nowTag;
		if (position == -1) {
			lArr.add(this.selectedTagId);
			nowTag = this.selectedTag;
		} else {
			TagItem newItem = (TagItem)this.adapter.items.get(position);
			lArr.add(newItem.tagId);
			nowTag = newItem.tagName;
		}
		strArr.add(nowTag);
		Intent intent = new Intent();
		intent.putExtra(NavigationArg.TAG_IDS.value, lArr);
		intent.putExtra(NavigationArg.TAGS.value, strArr);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Reloads the cursor so the list shows the fetched tags, then unblocks the header buttons.
	 */
	public void onListSuccess(final Request request, final Bundle data) {
		getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
		this.busy = false;
	}
	/**
	 * An error only unblocks the buttons; no reload is started.
	 */
	public void onListError(final Request request, final int errorCode) {
		this.busy = false;
	}
	public void onRemoveSuccess(final Request request, final Bundle data) {}
	public void onRemoveError(final Request request, final int errorCode) {}
	public void onRemoveCancel(final Request request) {}
	public void onRemoveFinish(final Request req, final Bundle resultData) {}
	public void onAddSuccess(final Request request, final Bundle data) {}
	public void onAddError(final Request request, final int errorCode) {}
	public void onAddCancel(final Request request) {}
	public void onAddFinish(final Request req, final Bundle resultData) {}
	public void onRenameSuccess(final Request request, final Bundle data) {}
	public void onRenameError(final Request request, final int errorCode) {}
	public void onRenameCancel(final Request request) {}
	public void onRenameFinish(final Request req, final Bundle resultData) {}
	public void onImportSuccess(final Request request, final Bundle data) {}
	public void onImportError(final Request request, final int errorCode) {}
	public void onImportCancel(final Request request) {}
	public void onImportFinish(final Request req, final Bundle resultData) {}

	/**
	 * Does nothing while busy. Edit shows the complete button and hides edit and choice; complete
	 * shows edit and hides complete but leaves choice hidden.
	 */
	public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (TagEditActivity.this.busy) {
				return;
			}
			int id = v.getId();
			if (id == R.id.btn_edit) {
				titleView.setText(getString(R.string.tags_header_edit));
				((Button) actionBarView.findViewById(R.id.btn_edit)).setVisibility(View.GONE);
				((Button) actionBarView.findViewById(R.id.btn_complete)).setVisibility(View.VISIBLE);
				((Button) actionBarView.findViewById(R.id.btn_choice)).setVisibility(View.GONE);

				editMode = true;
				// Clearing choices and then invalidating redraws every row in its edit-mode form.
				listView.clearChoices();
				listView.invalidateViews();
				adapter.setAddItemVisible(true);
				listView.setDragSortEnabled(true);
			} else if (id == R.id.btn_complete) {
				titleView.setText(getString(R.string.tags_header_choice));
				((Button) actionBarView.findViewById(R.id.btn_edit)).setVisibility(View.VISIBLE);
				((Button) actionBarView.findViewById(R.id.btn_complete)).setVisibility(View.GONE);

				listView.invalidateViews();
				editMode = false;
				adapter.setAddItemVisible(false);
				listView.setDragSortEnabled(false);
			}
		}
	};

	@Override
	public void onDestroy() {
		// Any Throwable from destroyLoader is swallowed so that super.onDestroy still runs.
		try {
			getSupportLoaderManager().destroyLoader(LOADER_ID);
		} catch (Throwable throwable) {
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop.
		App.getGoogleAnalytics().reportActivityStart(this);
		App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_TAGLIST);
	}

	@Override
	public void onStop() {
		super.onStop();
		App.getGoogleAnalytics().reportActivityStop(this);
	}

	@Override
	public void finish() {
		super.finish();
    	// The transition runs on every finish, including close, tap-to-return and back.
    	overridePendingTransition(R.anim.translate_above_in, R.anim.translate_below_out);

	}

	public android.content.Context getContext() {
		return this;
	}

    /**
     * The cursor whose deliveries onLoadFinished swaps into the adapter comes from
     * AlvaLioLogin.createCursorLoader.
     */
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return AlvaLioLogin.createCursorLoader(this);
    }


    /**
     * One row of the tag list, holding the tag id, the current name and the editable and checked
     * flags.
     */
    public static class TagItem {
		public long tagId;
		public String tagName;
		public String oldTagName;
		public boolean checked;
		public boolean editable;
		public double sortOrder;

		public TagItem(long tagId, String tagName, boolean editable, boolean checked, double sortOrder)	{
			this.tagId = tagId;
			this.tagName = tagName;
			// oldTagName starts out equal to tagName.
			this.oldTagName = tagName;
			this.editable = editable;
			this.checked = checked;
			this.sortOrder = sortOrder;
		}
		public String toString() {
			return "TagItem [tag_id=" + this.tagId + ", tag=" + this.tagName + ", tag_old=" + this.oldTagName + ", checked=" + this.checked + ", is_editable=" + this.editable + ", sortOrder=" + this.sortOrder + "]";
		}
	}

	/**
	 * Holds the title, edit icon and drag icon views of one row.
	 */
	public class TagViewHolder {
		public TextView titleText;
		public ImageView editIcon;
		public ImageView dragIcon;
	}

	/**
	 * These static wrappers forward to instance methods; the moveTagItem wrapper gives outside
	 * code a way to call the private method.
	 */
	public static void saveAndReturn(final TagEditActivity activity) {
		activity.buildResult();
	}

	/**
	 * The message becomes the dialog title. The OK button's TagEditClickListener receives the
	 * position, the create flag and the rejected text.
	 */
	public static void showErrorDialog(final TagEditActivity activity, final int messageId, final int position, final boolean isCreate, final String changedText) {
		new AlertDialog.Builder(activity).setTitle(activity.getString(messageId)).setPositiveButton(activity.getString(R.string.tags_dialog_ok), new TagEditClickListener(activity, position, isCreate, changedText)).create().show();
	}

	public static void moveTagItem(final TagEditActivity activity, final int from, final int to) {
		activity.moveTagItem(from, to);
	}

	public static void showEditDialogFor(final TagEditActivity activity, final int position, final boolean isCreate) {
		activity.showEditDialog(position, isCreate, null);
	}

	public static void showEditDialogWith(final TagEditActivity activity, final int position, final boolean isCreate, final String changedText) {
		activity.showEditDialog(position, isCreate, changedText);
	}

	/**
	 * The prefill is changedText when it is given, otherwise the row's name when position is 0 or
	 * more, otherwise empty. Position 4 with changedText null shows row 4's name; position -1 with
	 * "ab" shows "ab".
	 */
	public final void showEditDialog(final int position, final boolean isCreate, final String changedText) {
		final EditText editText = new EditText(this);
		editText.setSingleLine(true);
		String defText = null;
		if ((position >= 0) && (changedText == null)) {
			defText = ((TagItem)this.adapter.items.get(position)).tagName;
		} else if (changedText != null) {
			defText = changedText;
		}
		if (defText != null) {
			editText.setText(defText);
			// Puts the caret after the prefilled text.
			editText.setSelection(defText.length());
		}
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.tags_dialog_msg_edit)).setView(editText).setNegativeButton(getString(R.string.tags_dialog_edit_cancel), new DialogInterface.OnClickListener() {
			// Cancel only dismisses the dialog.
			public void onClick(final DialogInterface dialog, final int whichButton) {}
		}).setPositiveButton(getString(isCreate ? R.string.tags_dialog_edit_add : R.string.tags_dialog_edit_change), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
				// Strips leading and trailing whitespace, so "  work " becomes "work".
				String str = editText.getText().toString().replaceAll("^[\\s]*", "").replaceAll("[\\s]*$", "");
				// Checks run in this order: empty, longer than 25 characters, already in
				// adapter.tagNames. A trimmed 26-character name gets the over-length error.
				if (str.length() <= 0) {
					showErrorDialog(TagEditActivity.this, RES_STR_TAGS_DIALOG_EMPTY_ERROR, position, isCreate, str);
				} else if (str.length() > 25) {
					showErrorDialog(TagEditActivity.this, RES_STR_TAGS_DIALOG_OVER_LENGTH_ERROR, position, isCreate, str);
				} else if (TagEditActivity.this.adapter.tagNames.contains(str)) {
					showErrorDialog(TagEditActivity.this, RES_STR_TAGS_API_DUPULICATION_ERROR, position, isCreate, str);
				} else if (position < 0) {
					// The adapter count is read right after the add request is sent; exactly one
					// row makes row 0 the selection.
					TagEditActivity.this.addTagRequest.addTag(str);
					if (TagEditActivity.this.adapter.getCount() == 1) {
						TagEditActivity.this.selectedTagId = TagEditActivity.this.adapter.getTagItem(0).tagId;
						TagEditActivity.this.selectedTag = TagEditActivity.this.adapter.getTagItem(0).tagName;
					}
				}
				else {
					TagItem item = (TagItem)TagEditActivity.this.adapter.items.get(position);
					// Rename request type 4103 carries the tag id and the trimmed name; the
					// progress indicator is shown before execute.
					Request request = new Request(4103);
					request.put("TAG_TagRequestKey", new TagRequestKey(Long.valueOf(item.tagId), str));
					TagEditActivity.this.editTagRequest.showProgress();
					TagEditActivity.this.editTagRequest.host.getRequestManager().execute(request, TagEditActivity.this.editTagRequest);
					TagEditActivity.this.editTagRequest.host.getRequests().add(request);
					long beforeTagId = TagEditActivity.this.adapter.getTagItem(position).tagId;
					// If the renamed tag is the current selection, the selected name follows the
					// new one so the result carries it.
					if (TagEditActivity.this.selectedTagId == beforeTagId) {
						TagEditActivity.this.selectedTagId = beforeTagId;
						TagEditActivity.this.selectedTag = str;
					}
				}
				// Runs after every OK press, including the ones that only showed an error dialog.
				TagEditActivity.this.listView.invalidateViews();
			}
		}).create();
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Sets the soft input mode on the dialog window once the text field gains
					// focus.
					dialog.getWindow().setSoftInputMode(5);
				}
			}
		});
		dialog.show();
	}
}
