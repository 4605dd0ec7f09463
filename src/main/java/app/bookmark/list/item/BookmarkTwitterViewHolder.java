/*
 * Binds a Twitter-style bookmark row. findViews adds the Twitter-specific views after the base
 * ones, and bind fills the profile image, name, @account, snippet, posted date and thumbnail. The
 * thumbnail's overlay icon and tap action depend on whether twitterContentType is "V". Video taps
 * open mediaOriginalUrl through YouTubeLauncher, and other taps show BookmarkImageDetailFragment
 * in the parent fragment's child container. Each view is null-checked, so a layout lacking one
 * still binds.
 */
package app.bookmark.list.item;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import app.bookmark.db.entry.BookmarkEntry;
import app.bookmark.list.dialog.BookmarkListFragment;
import app.bookmark.imagepreview.BookmarkImageDetailFragment;
import app.media.YouTubeLauncher;
import app.format.DateTimeFormats;
import app.bookmark.util.BookmarkUtils;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;

/**
* Twitter
 */
public class BookmarkTwitterViewHolder extends BookmarkViewHolder {

    /**
     * Filled by findViews; each is null if the layout has no view with that id.
     */
    public TextView twitterIdView;
    public TextView twitterNameView;
    public ScalingNetworkImageView twitterImageView;
    public TextView updatedDateView;

    public BookmarkTwitterViewHolder(Fragment fragment) {
        super(fragment);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        itemView = inflater.inflate(R.layout.bookmark_list_item_twitter, container);
        return itemView;
    }

    @Override
    public void findViews() {
        super.findViews();

        // Reads itemView, so this must run after createView has set it.
        twitterIdView = (TextView)itemView.findViewById(R.id.twitter_id);
        twitterNameView = (TextView)itemView.findViewById(R.id.twitter_name);
        twitterImageView = (ScalingNetworkImageView)itemView.findViewById(R.id.twitter_image);
        updatedDateView = (TextView)itemView.findViewById(R.id.bookmark_list_item_updated_date);
    }

    @Override
    public void bind(final ItemInfo item) {
        super.bind(item);

        final BookmarkEntry bookmark = item.item.getBookmark();

        if (twitterImageView != null) {
            twitterImageView.load(bookmark.twitterUserProfileUrl, App.getDataRequester());
        }

        String twitterFullName = bookmark.twitterFullName;
        if (twitterNameView != null) {
            // An empty name sets null text instead of leaving the old value, so a holder bound
            // again shows no stale name.
            if (BookmarkUtils.isNotEmpty(twitterFullName)) {
                twitterNameView.setText(twitterFullName);
            } else {
                twitterNameView.setText(null);
            }
        }

        // ツイッタアカウント
        String twitterAccout = bookmark.twitterAccount;
        if (twitterIdView != null) {
            if (BookmarkUtils.isNotEmpty(twitterAccout)) {
                // Example: account "abc" is shown as "@abc".
                twitterIdView.setText("@" + twitterAccout);
            } else {
                twitterIdView.setText(null);
            }
        }

        // Unlike the name and account, which are blanked but stay visible, the description is
        // hidden when the snippet is empty.
        if (descriptionView != null) {
            if (BookmarkUtils.isNotEmpty(bookmark.snippet)) {
                descriptionView.setText(bookmark.snippet);
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setVisibility(View.GONE);
            }
        }

        Date updatedDate = bookmark.twitterPosted;
        if (updatedDateView != null) {
            if (updatedDate != null) {
                // A missing post date both hides the view and clears its text.
                updatedDateView.setText(DateTimeFormats.dateTimeFormat.format(updatedDate).toString());
                updatedDateView.setVisibility(View.VISIBLE);
            } else {
                updatedDateView.setVisibility(View.GONE);
                updatedDateView.setText("");
            }
        }

        if (photoView != null) { // 写真はない場合もあり
            final String thumbnailUrl = bookmark.thumbnailUrl;

            RelativeLayout imageArea = (RelativeLayout)itemView.findViewById(R.id.bookmark_image_area_if_exists);
            // With no thumbnail, both the image area and the photo are hidden.
            if (BookmarkUtils.isNullOrEmpty(thumbnailUrl)) {
                if (imageArea != null) {
                    imageArea.setVisibility(View.GONE);
                }
                photoView.setVisibility(View.GONE);
            } else {
                if (imageArea != null) {
                    imageArea.setVisibility(View.VISIBLE);
                }

                // These casts assume the holder lives in a app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment whose parent
                // is a BookmarkListFragment. Any other hosting throws ClassCastException here.
                final BookmarkListFragment frag = (BookmarkListFragment) this.fragment.getParentFragment();
                final app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment listFrag = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) this.fragment;

                if (!BookmarkUtils.isNullOrEmpty(thumbnailUrl)) {
                    // 下記はコンテンツが動画かどうかで変わるものになるため毎回設定しなおさないとだめ。
                    ImageView imageLoupe = (ImageView)itemView.findViewById(R.id.bookmark_image_loupe);
                    // A fresh LayoutParams is built on every bind because addRule only adds rules.
                    // Reused params could end up holding both ALIGN_PARENT_LEFT and
                    // ALIGN_PARENT_RIGHT.
                    RelativeLayout.LayoutParams imageLoupeParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // 動画のときは再生可能を示すアイコンを左下に、それ以外はルーペを右下に表示。余白は13.33dp
                    final float marginDp = 13.33F;
                    if (BookmarkUtils.isNotEmpty(bookmark.twitterContentType)
                            && bookmark.twitterContentType.equals("V")) {
                        imageLoupeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        imageLoupeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        imageLoupe.setImageResource(R.drawable.list_image_icon_movie);

                    } else {
                        imageLoupeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        imageLoupeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        imageLoupe.setImageResource(R.drawable.loupe);
                    }

                    // 余白設定
                    int marginpx = (int)TypedValue.applyDimension
                        (TypedValue.COMPLEX_UNIT_DIP, marginDp, context.getResources().getDisplayMetrics());
                    // The margin converts 13.33dp by display density and truncates it: at density
                    // 3.0, 13.33 × 3 = 39.99, giving 39 px on every side.
                    imageLoupeParams.setMargins(marginpx, marginpx, marginpx, marginpx);
                    imageLoupe.setLayoutParams(imageLoupeParams);
                    // Asks the parent to lay out again so the new alignment rules take effect.
                    imageLoupe.getParent().requestLayout();

                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checked again at tap time on the bookmark captured at bind.
                            if (BookmarkUtils.isNotEmpty(bookmark.twitterContentType)
                                    && bookmark.twitterContentType.equals("V")) {
                                // 動画を開く。
                                if (BookmarkUtils.isNotEmpty(bookmark.mediaOriginalUrl)) {
                                    // With an empty mediaOriginalUrl, a video tap does nothing.
                                    YouTubeLauncher youTubeLauncher = new YouTubeLauncher(context);
                                    youTubeLauncher.open(bookmark.mediaOriginalUrl);
                                }

                            } else {
                                // For non-video content, the preview opens only while
                                // photoView.linkedViewVisible is true; otherwise the tap is
                                // ignored.
                                if (photoView.linkedViewVisible) {
                                    if (listFrag != null) {
                                        listFrag.refreshAdapter(false);
                                    }

                                    // 子フラグメントで画像プレビューを開く
                                    FragmentManager fm = frag.getChildFragmentManager();
                                    FragmentTransaction transaction = fm.beginTransaction();
                                    BookmarkImageDetailFragment f = new BookmarkImageDetailFragment();
                                    // The preview gets the bookmark's server id, the thumbnail
                                    // URL, the row position and the list fragment's data key.
                                    f.setArguments(BookmarkImageDetailFragment.newArguments(bookmark.serverId, thumbnailUrl, item.position, listFrag.createDataKey()));
                                    // Replacing in the container means any earlier preview there
                                    // is swapped out rather than stacked.
                                    transaction.replace(R.id.image_detail_fragment_container, f); // 内容を入れ替え
                                    transaction.show(f);
                                    transaction.commitAllowingStateLoss();
                                    // Called right after the commit is scheduled, handing the
                                    // tapped photo view and URL to the new preview fragment.
                                    f.setSourceImage(photoView, thumbnailUrl);
                                }
                            }
                        }
                    });
                } else { // 無効の場合
                    photoView.setOnClickListener(null);
                }

                // Shown only in the branch where a thumbnail URL exists.
                photoView.setVisibility(View.VISIBLE);
            }
        }

		String message = "View holder for " + bookmark;
    }
}
