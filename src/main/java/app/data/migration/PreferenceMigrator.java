/*
 * Moves data from an older storage layout into the current one, each step guarded by a done-marker
 * so it is skipped once it has completed. migrateVisitTable opens a legacy SQLite database through
 * VisitHistoryDbHelper and reads up to 1000 of its newest visit rows. It converts each row with
 * toVisitPageHistory, starts VisitPageHistoryService once per row, and then records completion in
 * PreferenceRepository. migratePreferences copies values from several legacy SharedPreferences
 * files into the target file under new keys, in one commit. Both methods are synchronized on the
 * class and always return 0.
 */
package app.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.data.visitpage.VisitPageHistory;
import jp.quatenex.welsalio.android.viewer.repository.preference.PreferenceRepository;
import jp.quatenex.welsalio.android.viewer.service.visithistory.VisitPageHistoryService;

public class PreferenceMigrator {
	/**
	 * Returns at once when the repository already reports the table as migrated. The flag is set
	 * only after every row has been handed to the service, so an SQLiteException partway through
	 * leaves it unset for a later call.
	 */
	public static synchronized int migrateVisitTable(Context context, PreferenceRepository pref) {
		if (pref.isMigratedVisitTable()) {
			return 0;
		}

		Cursor countCursor = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper = null;
		try {
			helper = new VisitHistoryDbHelper(context);
			// getReadableDatabase creates an empty database file if none exists. Because onCreate
			// does nothing, the table check below then finds no table.
			db = helper.getReadableDatabase();
			countCursor = db.rawQuery(VisitHistoryDbHelper.TABLE_EXISTS_QUERY, null);
			// COUNT(*) always yields exactly one row, so moveToFirst lands on it. A value below 1
			// means sqlite_master lists no table of that name.
			countCursor.moveToFirst();
			// テーブル自体が見つからない場合、移行対象が無いので移行済みとして記録する
			if (countCursor.getInt(countCursor.getColumnIndex(VisitHistoryDbHelper.RESULT)) < 1) {
				pref.setMigratedVisitTable(true);
				return 0;
			}

			cursor = db.rawQuery(VisitHistoryDbHelper.VISIT_LIST_QUERY, null);

			// moveToFirst returns false on an empty result, so zero rows skip the loop and the
			// table is still marked migrated.
			boolean hasUnProcessedColumnAvailable = cursor.moveToFirst();

			while (hasUnProcessedColumnAvailable) {
				// Rows arrive newest first, in descending _id order, and each one becomes its own
				// service start.
				context.startService(VisitPageHistoryService.newCreateIntent(context, toVisitPageHistory(cursor)));
				hasUnProcessedColumnAvailable = cursor.moveToNext();
			}

			pref.setMigratedVisitTable(true);
		} catch (SQLiteException e) {
			e.getMessage();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (countCursor != null) {
				countCursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
		return 0;
	}

	/**
	 * Copies settings from several old preference files into welsalio_pref. The "enabled" key
	 * written last marks the migration as done.
	 */
	public static synchronized int migratePreferences(Context context) {

		// The target file doubles as the done-check: once it holds "enabled", every later call
		// returns 0 without reading any legacy file.
		SharedPreferences oldPref = context.getSharedPreferences("welsalio_pref", Context.MODE_PRIVATE);
		if (oldPref.contains("enabled")) {
			return 0;
		}

		// Every value goes through this one editor, so the new keys and the marker are written
		// together by the single commit below.
		SharedPreferences.Editor newPref = oldPref.edit();

		// BookmarkMainPagerActivity
		SharedPreferences bookmarkMainPagerActivity = context.getSharedPreferences("BookmarkMainPagerActivity", Context.MODE_PRIVATE);
		boolean isTutorialVisited = bookmarkMainPagerActivity.getBoolean(".TutorialVisited", false);
		newPref.putBoolean("bookmark.tutorial_display_flag", isTutorialVisited);

		// Long.MIN_VALUE is the fallback for an absent key, and it is written as is, so the new
		// timestamp key always exists after migration.
		long lastSyncTimestamp = bookmarkMainPagerActivity.getLong("PREFERENCE_KEY_LastSyncTimestamp", Long.MIN_VALUE);
		newPref.putLong("bookmark.last_sync_timestamp", lastSyncTimestamp);

		// FeedItemCountFetcherMAnager
		SharedPreferences feedItemCountFetcherManager = context.getSharedPreferences("FeedItemCountFetcherMAnager", Context.MODE_PRIVATE);
		// Zero marks an absent legacy value, so the start time is copied only when it is nonzero.
		long feedStartTimestamp = feedItemCountFetcherManager.getLong("feedStartTimeStamp", 0L);
		if (feedStartTimestamp != 0L) {
			newPref.putLong("feed.start_timestamp", feedStartTimestamp);
		}

		SharedPreferences guideBookmarkletFragmentPrefs = context.getSharedPreferences("GuideBookmarkletFragment", Context.MODE_PRIVATE);
		// Integer.MIN_VALUE is used as an absence sentinel; the int is copied only when the legacy
		// file held some other value.
		int guideBookmarkOff = guideBookmarkletFragmentPrefs.getInt("guideBookmarkOff", Integer.MIN_VALUE);
		if (guideBookmarkOff != Integer.MIN_VALUE) {
			newPref.putInt("bookmarklet.guid_display_flag", guideBookmarkOff);
		}

		SharedPreferences defaultVolumes = context.getSharedPreferences("jp.quatenex.welsalio.android.viewer_preferences", Context.MODE_PRIVATE);
		// Boolean settings are always written, with false standing in for an absent legacy key.
		boolean isEnableVolumeKey = defaultVolumes.getBoolean("setting_handling_volume_enable", false);
		newPref.putBoolean("settings.volume.enable", isEnableVolumeKey);

		String volumePageUpKey = defaultVolumes.getString("setting_handling_volume_up", "1");
		try {
			int _volumePageUpKey = Integer.valueOf(volumePageUpKey);
		} catch (NumberFormatException nfe) {

		}
		boolean isVolumePageUpKeyReverse = false;
		newPref.putBoolean("settings.volume.reversed", isVolumePageUpKeyReverse);

		SharedPreferences searchQueryHistoryPrefs = context.getSharedPreferences("jp.quatenex.welsalio.android.viewer.tool.search.QueryHistory", Context.MODE_PRIVATE);
		// Null here, and the empty string for the tag sync date, act as absence markers, so these
		// strings are copied only when present.
		String queryHistory = searchQueryHistoryPrefs.getString("query_history", null);
		if (queryHistory != null) {
			newPref.putString("search.query_history", queryHistory);
		}

		// MenuBarFragment
		SharedPreferences menuBarFragmentPref = context.getSharedPreferences("MenuBarFragment", Context.MODE_PRIVATE);
		// The three share flags map one-to-one onto share.* keys and default to false.
		boolean isShareFacebook = menuBarFragmentPref.getBoolean("preferenceSelectedSocialFacebook", false);
		newPref.putBoolean("share.facebook_enable", isShareFacebook);

		boolean isShareTwitter = menuBarFragmentPref.getBoolean("preferenceSelectedSocialTwitter", false);
		newPref.putBoolean("share.twitter_enable", isShareTwitter);

		boolean isShareHatena = menuBarFragmentPref.getBoolean("preferenceSelectedSocialHatena", false);
		newPref.putBoolean("share.hatena_enable", isShareHatena);

		// TagListGetRequestBroker
		SharedPreferences tagListGetRequestBrokerPref = context.getSharedPreferences("TagListGetRequestBroker", Context.MODE_PRIVATE);
		String LastSyncDate = tagListGetRequestBrokerPref.getString("tag_list_last_sync_date", "");
		if (!LastSyncDate.equals("")) {
			newPref.putString("tag.list_last_sync_date", LastSyncDate);
		}

		// App
		SharedPreferences appPref = context.getSharedPreferences("App", Context.MODE_PRIVATE);
		String ApiToken = appPref.getString("PREFERENCE_KEY_ApiToken", null);
		if (ApiToken != null) {
			newPref.putString(PreferenceRepository.KEY_APP_API_TOKEN, ApiToken);
		}

		// AbstractActivity
		SharedPreferences abstractActivityPref = context.getSharedPreferences("AbstractActivity", Context.MODE_PRIVATE);
		boolean isQuitForce = abstractActivityPref.getBoolean("preference.quote.force", false);
		newPref.putBoolean("app.quit_force", isQuitForce);

		// The marker goes into the same edit as the data, so a run that stops before commit leaves
		// no marker and the next call repeats the whole copy.
		newPref.putBoolean("enabled", true);

		// commit writes synchronously on the calling thread.
		newPref.commit();

		return 0;
	}


	// 旧バージョンの閲覧履歴DBを読み出すためのヘルパー
	public static class VisitHistoryDbHelper extends SQLiteOpenHelper {
		/**
		 * Opens the legacy file at version 1 with empty onCreate and onUpgrade, so it never builds
		 * or alters a schema.
		 */
		private static final String DATABASE_NAME = "NaverWelsalio";
		private static final String VISIT_TABLE = "welsalio_view_history";
		/**
		 * Only the 1000 rows with the highest _id are fetched; older rows are not migrated.
		 */
		public static final String VISIT_LIST_QUERY = String.format("SELECT * FROM %s ORDER BY %s DESC LIMIT %s", VISIT_TABLE, "_id", 1000);
		/**
		 * The count column is aliased COUNT, and RESULT must match that alias for getColumnIndex
		 * to find it.
		 */
		public static final String TABLE_EXISTS_QUERY = String.format("SELECT COUNT(*) AS %s FROM sqlite_master WHERE type='table' AND name='%s'", "COUNT", VISIT_TABLE);
		private static final String RESULT = "COUNT";

		public VisitHistoryDbHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}

	/**
	 * The cursor must sit on a row that has _id, id, title, url and has_topic columns.
	 */
	public static VisitPageHistory toVisitPageHistory(Cursor cursor) {
		int    _id = cursor.getInt(cursor.getColumnIndex("_id"));
		String id = cursor.getString(cursor.getColumnIndex("id"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		String url = cursor.getString(cursor.getColumnIndex("url"));
		int    has_topic = cursor.getInt(cursor.getColumnIndex("has_topic"));

		String odaiUrl = WelsalioUrls.WELSALIO_BASE_URL + "m/odai/" + id;
		String topicUrl = WelsalioUrls.WELSALIO_BASE_URL + "m/topic/" + id;

		// A has_topic of 1 selects the topic path and any other value the odai path. For example,
		// id abc with has_topic 1 gives the base URL + m/topic/abc.
		String welsalioUrl = has_topic == 1 ? topicUrl : odaiUrl;

		VisitPageHistory item = new VisitPageHistory();
		item.setLegacySortId(_id);
		item.setWelsalioId(id);
		item.setPageType(has_topic);
		// The legacy url column becomes the thumbnail URL, while the page URL is the one built
		// from the id.
		item.setThumnailImageUrl(url);
		item.setTitle(title);
		item.setUrl(welsalioUrl);
		// Legacy rows carry no visit time, so every migrated entry gets visit date 0.
		item.setVisitDate(0L);

		return item;
	}
}
