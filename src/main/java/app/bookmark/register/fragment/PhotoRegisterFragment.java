/*
 * Handles the photo registration screen. It shows crawled photos in a GridView through
 * ImageGridAdapter, keeps track of which grid positions are checked, and turns each checked photo
 * into a SyncRecord of type IMAGE. The checked states are saved to the instance-state bundle as
 * position and value pairs and restored after the base onCreateView has built a new adapter.
 * bindResult fills the grid only when it is empty, and it enables the activity's buttons when at
 * least one photo is checked.
 */
package app.bookmark.register.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.welsalio.crawl.CrawledData;
import app.welsalio.crawl.CrawlerException;
import app.bookmark.register.model.PostType;
import app.sync.model.SyncRecord;
import app.adapter.ImageGridAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.MenuBarFragment;

import org.json.JSONException;

/**
 * 画像登録画面管理フラグメント。
 *
 */
public class PhotoRegisterFragment extends BookmarkRegisterFragment {

    public View errorView;

    public View formView;

    public View confirmView;

    public GridView gridView;

    /**
     * Created anew on each createContentView call; its checkedStates maps grid positions to
     * checked flags.
     */
    public ImageGridAdapter gridAdapter;

    /**
     * コンストラクタ
     */
    public PhotoRegisterFragment() {
    }

    /**
     * Content画面用のレイアウトを使用して、ビューを作成します。
     *
     * @param inflater レイアウトインフレータ
     * @param container コンテナ
     * @return 作成されたレイアウトビュー
     */
    @SuppressLint("NewApi")
    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.bookmark_register_photo, container, false);
        formView = v.findViewById(R.id.register_form);
        confirmView = v.findViewById(R.id.register_confirm);
        errorView = v.findViewById(R.id.register_error);

        gridAdapter = new ImageGridAdapter(getActivity());

        // Gives the adapter a listener that holds a reference back to this fragment.
        gridAdapter.selectionListener = new GridItemListener();

        gridView = (GridView) v.findViewById(R.id.grid);
        gridView.setAdapter(gridAdapter);

        return v;
    }

    /**
     * 選択された画像から投稿候補のリストを作成します。
     *
     * @return リンクデータリスト
     */
    @Override
    public List<SyncRecord> getPostItems() {
        if (model == null) {
            // Returns null, not an empty list, when nothing has been bound.
            return null;
        }

        final List<CrawledData.PhotoData> photoList = new ArrayList<>();

        final SparseBooleanArray states = gridAdapter.checkedStates;
        // Only keys in checkedStates whose value is true are taken.
        for (int i = 0; i < states.size(); ++i) {
            if (states.valueAt(i)) {
                // Keys are used as adapter positions. For example, states {1:true, 4:false,
                // 6:true} yield the photos at positions 1 and 6.
                photoList.add((CrawledData.PhotoData) gridAdapter.getItem(states.keyAt(i)));
            }
        }

        final ArrayList<SyncRecord> items = new ArrayList<>();
        for (CrawledData.PhotoData data : photoList) {
            final SyncRecord item = new SyncRecord();

            item.type = PostType.IMAGE;
            item.title = data.title;
            // Only title and url are copied; photos get no description.
            item.url = data.url;

            items.add(item);
        }

        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call runs createContentView, which creates a fresh gridAdapter, so the checked
        // states must be restored after it.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // 保存しておいた選択状態を復元する
        if (savedInstanceState != null) {
            // Read under the same key that onSaveInstanceState writes.
            final Object[] savedStates = (Object[]) savedInstanceState.getSerializable(
                    String.format(ImageGridAdapter.stateKeyFormat, 1) + "checkStates");
            for (int i = savedStates.length - 1; i >= 0; i--) {
                final Object[] entry = (Object[]) savedStates[i];
                // Each entry is an Integer position followed by a Boolean flag. append accepts the
                // keys in any order, because SparseBooleanArray falls back to a sorted insert when
                // a key is not larger than the last one.
                gridAdapter.checkedStates.append((Integer) entry[0], (Boolean) entry[1]);
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 選択状態を位置と値の組の配列として保存する
        if (outState != null) {
            final String prefix = String.format(ImageGridAdapter.stateKeyFormat, 1);
            final int size = gridAdapter.checkedStates.size();
            final Object[] savedStates = new Object[size];
            for (int i = size - 1; i >= 0; i--) {
                // Each slot holds a position and its flag; for example {2:true, 5:false} is saved
                // as [[2, true], [5, false]]. Integers, Booleans and Object arrays are
                // serializable, so the whole array can go into the bundle.
                savedStates[i] = new Object[]{gridAdapter.checkedStates.keyAt(i), gridAdapter.checkedStates.valueAt(i)};
            }
            outState.putSerializable(prefix + "checkStates", savedStates);
        }
    }

    /**
     * URLから解析した画像を格納します。
     *
     * @param result 画像データ
     */
    @Override
    public void bindResult(CrawledData result) {
        try {
            if (result == null) {
                throw new JSONException("result item null.");
            }

            model = result;

            if (result.photos == null) {
                throw new CrawlerException("result photo json null");
            }

            // Filling only an empty grid keeps a repeated bind from adding the same photos twice;
            // clearResult empties the adapter so that the next bind fills it again.
            if (gridAdapter.getCount() == 0) {
                for (CrawledData.PhotoData data : model.photos) {
                    gridAdapter.add(data);
                }
            }

            // ORs every checked flag together: {0:false, 3:true} gives true, while an empty map or
            // one with only false values gives false, which disables the buttons.
            boolean checked = false;
            final SparseBooleanArray states = gridAdapter.checkedStates;
            for (int i = 0; i < states.size(); ++i) {
                checked |= states.valueAt(i);
            }
            // callbacks is set only while attached, so this needs the fragment to be attached.
            callbacks.setButtonsEnabled(checked);
        } catch (Throwable e) {
            // 検査例外も宣言なしでそのまま呼び出し元へ送出する
            throw sneakyThrow(e);
        }
    }

    /**
     * 画面状態に応じてViewを設定します。
     */
    @Override
    public final void setScreenState(ScreenState state) {
        // The base call sets the shared views first. One of the three panels is then shown and its
        // state recorded, and states without a case fall back to the form.
        super.setScreenState(state);

        switch (state) {
        case FORM:
            formView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            this.state = ScreenState.FORM;
            break;
        case CONFIRM:
            formView.setVisibility(View.GONE);
            confirmView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            this.state = ScreenState.CONFIRM;
            break;
        case ERROR:
            formView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            this.state = ScreenState.ERROR;
            break;
        default:
            formView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            this.state = ScreenState.FORM;
            break;
        }
    }

    @Override
    public void clearResult() {
        model = null;
        // Emptying the adapter lets the next bindResult fill the grid again.
        gridAdapter.clear();
    }

    @Override
    public MenuBarFragment.ShareTarget getMenuBarType() {
        return MenuBarFragment.ShareTarget.ALL;
    }

    @Override
    public boolean hasContent() {
        // Always false, whatever has been bound.
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * 画像選択リスナ
     */
    public class GridItemListener implements ImageGridAdapter.GridItem {
        /**
         * The enclosing fragment, kept here so the adapter's listener can reach it.
         */
        public final PhotoRegisterFragment owner = PhotoRegisterFragment.this;
    }
}
