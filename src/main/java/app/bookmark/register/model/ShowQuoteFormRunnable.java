package app.bookmark.register.model;

import android.view.View;

import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.BookmarkRegisterMainActivity;

/**
 * タブ種別に応じてガイドの表示を切り替えます。
 */
public class ShowQuoteFormRunnable implements Runnable {

    /** アクティビティ */
    public final BookmarkRegisterMainActivity activity;

    /**
     * コンストラクタ
     *
     * @param activity ブックマーク登録アクティビティ
     */
    public ShowQuoteFormRunnable(BookmarkRegisterMainActivity activity) {
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The guide is hidden only on the QUOTE tab. A null currentTab throws NullPointerException
        // here.
        if (activity.currentTab.equals(BookmarkRegisterMainActivity.RegisterType.QUOTE)) {
            activity.guideFragment.setGuideVisibility(View.GONE);
        } else {
            activity.guideFragment.setGuideVisibility(View.VISIBLE);
        }
    }

}
