/*
 * Pages a ViewPager over the enabled media-type indices, kept sorted in a TreeSet. A page's
 * position is the rank of its media type within enabledIndices. setEnabledIndices swaps in a new
 * set, keeps the old one as previousIndices, marks the fragments of removed tabs for a fresh load,
 * and notifies. getItemPosition then compares both sets to report moved or removed pages. The
 * selected id and extra go only to the page whose media type equals selectedMediaType.
 */
package app.bookmark.list.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.TreeSet;

import app.bookmark.list.tab.TabIndicatorAdapter;
import e.c.b.a.b.c.b.d.type.ListItemType;
import jp.quatenex.welsalio.android.viewer.R;

public class BookmarkPagerAdapter extends FragmentPagerAdapter {

	public TreeSet<Integer> enabledIndices;
	public TreeSet<Integer> previousIndices;
	public final int tagPrefix;
	public int selectedMediaType;
	public long selectedId;
	public int selectedExtra;
	public final FragmentManager fragmentManager;
	public final String[] mediaTypeNames;

	/**
	 * Yields 0 through MEDIA_TYPES.length - 1, one index per media type.
	 */
	public static TreeSet<Integer> createAllIndices() {
		TreeSet<Integer> treeSet = new TreeSet<Integer>();
		for (int i = 0, l = app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment.MEDIA_TYPES.length; i < l; i++) {
			treeSet.add(i);
		}
		return treeSet;
	}

	public BookmarkPagerAdapter(FragmentManager fragmentManager, Context context,
	                            int tagPrefix,
	                            int selectedMediaType, long selectedId, int selectedExtra,
	                            TreeSet<Integer> enabledIndices
	) {
		super(fragmentManager);
		// Both fields start as one shared all-types set. A non-null argument replaces both with
		// the same instance, so no page counts as moved until setEnabledIndices runs.
		this.previousIndices = this.enabledIndices = createAllIndices();

		mediaTypeNames = context.getResources().getStringArray(
			R.array.bookmark_main_media_type_array);

		this.fragmentManager = fragmentManager;
		this.tagPrefix = tagPrefix;
		this.selectedMediaType = selectedMediaType;
		this.selectedId = selectedId;
		this.selectedExtra = selectedExtra;

		if (enabledIndices != null) {
			this.enabledIndices = enabledIndices;
			this.previousIndices = enabledIndices;
		}
	}

	/**
	 * @return enabledIndicesが変化していて、更新が必要な場合にtrue
	 */
	public boolean setEnabledIndices(TreeSet<Integer> enabledIndices) {
		// Compared by contents, so a set with equal members changes nothing and triggers no
		// notify.
		if (enabledIndices.equals(this.enabledIndices)) {
			return false;
		}
		Looper.myLooper();
		Looper.getMainLooper();
		this.previousIndices = this.enabledIndices;
		this.enabledIndices = enabledIndices;

		// 非表示になったIndexに対応するFragmentの状態を無効化しマーキングする。
		TreeSet<Integer> disabledIndices = new TreeSet<Integer>(previousIndices);
		disabledIndices.removeAll(this.enabledIndices);
		for (int disabledIndex : disabledIndices) {
			app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment disabledFragment =
				(app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment)fragmentManager
					.findFragmentByTag(BookmarkListFragment.tabFragmentTag(tagPrefix, disabledIndex));
			if (disabledFragment != null) {
				// Puts the removed tab's fragment back into its first-load state and resets its
				// pull and progress display.
				disabledFragment.pendingRestart = true;
				disabledFragment.initialized = false;
				disabledFragment.firstLoad = true;
				disabledFragment.refreshPullState();
				disabledFragment.hideFetchProgress();
			}
		}
		String message = "enabledIndices: " + enabledIndices;
		// Makes the pager call getItemPosition for each existing page against the new set.
		notifyDataSetChanged();
		return true;
	}


	/**
	 * Returns the rank of mediaType in the set's sorted order, or -2, the POSITION_NONE value,
	 * when it is absent. Example: {0,2,5} with 5 gives 2, and with 3 gives -2.
	 */
	public final int indexOf(int mediaType, TreeSet<Integer> indices) {
		int i = 0;
		boolean found = false;
		for (int index : indices) {
			if (index == mediaType) {
				found = true;
				break;
			}
			i++;
		}
		return !found ? -2 : i;
	}

	public int getMediaTypeAt(int position) {
		// Maps a position to the set member at that rank. Example: {0,2,5} at position 1 gives 2;
		// position 3 gives -1.
		Integer[] extractedIndices = enabledIndices.toArray(new Integer[0]);
		return position < extractedIndices.length ? extractedIndices[position] : -1;
	}

	public TabIndicatorAdapter.TabIndicatorItem createPageInfo(int position) {

		Integer[] extractedIndices = enabledIndices.toArray(new Integer[0]);
		// A position past the end is clamped to the last enabled media type.
		final int mediaType = extractedIndices[position >= extractedIndices.length
			? extractedIndices.length - 1 : position];

		TabIndicatorAdapter.TabIndicatorItem pageInfo =
			new TabIndicatorAdapter.TabIndicatorItem();

		// mediaType indexes both the name array and the ListItemType icon arrays.
		pageInfo.title = mediaTypeNames[mediaType];
		int offIcon = ListItemType.offIconIds[mediaType];
		pageInfo.onIcon = ListItemType.onIconIds[mediaType];

		return pageInfo;
	}

	@Override
	public int getCount() {
		return enabledIndices == null ? 0 : enabledIndices.size();
	}

	@Override
	public Fragment getItem(int position) {
		final int mediaType = getMediaTypeAt(position);
		if (mediaType < 0) {
			return null;
		}
		long iconId = 0;
		int iconExtra = 0;
		// Only the tab for selectedMediaType gets the selected id and extra; every other tab gets
		// 0.
		if (mediaType == selectedMediaType) {
			iconId = selectedId;
			iconExtra = selectedExtra;
		}

		Bundle b =
			app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment.createArguments(mediaType, iconId, iconExtra);
		app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment tabFragment = new app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment();
		tabFragment.setArguments(b);
		return tabFragment;
	}

	@Override
	public long getItemId(int position) {
		// Using the media type as the item id ties FragmentPagerAdapter's fragment tag to the type
		// rather than the position, so a tab keeps its fragment when positions shift.
		return getMediaTypeAt(position);
	}

	@Override
	public int getItemPosition(Object object) {
		int currentMediaTypeIndex =
			((app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment)object).getTabIndex();
		int newPosition = indexOf(currentMediaTypeIndex, enabledIndices);
		if (newPosition == -2) {
			// -2: POSITION_NONE（もう存在しない）
			return -2;
		}
		int oldPosition = indexOf(currentMediaTypeIndex, previousIndices);
		// Example: previous {0,1,2} and enabled {0,2}. Type 2 moves from rank 2 to 1 and returns
		// 1. Type 0 stays at 0 and returns POSITION_UNCHANGED. Type 1 returns -2.
		return newPosition == oldPosition ? POSITION_UNCHANGED : newPosition;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Integer[] extractedIndices = enabledIndices.toArray(new Integer[0]);
		// Clamped the same way as createPageInfo.
		final int mediaType = extractedIndices[position >= extractedIndices.length
			? extractedIndices.length - 1 : position];
		return mediaTypeNames[mediaType];
	}
}
