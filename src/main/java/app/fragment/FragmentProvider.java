package app.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment を生成するためのインターフェース。
 */
public interface FragmentProvider {
	/**
	 * Fragment を取得する。
	 *
	 * @param position 位置
	 * @return Fragment
	 */
	Fragment getFragment(int position);

	/**
	 * Fragment の数を取得する。
	 *
	 * @return Fragment の数
	 */
	int getRealCount();
}
