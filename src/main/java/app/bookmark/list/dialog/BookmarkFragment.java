/*
 * Hosts one child fragment in R.id.content: a startup fragment when logged out, or the bookmark
 * list when logged in. Action-bar and key events are forwarded to it through a ViewHost cast.
 * onCreate restores the login flag and cache-reset time from saved state, and onActivityCreated
 * compares them with the current login state and the stored preference time. On any difference,
 * dismiss rebuilds the child; otherwise currentFragment is found again by tag.
 */
package app.bookmark.list.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fragment.workaround.WorkaroundFragment;
import app.viewer.callback.ViewHost;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;

public class BookmarkFragment extends WorkaroundFragment implements ViewHost {
	public static final String TAG2 = BookmarkFragment.class.getSimpleName();

	public Fragment currentFragment;

	/**
	 * 最後のロード時、ログインしていたか
	 */
	public boolean lastLogin;

	/**
	 * 最後のロード時に処理したキャッシュリセット時刻
	 */
	public long mainCacheResetTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookmark_fragment, container, false);
		return view;
	}

	@Override
	public View getActionBarView() {
		// Assumes currentFragment was set by onActivityCreated or dismiss and that it implements
		// ViewHost.
		return ((ViewHost) currentFragment).getActionBarView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		boolean cacheReset = false;

		boolean isLogin = App.getInstance().isLoggedIn();
		// lastLogin is only updated by dismiss, so this fires after a login or logout since the
		// child was last built.
		if (lastLogin != isLogin) { // ログイン状態の変更が発生した場合
			cacheReset = true;
		}
		long nowCacheResetTime = App.getPreferenceRepository().getMainCacheResetTime();
		if (nowCacheResetTime != mainCacheResetTime) {
			// The new time is stored before dismiss, so the same reset is not handled a second
			// time.
			mainCacheResetTime = nowCacheResetTime;
			cacheReset = true;
		}

		if (cacheReset) { // キャッシュリセット時にはFragmentの状態も初期化
			dismiss();
		} else {
			FragmentManager fm = getChildFragmentManager();
			// If both children exist, the startup fragment wins. If neither exists,
			// currentFragment becomes null and dispatchKeyEvent returns false.
			Fragment fragment = fm.findFragmentByTag(BookmarkStartupFragment.class.getName());
			if (fragment == null) {
				currentFragment = fm.findFragmentByTag(BookmarkListFragment.class.getName());
			} else {
				currentFragment = fragment;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Integer.MIN_VALUE widened to long marks that no reset has been handled yet. Without
		// saved state, the first onActivityCreated sees any other stored time as changed and
		// builds the child through dismiss.
		long mainCacheResetTime = Integer.MIN_VALUE;
		if (savedInstanceState != null) {
			lastLogin = savedInstanceState.getBoolean("lastLogin", false);
			mainCacheResetTime = savedInstanceState.getLong("mainCacheResetTime", Integer.MIN_VALUE);
		}
		this.mainCacheResetTime = mainCacheResetTime;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (currentFragment != null) {
			return ((ViewHost) currentFragment).dispatchKeyEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("lastLogin", lastLogin);
		outState.putLong("mainCacheResetTime", mainCacheResetTime);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Integer.toHexString(requestCode);
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 子Fragmentを作り直し、ログイン状態に応じた画面を表示する。
	 */
	@Override
	public void dismiss() {
		// 遷移可能性のある画面をすべて削除した後、画面を再び表示。
		FragmentManager fm = getChildFragmentManager();
		// Removing both possible children and adding the new one in one transaction leaves exactly
		// one child after the commit.
		FragmentTransaction transaction = fm.beginTransaction();

		Fragment startupFragment = fm.findFragmentByTag(BookmarkStartupFragment.class.getName()); // ログアウト
		if (startupFragment != null) {
			transaction.remove(startupFragment);
		}
		Fragment mainFragment = fm.findFragmentByTag(BookmarkListFragment.class.getName()); // ログイン＆しおり一覧済
		if (mainFragment != null) {
			transaction.remove(mainFragment);
		}

		// 表示を再スタートアップ呼び出す
		Fragment fragment = null;
		Class<?> cls = null;
		boolean isLogin = App.getInstance().isLoggedIn();
		if (isLogin) {
			fragment = Fragment.instantiate(getActivity(), BookmarkListFragment.class.getName());
			currentFragment = fragment;
			cls = BookmarkListFragment.class;
		} else {
			fragment = BookmarkStartupFragment.newInstance(1);
			currentFragment = fragment;
			cls = BookmarkStartupFragment.class;
		}
		// The class name is the tag that onActivityCreated and later dismiss calls look up.
		// commitAllowingStateLoss lets the commit proceed even after the state has been saved.
		transaction.replace(R.id.content, fragment, cls.getName());

		// ログイン中フラグ更新
        lastLogin = isLogin;

		// 作業完了。Commit
		transaction.commitAllowingStateLoss();

	}

}
