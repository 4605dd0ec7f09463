/*
 * Feeds a Gallery-style tab strip that mirrors the pages of the ViewPager's BookmarkPagerAdapter.
 * The item count, the item objects and the item ids all come from that pager adapter, and the id
 * is the page's media type. Each item view shows that media type's off icon on a tab background
 * and has a fixed size.
 */
package app.bookmark.list.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import e.c.b.a.b.c.b.d.type.ListItemType;
import app.bookmark.list.dialog.BookmarkPagerAdapter;
import jp.quatenex.welsalio.android.viewer.R;

public class TabIndicatorAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final Context context;
    public final ViewPager pager;
    public final int itemWidth;
    public final int itemHeight;

    public final BookmarkPagerAdapter pagerAdapter;

    public TabIndicatorAdapter(Context context, ViewPager pager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pager = pager;
        // The pager must already have a BookmarkPagerAdapter set. Any other adapter type fails
        // this cast, and with no adapter the null stored here makes getCount throw later.
        this.pagerAdapter = (BookmarkPagerAdapter) pager.getAdapter();
        // Every tab view gets this pixel width and height from dimension resources.
        itemWidth = this.context.getResources().getDimensionPixelSize(R.dimen.bookmark_main_media_tab_media_item_width);
        itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.bookmark_main_media_tab_media_item_height);
    }

    @Override
    public int getCount() {
        return pagerAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return pagerAdapter.createPageInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the media type, not the position, so two pages with the same media type share
        // an id.
        return pagerAdapter.getMediaTypeAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if(convertView == null){
            // The view is inflated with no parent, so the layout params of the XML root are
            // dropped; they are set explicitly at the end of getView.
            view = inflater.inflate(R.layout.bookmark_main_page_indicator_tab_item_deselected, null);
        } else {
            view = convertView;
        }

        final int bgResid;
        // Only the first tab gets the both-side boundary shape; every other position gets the
        // right-side one.
        if(position == 0){
            bgResid = R.drawable.bookmark_media_tab_item_both_side_boundary_shape;
        } else {
            bgResid = R.drawable.bookmark_media_tab_item_right_side_boundary_shape;
        }

        view.setBackgroundResource(bgResid);

        ImageView img = (ImageView) view.findViewById(R.id.bookmark_main_page_indicator_tab_item_image);

        int mediaType = pagerAdapter.getMediaTypeAt(position);
        // A negative media type falls back to index 0 of offIconIds, so -1 shows the same icon as
        // type 0; other values are used directly as the array index.
        if (mediaType < 0) {
            mediaType = 0;
        }
        
        img.setImageResource(ListItemType.offIconIds[mediaType]);

        // This runs on every call, recycled views included, so each tab keeps the fixed itemWidth
        // by itemHeight size.
        view.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
        
        return view;
    }
    
    public static class TabIndicatorItem{
        public String title;
        public int index;
        public int onIcon;
    }
}
