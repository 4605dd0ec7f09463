/*
 * On click, logs an analytics event, finds the list fragment of the visible tab and shares one
 * checked bookmark from it. The pager position is mapped to a media type, which with tabType gives
 * the fragment's tag in the host's child fragment manager. The first checked server id is looked
 * up through the fragment's cursor, and its columns are read by fixed position. The share text is
 * chosen by the bookmark's type code, and the text, a built title and the end-page URL go to a
 * ShareDialogFragment.
 */
package app.bookmark.list.dialog;

import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Date;
import java.util.Set;

import app.bookmark.adapter.BookmarkListAdapter;
import app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment;
import e.c.b.a.b.c.b.d.type.ListItemType;
import app.bookmark.util.BookmarkUtils;
import app.share.dialog.ShareDialogFragment;
import bookmark.db.contract.BookmarkContract.BookmarkTable.BookmarkColumn;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

public class ShareClickListener implements View.OnClickListener {
    public final app.bookmark.list.dialog.BookmarkListFragment host;
    public final ViewPager pager;
    public final BookmarkPagerAdapter positionMapper;
    public final int tabType;

    public ShareClickListener(app.bookmark.list.dialog.BookmarkListFragment host, ViewPager pager, BookmarkPagerAdapter positionMapper, int tabType) {
        this.host = host;
        this.pager = pager;
        this.positionMapper = positionMapper;
        this.tabType = tabType;
    }

    @Override
    public void onClick(View v) {
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_BOOKMARKLIST_SHARE);

        //　現在表示しているタブのPositionを取得する
        FragmentManager fragmentManager = host.getChildFragmentManager();
        int current = pager.getCurrentItem();
        int current_mediatype = positionMapper.getMediaTypeAt(current);
        BookmarkListFragment fragment = (BookmarkListFragment) fragmentManager.findFragmentByTag(app.bookmark.list.dialog.BookmarkListFragment.tabFragmentTag(tabType, current_mediatype));
        // Returns quietly when the tab fragment has not been added yet or has no adapter, so
        // clicks during setup do nothing.
        if (fragment == null) {
            return;
        }

        BookmarkListAdapter adapter = fragment.adapter;
        if (adapter == null) {
            return;
        }

        Set<Long> selectedBookmarkServerIds = adapter.checkedServerIds;
        int count = selectedBookmarkServerIds.size();

        BookmarkColumn[] values = BookmarkColumn.values();

        // With nothing checked the click only logs the analytics event. With several checked, only
        // the first id the set yields is shared.
        if (count > 0) {
            Long[] serverIds = selectedBookmarkServerIds.toArray(new Long[0]);

            long serverId = serverIds[0];
            Cursor cursor = fragment.getCursorById(serverId);

            if (cursor.getColumnCount() < values.length) {
                int colmnCount = cursor.getColumnCount();
                int values_count = values.length;
            }

            // Columns are read by index, so the cursor's projection must follow the BookmarkColumn
            // order noted on each line; reordering the table columns breaks these reads.
            long bookmarkId = cursor.getLong(0); // BookmarkColumn.ID
            serverId = cursor.getLong(1); // BookmarkColumn.SERVER_ID
            String title = cursor.getString(2); // BookmarkColumn.TITLE
            String faviconUrl = cursor.getString(3); // BookmarkColumn.FAVICON_URL
            String linkUrl = cursor.getString(4); // BookmarkColumn.LINK_URL
            String redirectLinkUrl = cursor.getString(5); // BookmarkColumn.REDIRECT_LINK_URL
            String imageUrl = cursor.getString(6); // BookmarkColumn.ORIGINAL_IMAGE_URL
            String thumbnailUrl = cursor.getString(7); // BookmarkColumn.THUMBNAIL_URL
            String descriptionText = cursor.getString(8); // BookmarkColumn.DESCRIPTION
            long createdDate = cursor.getLong(13); // BookmarkColumn.CREATED_DATE
            Date cd = new Date(createdDate);
            String nickName = cursor.getString(9); // BookmarkColumn.USER_NICK
            String sourceText = cursor.getString(10); // BookmarkColumn.SOURCE
            String profileImageUrl = cursor.getString(11); // BookmarkColumn.USER_PROFILE_URL

            String shareText = cursor.getString(12); // BookmarkColumn.SNIPPET
            long updatedDate = cursor.getLong(14); // BookmarkColumn.UPDATED_DATE
            Date ud = new Date(updatedDate);
            Integer typeCodeObject = cursor.getInt(15); // BookmarkColumn.TYPE_CODE
            String endPageUrl = cursor.getString(16); // BookmarkColumn.END_PAGE_URL
            String twitterFullname = cursor.getString(18); // BookmarkColumn.TWITTER_FULL_NAME
            String twitterUserProfileUrl = cursor.getString(20); // BookmarkColumn.TWITTER_USER_PROFILE_URL
            String twitterAccount = cursor.getString(17); // BookmarkColumn.TWITTER_ACCOUNT
            String twitterContentType = cursor.getString(21); // BookmarkColumn.TWITTER_CONTENT_TYPE
            long twitterPosted = cursor.getLong(19); // BookmarkColumn.TWITTER_POSTED
            Date tp = new Date(twitterPosted);
            String mediaOriginalUrl = cursor.getString(22); // BookmarkColumn.MEDIA_ORIGINAL_URL
            String videoDuration = cursor.getString(23); // BookmarkColumn.VIDEO_DURATION
            long lastSyncDate = cursor.getLong(24); // BookmarkColumn.LAST_SYNC_DATE
            Date sd = new Date(lastSyncDate);
            String officialInfo = cursor.getString(26); // BookmarkColumn.OFFICIAL_INFO_JSON
            String officialInfoSourceUrl = cursor.getString(27); // BookmarkColumn.OFFICIAL_INFO_SOURCE_URL
            String officialInfoType = cursor.getString(28); // BookmarkColumn.OFFICIAL_INFO_TYPE
            double latitude = cursor.getDouble(29); // BookmarkColumn.LATITUDE
            double longitude = cursor.getDouble(30); // BookmarkColumn.LONGITUDE
            String spotName = cursor.getString(31); // BookmarkColumn.SPOT_NAME
            String address = cursor.getString(32); // BookmarkColumn.ADDRESS
            int zoom = cursor.getInt(33); // BookmarkColumn.LOCATION_ZOOM
            String note = cursor.getString(34); // BookmarkColumn.NOTE
            String welsalioTitle = cursor.getString(35); // BookmarkColumn.WELSALIO_TITLE
            long hasDetail = cursor.getLong(36); // BookmarkColumn.HAS_DETAIL


            if (typeCodeObject == null) {
                typeCodeObject = 1;
            }

            // Types 1, 2 and any unlisted code share the title, type 3 the nickname and type 9 the
            // description. Types 7 and 8 build text from several columns unless a welsalio title
            // exists.
            switch (typeCodeObject) {
                case 1:
                    shareText = title;
                    break;
                case 2:
                    shareText = title;
                    break;
                case 3:
                    shareText = nickName;
                    break;
                // For type 7 without a welsalio title, the description and source are truncated to
                // fit a length budget. With both source and redirect URL present, each part is
                // capped at 58. With only a source, the caps are 69 and 68. With only a redirect
                // URL, the description is capped at 118 and the URL is appended in full.
                case 7:
                    // For example, with a blank source and a present redirect URL, the text is the
                    // description passed through truncateText with 118, followed by the full
                    // redirect URL. With neither a source nor a redirect URL, the description is
                    // used unchanged.
                    if (!BookmarkUtils.isNotBlank(welsalioTitle)) {
                        if (BookmarkUtils.isNotBlank(sourceText) && BookmarkUtils.isNotBlank(redirectLinkUrl)) {
                            int descriptionLimit = 58;
                            shareText = new StringBuilder().append(BookmarkUtils.truncateText(descriptionText, descriptionLimit)).append(BookmarkUtils.truncateText(sourceText, descriptionLimit)).toString();
                            break;
                        } else if (BookmarkUtils.isNotBlank(sourceText) && BookmarkUtils.isBlank(redirectLinkUrl)) {
                            int descriptionLimit = 69;
                            int limit = 68;
                            shareText = new StringBuilder().append(BookmarkUtils.truncateText(descriptionText, descriptionLimit)).append(BookmarkUtils.truncateText(sourceText, limit)).toString();
                            break;
                        } else if (BookmarkUtils.isNotBlank(redirectLinkUrl) && BookmarkUtils.isBlank(sourceText)) {
                            int limit = 118;
                            shareText = new StringBuilder().append(BookmarkUtils.truncateText(descriptionText, limit)).append(redirectLinkUrl).toString();
                            break;
                        } else {
                            shareText = descriptionText;
                            break;
                        }
                    } else {
                        shareText = descriptionText;
                        break;
                    }
                // Builds "RT @account text", with the account capped at 14 and the snippet at 98.
                // When a welsalio title exists, the snippet is kept as it is.
                case 8:
                    // The result is "RT @", then the account, then a space, then the snippet
                    // column, so the snippet read at index 12 is both input and output here.
                    if (!BookmarkUtils.isNotBlank(welsalioTitle)) {
                        final StringBuilder sb = new StringBuilder();
                        sb.append("RT @");
                        int limit = 14;
                        sb.append(BookmarkUtils.truncateText(twitterAccount, limit));
                        sb.append(" ");
                        limit = 98;
                        sb.append(BookmarkUtils.truncateText(shareText, limit));
                        shareText = sb.toString();
                        break;
                    }
                    // With a welsalio title present, shareText keeps the raw snippet read from the
                    // cursor.
                    break;
                case 9:
                    shareText = descriptionText;
                    break;
                default:
                    shareText = title;
                    break;
            }

            // The type code is mapped to a ListItemType for the title. Whether a welsalio title
            // exists is passed separately, as a flag.
            String shareTitle = BookmarkUtils.buildShareTitle(shareText, welsalioTitle, ListItemType.fromId(typeCodeObject), endPageUrl, BookmarkUtils.isNotBlank(welsalioTitle));
            ShareDialogFragment shareFragment = ShareDialogFragment.newInstance(shareText, shareTitle, endPageUrl);
            // Shown through the tab fragment's own child fragment manager, so the dialog is tied
            // to that fragment rather than to the host.
            shareFragment.show(fragment.getChildFragmentManager().beginTransaction(), "shareDialogFragment");
        }
    }
}
