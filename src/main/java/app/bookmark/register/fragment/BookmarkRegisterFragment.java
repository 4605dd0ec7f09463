/*
 * Base fragment for the bookmark registration screens; subclasses supply the layout, bind crawl
 * results and turn them into SyncRecord items to post. On attach the host activity is cast to
 * RegisterFragmentCallbacks and told the fragment is ready. onCreateView asks the subclass for its
 * content view, finds the shared main, error and private-tweet views, wires the error view to
 * retry and sets the FORM state. The reference to the activity is dropped again on detach.
 */
package app.bookmark.register.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.welsalio.crawl.CrawledData;
import app.welsalio.crawl.CrawlerException;
import app.sync.model.SyncRecord;

import java.io.Serializable;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.MenuBarFragment;

import org.json.JSONException;

/**
 * ブックマークフラグメント共通
 */
public abstract class BookmarkRegisterFragment extends Fragment {

    public View rootView;
    /**
     * Holds the latest crawl result; subclass bindResult sets it and clearResult removes it.
     */
    public CrawledData model;
    public View mainContent;
    public View errorContent;
    public View privateTweetError;

    /**
     * The last screen state. The base setScreenState does not update it, so each subclass records
     * it.
     */
    public ScreenState state = ScreenState.FORM;

    /**
     * Whether Twitter is connected; the activity sets it from the menu bar before each screen
     * change. It starts as false.
     */
    public boolean twitterAuthorized = false;

    /**
     * The host activity, set only between onAttach and onDetach.
     */
    public RegisterFragmentCallbacks callbacks;

    public RegisterListener listener;

    /**
     * 画面種別
     */
    public enum ScreenState implements Serializable {
        FORM, FORM2, CONFIRM, ERROR, ERROR_NETWORK, ERROR_PRIVATE_TWEET, SUBMITTED;
    }

    /**
     * {@link BookmarkRegisterFragment}の、Activityに対するcallback。
     */
    public interface RegisterFragmentCallbacks {
        void onFragmentDetached(Fragment fragment);

        void setButtonsEnabled(boolean enabled);

        void onFragmentReady(Fragment fragment);

        void onSubmit();

        /** エラー時の再取得ボタン押下時に、実行されます。 */
        void submitCurrentFragment();

        void onCancel();
    }

    /**
     * {@link BookmarkRegisterFragment}のイベントコールバック
     */
    public interface RegisterListener {

        /** Twitterの連携画面から戻った時に、実行されます。 */
        void onTweet();
    }

    /**
     * 投稿候補のリストを取得します。
     *
     * @return リンクデータリスト
     */
    public abstract List<SyncRecord> getPostItems();

    /**
     * クロールした情報を格納します。
     *
     * @param result クロール結果
     */
    public abstract void bindResult(CrawledData result) throws JSONException, CrawlerException;

    /**
     * クロール結果を破棄します。
     */
    public abstract void clearResult();

    /**
     * メニューバーの共有対象を取得します。
     *
     * @return 共有ターゲット
     */
    public abstract MenuBarFragment.ShareTarget getMenuBarType();

    /**
     * 画面に解析結果が存在するかを判定します。
     *
     * @return バインドデータがあるかの結果
     */
    public abstract boolean hasContent();

    /**
     * リトライ用リスナー
     */
    public View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the error view asks the activity to run the current fragment's request
            // again.
            callbacks.submitCurrentFragment();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement RegisterFragmentCallbacks, otherwise this cast throws
        // ClassCastException.
        callbacks = (RegisterFragmentCallbacks) activity;
        callbacks.onFragmentReady(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createContentView must run first. Subclasses set their own panel views there, and the
        // setScreenState override called below uses them.
        final View view = createContentView(inflater, container);
        rootView = view;

        mainContent = view.findViewById(R.id.main_content);
        errorContent = view.findViewById(R.id.error_content);
        // The layout must contain main_content, error_content and error_content_tweet_private. A
        // missing one is null and causes a NullPointerException here or in setScreenState.
        errorContent.setOnClickListener(retryListener);

        privateTweetError = view.findViewById(R.id.error_content_tweet_private);

        setScreenState(ScreenState.FORM);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks.onFragmentDetached(this);
        // Cleared so that the fragment keeps no reference to the detached activity.
        callbacks = null;
    }

    /**
     * Content画面用のレイアウトを使用して、ビューを作成します。
     *
     * @param inflater レイアウトインフレータ
     * @param container コンテナ
     * @return 作成されたレイアウトビュー
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * 画面状態に応じて共通部分のViewを設定します。
     *
     * @param state 状態
     */
    public void setScreenState(ScreenState state) {
        // ERROR_NETWORK shows the error view. ERROR_PRIVATE_TWEET hides both the main view and the
        // error view and shows the private-tweet view. Every other state shows the main view. The
        // early return keeps the last line from hiding the private-tweet view.
        if (ScreenState.ERROR_NETWORK.equals(state)) {
            mainContent.setVisibility(View.GONE);
            errorContent.setVisibility(View.VISIBLE);
        } else if (ScreenState.ERROR_PRIVATE_TWEET.equals(state)) {
            mainContent.setVisibility(View.GONE);
            errorContent.setVisibility(View.GONE);
            privateTweetError.setVisibility(View.VISIBLE);

            return;

        } else {
            mainContent.setVisibility(View.VISIBLE);
            errorContent.setVisibility(View.GONE);
        }

        privateTweetError.setVisibility(View.GONE);
    }
}
