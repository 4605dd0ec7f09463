/*
 * Backs a ListView of analytics works. It keeps a list of AnalyticsWorksListItem, fills it from
 * paged AnalyticsWorksListGetResponse results, and binds each item to one of two row layouts
 * depending on whether the item has a thumbnail. setListData, addListData and
 * setListDataFromObjectArray each replace or grow mListData and then recompute listCount, which is
 * what getCount reports. Draft items are drawn greyed out, and isEnabled makes them unclickable.
 * getArrayListItem and setListDataFromObjectArray let the list leave the adapter and come back in
 * as an Object array.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsWorksListGetResponse;

public class AnalyticsWorksListAdapter extends BaseAdapter implements Serializable {

    public static final long serialVersionUID = 1L;

    public List<AnalyticsWorksListItem> mListData = null;

    /**
     * Cached size of mListData that getCount returns. It does not follow the list by itself, so
     * each mutator below recomputes it after changing mListData.
     */
    public int listCount = 0;
    public LayoutInflater mInflator;
    public ViewHolder mViewHolder;

    public final String mDraftString;
    public final int mTextColorTitleDefault;
    public final int mTextColorCountDefault;
    public final int mTextColorDisable;

    /**
     * Layout resources and their root view ids. getView compares a recycled view's id against the
     * root ids to tell which layout that view was inflated from.
     */
    public final int mLayoutDefault = R.layout.analytics_works_list_item_default;
    public final int mLayoutNoImage = R.layout.analytics_works_list_item_no_image;
    public final int mIdDefault = R.id.analytics_works_list_item_default_root;
    public final int mIdNoImage = R.id.analytics_works_list_item_no_image_root;

    /**
     * A null listData becomes an empty list through setListData, so mListData is non-null once
     * construction ends.
     */
    public AnalyticsWorksListAdapter(List<AnalyticsWorksListItem> listData, Context context) {
        super();

        setListData(listData);

        mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDraftString = context.getString(R.string.analytics_works_list_item_draft);
        // The colors are parsed once here rather than once per row. For drafts, the disable grey
        // replaces both the title color and the count color.
        mTextColorTitleDefault = Color.parseColor("#000000");
        mTextColorCountDefault = Color.parseColor("#666666");
        mTextColorDisable = Color.parseColor("#b2b2b2");
    }

    // カスタムクラス
    public class ViewHolder {
        /**
         * Null for rows built from the no-image layout; getView only touches it when the item has
         * a thumbnail.
         */
        public NetworkImageView  imageView;
        public TextView titleTextView;
        public TextView pageCountTextView;
        public TextView pageCountSuffixTextView;
    }

    /**
     * リストに追加する
     *
     * @param response 追加するリスト
     */
    public void addListData(AnalyticsWorksListGetResponse response) {

        if (response == null) {
            return;
        }

        if (response.getResultListData() == null) {
            return;
        }

        List<AnalyticsWorksList.AnalyticsWorksListData> listData = response.getResultListData();

        // Offset 0 marks the first page, so the list is rebuilt; any other offset appends.
        // Example: with 20 items held, a response at offset 20 with 10 entries gives listCount 30,
        // while the same entries at offset 0 give 10.
        if (mListData == null || response.getOffset() == 0) {
            mListData = new ArrayList<AnalyticsWorksListItem>();
        }

        for (AnalyticsWorksList.AnalyticsWorksListData item : listData) {
            // Copies each response entry, field by field, into a Serializable list item.
            AnalyticsWorksListItem analyticsWorksListItem = new AnalyticsWorksListItem(item.getMissionId(), item.getThumbnailUrl(), item.getTitle(),
                    item.getTodayViewCount(), item.getTotalViewCount(), item.getCreated(), item.getUpdated(), item.getUrl(), item.isDraft());
            this.mListData.add(analyticsWorksListItem);
        }

        listCount = this.mListData.size();
    }

    /**
     * リストをObjectの配列にして返す。
     */
    public Object[] getArrayListItem() {
        // Builds a new array on each call; setListDataFromObjectArray accepts that array back.
        return mListData.toArray();
    }

    @Override
    public int getCount() {
        return listCount;
    }

    @Override
    public AnalyticsWorksListItem getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // 下書きの場合は「クリックできない」
        return !mListData.get(position).isDraft();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder;
        boolean hasImage = mListData.get(position).hasThumbnailUrl();
        // Reuses convertView only if its root id matches the layout this item needs; a null
        // convertView compares as -1 and never matches. Example: an item with a thumbnail that is
        // offered a recycled no-image row (id mIdNoImage) gets a freshly inflated default layout
        // instead.
        if ((hasImage ? mIdDefault : mIdNoImage) != (v == null ? -1 : v.getId())) {
            //ビューホルダーの生成
            holder = new ViewHolder();

            if (hasImage) {
                v = mInflator.inflate(mLayoutDefault, null);
                holder.imageView = (NetworkImageView) v.findViewById(R.id.thumbnail);
            } else {
                v = mInflator.inflate(mLayoutNoImage, null);
            }

            holder.titleTextView = (TextView) v.findViewById(R.id.title);
            holder.pageCountTextView = (TextView) v.findViewById(R.id.today_view_count);
            holder.pageCountSuffixTextView = (TextView) v.findViewById(R.id.total_view_count_label);

            // The holder stored as the tag is what the reuse branch below reads back.
            v.setTag(holder);
        } else {
            //ビューホルダーの再利用
            holder = (ViewHolder) v.getTag();
        }

        // イメージ
        if (hasImage) {
            holder.imageView.setImageUrl(mListData.get(position).getThumbnailUrl(), App.getDataRequester());
        }

        String text;

        // Both branches set every color, and the alpha when there is an image, because a recycled
        // row may still carry the styling of the draft or non-draft item it showed before.
        if (mListData.get(position).isDraft()) {
            text = mListData.get(position).getTitle() + mDraftString;

            // タイトルの文字をグレーに
            holder.titleTextView.setTextColor(mTextColorDisable);
            holder.pageCountTextView.setTextColor(mTextColorDisable);
            holder.pageCountSuffixTextView.setTextColor(mTextColorDisable);

            // サムネ画像も半透明に
            if (hasImage) {
                holder.imageView.setAlpha(0.4f);
            }

        } else {
            // タイトルの文字を黒に
            text = mListData.get(position).getTitle();

            holder.titleTextView.setTextColor(mTextColorTitleDefault);
            holder.pageCountTextView.setTextColor(mTextColorCountDefault);
            holder.pageCountSuffixTextView.setTextColor(mTextColorCountDefault);

            // サムネ画像は不透明に
            if (hasImage) {
                holder.imageView.setAlpha(1.0f);
            }
        }

        holder.titleTextView.setText(text);

        // getTodayViewCount returns 0 for a null count, so toString never runs on null here. The
        // total count is not written into the row.
        holder.pageCountTextView.setText(mListData.get(position).getTodayViewCount().toString());
        return v;
    }

    /**
     * リストにセットする
     *
     * @param listData　セットするリスト
     */
    public void setListData(List<AnalyticsWorksListItem> listData) {

        // A null argument becomes an empty list, so getCount and getArrayListItem still work on an
        // empty adapter.
        if (listData == null) {
            listData = new ArrayList<AnalyticsWorksListItem>();
        }

        // The caller's list is stored by reference. Later changes the caller makes to it show up
        // here, but listCount only follows once a mutator runs again.
        this.mListData = listData;
        this.listCount = this.mListData.size();
    }

    /**
     * Objectの配列からリストをセットする
     *
     * @param items
     */
    public void setListDataFromObjectArray(Object[] items) {

        List<AnalyticsWorksListItem> arrayList = new ArrayList<AnalyticsWorksListItem>();

        // A null array leaves the current list in place and only recomputes listCount. Each
        // element must be an AnalyticsWorksListItem, or the cast throws ClassCastException.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                arrayList.add((AnalyticsWorksListItem) items[i]);
            }

            this.mListData = arrayList;
        }

        this.listCount = this.mListData.size();
    }
}
