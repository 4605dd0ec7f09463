/*
 * Shows one image page per row of a bookmark cursor inside a ViewPager. getItem moves the shared
 * cursor to the page's position, reads that row's columns by fixed index, and hands the server id
 * and original image URL to a new page fragment through its arguments bundle and its fields. Each
 * page inflates a touch image view and loads the URL through the app-wide secondary requester.
 * When the page is nested in a BookmarkImageDetailFragment with a matching server id, it first
 * shows the adapter's bitmap. Single taps on any page are forwarded to the listener held by the
 * adapter, and swapCursor replaces the data, closing the old cursor.
 */
package app.bookmark.imagepreview;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import app.ad.bitmap.BitmapAdDrawable;
import app.ad.display.ImageDisplayType;
import app.ad.touch.ImageTouchListener;
import image.loader.ImageLoaderConfig;
import bookmark.db.contract.BookmarkContract.BookmarkTable.BookmarkColumn;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.NetworkImageDrawableViewTouch;

public class BookmarkPagerAdapter extends FragmentPagerAdapter {
    /**
     * Owned by the adapter once passed to swapCursor, which closes it when a different cursor
     * replaces it; null means no pages.
     */
    public Cursor cursor;
    /**
     * Preview bitmap shown on the page whose server id matches the parent detail fragment's, as
     * default, error and current image.
     */
    public Bitmap bitmap;
    /**
     * Read at tap time by every page rather than copied into them, so replacing it takes effect on
     * pages already created.
     */
    public ImageTouchListener singleTapListener;

    public static String getTag() {
        return "d";
    }

    public BookmarkPagerAdapter(FragmentManager fm, ViewPager pagerView, Bitmap bitmap, long serverId, ImageTouchListener listener) {
        super(fm);
        this.bitmap = bitmap;
        this.singleTapListener = listener;
        // The cursor is still null here, so getCount returns 0 and the pager stays empty until
        // swapCursor supplies rows.
        pagerView.setAdapter(this);
    }

    public static class BookmarkImageFragment extends Fragment {
        public long serverId;
        public String originalImageUrl;

        public NetworkImageDrawableViewTouch imageView;

        /**
         * Gives the loaded bitmap only when the view currently holds a BitmapAdDrawable; a missing
         * view, no drawable yet or any other drawable type yields null.
         */
        public Bitmap getBitmap() {
            if (imageView == null || imageView.getDrawable() == null) {
                return null;
            }
            if (imageView.getDrawable() instanceof BitmapAdDrawable) {
                BitmapAdDrawable drawable = (BitmapAdDrawable) imageView.getDrawable();
                return drawable.bitmap;
            }
            return null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Fields set directly by getItem are lost when the system recreates this fragment, but
            // the arguments bundle survives, so reading it here restores the server id and URL; a
            // missing id becomes -1.
            Bundle args = getArguments();
            if (args != null) {
                serverId = args.getLong("KEY_BookmarkServerId", -1);
                originalImageUrl = args.getString("KEY_BookmarkOriginalImageUrl");
                int position = args.getInt("KEY_BookmarkPosition");
            }
            BookmarkPagerAdapter.getTag();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.bookmark_detail_image_item_in_pager, container, false);
            this.imageView = (NetworkImageDrawableViewTouch) v.findViewById(R.id.detail_imageview);
            // The parent, when present, is cast to BookmarkImageDetailFragment, so nesting this
            // page in any other fragment type throws a ClassCastException.
            final Fragment parent = getParentFragment();
            if (parent != null) {
                BookmarkImageDetailFragment f = (BookmarkImageDetailFragment) parent;
                if (f.pagerAdapter != null && f.initialBitmap != null) {
                    // Only the page for the detail fragment's own bookmark gets the preview, so
                    // the image stays visible while the full one loads and stays if loading fails.
                    if (serverId == f.serverId) {
                        imageView.setDefaultImageBitmap(f.pagerAdapter.bitmap);
                        imageView.setErrorImageBitmap(f.pagerAdapter.bitmap);
                        imageView.setImageBitmap(f.pagerAdapter.bitmap);
                    }
                }
            } else {
                // Outside a detail fragment there is no preview, so a failed load falls back to
                // the no-image drawable.
                imageView.setErrorImageResId(R.drawable.pre_noimage);
            }
            imageView.setDisplayType(ImageDisplayType.FIT_TO_SCREEN);
            imageView.setSingleTapListener(new ImageTouchListener() {
                @Override
                public void onSingleTap() {
                    BookmarkPagerAdapter.getTag();
                    // Parent, adapter and listener are each checked at tap time, so a tap before
                    // the adapter or listener is set does nothing instead of throwing.
                    if (parent != null && ((BookmarkImageDetailFragment) parent).pagerAdapter != null && ((BookmarkImageDetailFragment) parent).pagerAdapter.singleTapListener != null) {
                        ((BookmarkImageDetailFragment) parent).pagerAdapter.singleTapListener.onSingleTap();
                    }
                }
            });
            // URL and loader must be assigned before loadImage, which starts the request with
            // whatever the view holds at that moment.
            ImageLoaderConfig requester = App.getInstance().secondaryRequester;
            imageView.imageUrl = originalImageUrl;
            imageView.loader = requester;
            imageView.gifAnimationEnabled = true;
            imageView.loadImage(false);
            return v;
        }
    }

    @Override
    public Fragment getItem(int position) {
        BookmarkImageFragment fragment = new BookmarkImageFragment();
        // A null cursor or an out-of-range position yields a page without arguments, so it keeps
        // serverId 0 and a null URL.
        if (cursor == null) {
            return fragment;
        }
        if (!cursor.moveToPosition(position)) {
            return fragment;
        }
        Cursor __targetCursor = cursor;
        int __colcnt = __targetCursor.getColumnCount();
        Long __id = 0L;
        long __id_temp = 0L;
        Long __serverId = 0L;
        long __serverId_temp = 0L;
        String __title = null;
        String __faviconUrl = null;
        String __linkUrl = null;
        String __redirectLinkUrl = null;
        String __originalImageUrl = null;
        String __thumbnailUrl = null;
        String __description = null;
        Date __createdDate = null;
        long __createdDate_temp_int = 0L;
        String __userNick = null;
        String __source = null;
        String __userProfileUrl = null;
        String __snippet = null;
        Date __updatedDate = null;
        long __updatedDate_temp_int = 0L;
        Integer __typeCode = null;
        Integer __typeCode_temp = 0;
        String __endPageUrl = null;
        String __twitterFullName = null;
        String __twitterUserProfileUrl = null;
        String __twitterAccount = null;
        String __twitterContentType = null;
        Date __twitterPosted = null;
        long __twitterPosted_temp_int = 0L;
        String __mediaOriginalUrl = null;
        String __videoDuration = null;
        Date __lastSyncDate = null;
        long __lastSyncDate_temp_int = 0L;
        String __officialInfoJson = null;
        String __officialInfoSourceUrl = null;
        String __officialInfoType = null;
        Double __latitude = null;
        double __latitude_temp = 0L;
        Double __longitude = null;
        double __longitude_temp = 0L;
        String __spotName = null;
        String __address = null;
        Integer __locationZoom = null;
        int __locationZoom_temp = 0;
        String __note = null;
        String __welsalioTitle = null;
        Boolean __hasDetail = null;
        long __hasDetail_temp_int = 0L;

        if (__targetCursor.getColumnCount() < BookmarkColumn.values().length) {
            // fewer columns than expected; the values below are read anyway
            int __expectedColcnt = BookmarkColumn.values().length;
        }

        // columns are read by their fixed positions in the bookmark table
        int __index;
        // Indexes are not read in column order: the created date at 13 comes before 9 to 12, the
        // tweet fields run 18, 20, 17, 21, 19, and index 25 is never read.
        __index = 0;
        __id_temp = __targetCursor.getLong(__index);
        __id = __id_temp;

        __index = 1;
        __serverId_temp = __targetCursor.getLong(__index);
        __serverId = __serverId_temp;

        __index = 2;
        __title = __targetCursor.getString(__index);
        __index = 3;
        __faviconUrl = __targetCursor.getString(__index);
        __index = 4;
        __linkUrl = __targetCursor.getString(__index);
        __index = 5;
        __redirectLinkUrl = __targetCursor.getString(__index);
        __index = 6;
        __originalImageUrl = __targetCursor.getString(__index);
        __index = 7;
        __thumbnailUrl = __targetCursor.getString(__index);
        __index = 8;
        __description = __targetCursor.getString(__index);
        __index = 13;
        __createdDate_temp_int = __targetCursor.getLong(__index);
        // The stored long is treated as epoch milliseconds by the Date constructor, for example 0
        // becomes the epoch itself.
        __createdDate = new Date(__createdDate_temp_int);

        __index = 9;
        __userNick = __targetCursor.getString(__index);
        __index = 10;
        __source = __targetCursor.getString(__index);
        __index = 11;
        __userProfileUrl = __targetCursor.getString(__index);
        __index = 12;
        __snippet = __targetCursor.getString(__index);
        __index = 14;
        __updatedDate_temp_int = __targetCursor.getLong(__index);
        __updatedDate = new Date(__updatedDate_temp_int);

        __index = 15;
        __typeCode_temp = __targetCursor.getInt(__index);
        __typeCode = __typeCode_temp;

        __index = 16;
        __endPageUrl = __targetCursor.getString(__index);
        __index = 18;
        __twitterFullName = __targetCursor.getString(__index);
        __index = 20;
        __twitterUserProfileUrl = __targetCursor.getString(__index);
        __index = 17;
        __twitterAccount = __targetCursor.getString(__index);
        __index = 21;
        __twitterContentType = __targetCursor.getString(__index);
        __index = 19;
        __twitterPosted_temp_int = __targetCursor.getLong(__index);
        __twitterPosted = new Date(__twitterPosted_temp_int);

        __index = 22;
        __mediaOriginalUrl = __targetCursor.getString(__index);
        __index = 23;
        __videoDuration = __targetCursor.getString(__index);
        __index = 24;
        __lastSyncDate_temp_int = __targetCursor.getLong(__index);
        __lastSyncDate = new Date(__lastSyncDate_temp_int);

        __index = 26;
        __officialInfoJson = __targetCursor.getString(__index);
        __index = 27;
        __officialInfoSourceUrl = __targetCursor.getString(__index);
        __index = 28;
        __officialInfoType = __targetCursor.getString(__index);
        __index = 29;
        __latitude_temp = __targetCursor.getDouble(__index);
        __latitude = __latitude_temp;

        __index = 30;
        __longitude_temp = __targetCursor.getDouble(__index);
        __longitude = __longitude_temp;

        __index = 31;
        __spotName = __targetCursor.getString(__index);
        __index = 32;
        __address = __targetCursor.getString(__index);
        __index = 33;
        __locationZoom_temp = __targetCursor.getInt(__index);
        __locationZoom = __locationZoom_temp;

        __index = 34;
        __note = __targetCursor.getString(__index);
        __index = 35;
        __welsalioTitle = __targetCursor.getString(__index);
        __index = 36;
        __hasDetail_temp_int = __targetCursor.getLong(__index);
        // Maps the stored number to a Boolean: -1 leaves it null, 0 or any other negative gives
        // false, 1 gives true, and 2 fails the equality test and also gives false.
        if (__hasDetail_temp_int != -1) {
            __hasDetail = __hasDetail_temp_int < 1 ? false : __hasDetail_temp_int == 1;
        }

        // These keys must match the ones onCreate reads; the same values are also set on the
        // fields so they are present before onCreate runs.
        Bundle args = new Bundle();
        args.putLong("KEY_BookmarkServerId", __serverId);
        args.putString("KEY_BookmarkOriginalImageUrl", __originalImageUrl);
        args.putInt("KEY_BookmarkPosition", position);
        fragment.setArguments(args);
        fragment.serverId = __serverId;
        fragment.originalImageUrl = __originalImageUrl;
        return fragment;
    }

    public void swapCursor(Cursor cursorToSwap) {
        // Swapping in the cursor already held returns early, so it is not closed while still in
        // use.
        if (cursor == cursorToSwap) {
            return;
        }
        // The old cursor is closed only if still open, avoiding a second close; passing null then
        // empties the pager through getCount.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = cursorToSwap;
        // Combined with getItemPosition returning POSITION_NONE, this makes the pager drop and
        // re-request every visible page.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (cursor == null) {
            return 0;
        }
        return cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Pages are keyed by the bookmark's row id, so a page is reused only for the same bookmark.
        if (cursor != null && cursor.moveToPosition(position)) {
            // Column 0 is the row id, the same column getItem reads first.
            return cursor.getLong(0);
        }
        // Without a usable row the position itself serves as the id, as FragmentPagerAdapter does
        // by default.
        return position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed after notifyDataSetChanged; FragmentPagerAdapter then
        // reattaches an existing fragment tagged with the same item id instead of building a new
        // one.
        return POSITION_NONE;
    }
}
