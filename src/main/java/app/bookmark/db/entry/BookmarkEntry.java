/*
 * Holds one bookmark row as nullable public fields and converts it in both directions. The Cursor
 * constructor reads values by fixed column position, and toContentValues writes them back by
 * column name, leaving out every null field. Dates are moved as epoch milliseconds, and hasDetail
 * is encoded as 1 or -1. Because the reader depends on positions and the writer on names, a change
 * to the table's column order must be matched in the constructor's indexes.
 */
package app.bookmark.db.entry;

import android.content.ContentValues;
import android.database.Cursor;

import bookmark.db.contract.BookmarkContract.BookmarkTable.BookmarkColumn;

import java.util.Date;

public class BookmarkEntry {

	public Long id;
	public Long serverId;
	public String title;
	public String faviconUrl;
	public String linkUrl;
	public String redirectLinkUrl;
	public String originalImageUrl;
	public String thumbnailUrl;
	public String description;
	public Date createdDate;
	public String userNick;
	public String source;
	public String userProfileUrl;
	public String snippet;
	public Date updatedDate;
	public Integer typeCode;
	public String endPageUrl;

	public String twitterFullName;
	public String twitterUserProfileUrl;
	public String twitterAccount;
	public String twitterContentType;
	public Date twitterPosted;
	public String mediaOriginalUrl;
	public String videoDuration;
	public Date lastSyncDate;
	public String officialInfoJson;
	public String officialInfoSourceUrl;
	public String officialInfoType;
	public Double latitude;
	public Double longitude;
	public String spotName;
	public String address;
	public Integer locationZoom;
	public String note;
	public String welsalioTitle;
	public Boolean hasDetail;

	public BookmarkEntry() {
	}

	public BookmarkEntry(Cursor cursor) {

		if (cursor.getColumnCount() < BookmarkColumn.values().length) {
			// Cursor doesn't contain all the column data
		}
		// Indices are the columns' positions, which differ from the field order
		id = cursor.getLong(0);
		// serverId is at position 1, right after the local id at position 0.
		serverId = cursor.getLong(1);
		title = cursor.getString(2);
		faviconUrl = cursor.getString(3);
		linkUrl = cursor.getString(4);
		redirectLinkUrl = cursor.getString(5);
		originalImageUrl = cursor.getString(6);
		thumbnailUrl = cursor.getString(7);
		description = cursor.getString(8);
		// createdDate is read from position 13, after snippet at 12, even though it is declared
		// before userNick. The stored long becomes the Date's millisecond value.
		createdDate = new Date(cursor.getLong(13));
		userNick = cursor.getString(9);
		source = cursor.getString(10);
		userProfileUrl = cursor.getString(11);
		snippet = cursor.getString(12);
		updatedDate = new Date(cursor.getLong(14));
		typeCode = cursor.getInt(15);
		endPageUrl = cursor.getString(16);
		// The twitter columns run from 17 to 21 in the order account, full name, posted, profile
		// URL, content type, so these reads jump between positions.
		twitterFullName = cursor.getString(18);
		twitterUserProfileUrl = cursor.getString(20);
		twitterAccount = cursor.getString(17);
		twitterContentType = cursor.getString(21);
		twitterPosted = new Date(cursor.getLong(19));
		mediaOriginalUrl = cursor.getString(22);
		videoDuration = cursor.getString(23);
		lastSyncDate = new Date(cursor.getLong(24));
		// Positions 26 to 28 follow lastSyncDate at 24. Position 25 is not read here.
		officialInfoJson = cursor.getString(26);
		officialInfoSourceUrl = cursor.getString(27);
		officialInfoType = cursor.getString(28);
		// latitude and longitude are read with getDouble, and locationZoom below with getInt, so
		// they always get a boxed value and are never left null by this constructor.
		latitude = cursor.getDouble(29);
		longitude = cursor.getDouble(30);
		spotName = cursor.getString(31);
		address = cursor.getString(32);
		locationZoom = cursor.getInt(33);
		note = cursor.getString(34);
		welsalioTitle = cursor.getString(35);
		// hasDetail is stored as 1 for true and -1 for false. Any other stored value, such as 0,
		// leaves the field null, and isDetailOrDefault then reports true.
		long result = cursor.getLong(36);
		if (result == -1) {
			hasDetail = false;
		} else if(result == 1) {
			hasDetail = true;
		}
	}

	/**
	 * Returns the stored flag, or true when hasDetail is null. A null can come from the default
	 * constructor or from a stored value other than 1 or -1.
	 */
	public boolean isDetailOrDefault() {
		if (null == hasDetail) { // Default
			return true;
		}
		return hasDetail.booleanValue();
	}

	/**
	 * Puts only non-null fields, so the result can serve as a partial update. For example, an
	 * entry with only title and updatedDate set produces two keys, and updatedDate is written as
	 * its getTime() milliseconds. An entry with no fields set yields empty ContentValues.
	 */
	public ContentValues toContentValues() {

		ContentValues values = new ContentValues();
		if (null != id) {
			values.put(BookmarkColumn.ID.columnName, id);
		}
		if (null != serverId) {
			values.put(BookmarkColumn.SERVER_ID.columnName, serverId);
		}
		if (null != title) {
			values.put(BookmarkColumn.TITLE.columnName, title);
		}
		if (null != faviconUrl) {
			values.put(BookmarkColumn.FAVICON_URL.columnName, faviconUrl);
		}
		if (null != linkUrl) {
			values.put(BookmarkColumn.LINK_URL.columnName, linkUrl);
		}
		if (null != redirectLinkUrl) {
			values.put(BookmarkColumn.REDIRECT_LINK_URL.columnName, redirectLinkUrl);
		}
		if (null != originalImageUrl) {
			values.put(BookmarkColumn.ORIGINAL_IMAGE_URL.columnName, originalImageUrl);
		}
		if (null != thumbnailUrl) {
			values.put(BookmarkColumn.THUMBNAIL_URL.columnName, thumbnailUrl);
		}
		if (null != description) {
			values.put(BookmarkColumn.DESCRIPTION.columnName, description);
		}
		if (null != createdDate) {
			values.put(BookmarkColumn.CREATED_DATE.columnName, createdDate.getTime());
		}
		if (null != userNick) {
			values.put(BookmarkColumn.USER_NICK.columnName, userNick);
		}
		if (null != source) {
			values.put(BookmarkColumn.SOURCE.columnName, source);
		}
		if (null != userProfileUrl) {
			values.put(BookmarkColumn.USER_PROFILE_URL.columnName, userProfileUrl);
		}
		if (null != snippet) {
			values.put(BookmarkColumn.SNIPPET.columnName, snippet);
		}
		if (null != updatedDate) {
			values.put(BookmarkColumn.UPDATED_DATE.columnName, updatedDate.getTime());
		}
		if (null != typeCode) {
			values.put(BookmarkColumn.TYPE_CODE.columnName, typeCode);
		}
		if (null != endPageUrl) {
			values.put(BookmarkColumn.END_PAGE_URL.columnName, endPageUrl);
		}
		if (null != twitterFullName) {
			values.put(BookmarkColumn.TWITTER_FULL_NAME.columnName, twitterFullName);
		}
		if (null != twitterUserProfileUrl) {
			values.put(BookmarkColumn.TWITTER_USER_PROFILE_URL.columnName, twitterUserProfileUrl);
		}
		if (null != twitterAccount) {
			values.put(BookmarkColumn.TWITTER_ACCOUNT.columnName, twitterAccount);
		}
		if (null != twitterContentType) {
			values.put(BookmarkColumn.TWITTER_CONTENT_TYPE.columnName, twitterContentType);
		}
		if (null != twitterPosted) {
			values.put(BookmarkColumn.TWITTER_POSTED.columnName, twitterPosted.getTime());
		}
		if (null != mediaOriginalUrl) {
			values.put(BookmarkColumn.MEDIA_ORIGINAL_URL.columnName, mediaOriginalUrl);
		}
		if (null != videoDuration) {
			values.put(BookmarkColumn.VIDEO_DURATION.columnName, videoDuration);
		}
		if (null != lastSyncDate) {
			values.put(BookmarkColumn.LAST_SYNC_DATE.columnName, lastSyncDate.getTime());
		}
		if (null != officialInfoJson) {
			values.put(BookmarkColumn.OFFICIAL_INFO_JSON.columnName, officialInfoJson);
		}
		if (null != officialInfoSourceUrl) {
			values.put(BookmarkColumn.OFFICIAL_INFO_SOURCE_URL.columnName, officialInfoSourceUrl);
		}
		if (null != officialInfoType) {
			values.put(BookmarkColumn.OFFICIAL_INFO_TYPE.columnName, officialInfoType);
		}
		if (null != latitude) {
			values.put(BookmarkColumn.LATITUDE.columnName, latitude);
		}
		if (null != longitude) {
			values.put(BookmarkColumn.LONGITUDE.columnName, longitude);
		}
		if (null != spotName) {
			values.put(BookmarkColumn.SPOT_NAME.columnName, spotName);
		}
		if (null != address) {
			values.put(BookmarkColumn.ADDRESS.columnName, address);
		}
		if (null != locationZoom) {
			values.put(BookmarkColumn.LOCATION_ZOOM.columnName, locationZoom);
		}
		if (null != note) {
			values.put(BookmarkColumn.NOTE.columnName, note);
		}
		if (null != welsalioTitle) {
			values.put(BookmarkColumn.WELSALIO_TITLE.columnName, welsalioTitle);
		}
		if (null != hasDetail) {
			// Writes the same 1 / -1 encoding that the Cursor constructor decodes. This keeps a
			// true or false value unchanged through a store-and-read cycle.
			values.put(BookmarkColumn.HAS_DETAIL.columnName, hasDetail ? 1 : -1);
		}
		return values;
	}

	/**
	 * Some labels differ from the field names. redirectLinkUrl prints as sourceUrl, and
	 * thumbnailUrl prints as thumbnailImageUrl. twitterPosted is not printed.
	 */
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("BookmarkEntry [id=").append(id);
		sb.append(", serverId=").append(serverId);
		sb.append(", title=").append(title);
		sb.append(", faviconUrl=").append(faviconUrl);
		sb.append(", linkUrl=").append(linkUrl);
		sb.append(", sourceUrl=").append(redirectLinkUrl);
		sb.append(", originalImageUrl=").append(originalImageUrl);
		sb.append(", thumbnailImageUrl=").append(thumbnailUrl);
		sb.append(", description=").append(description);
		sb.append(", createdDate=").append(createdDate);
		sb.append(", userNick=").append(userNick);
		sb.append(", source=").append(source);
		sb.append(", userProfileUrl=").append(userProfileUrl);
		sb.append(", snippet=").append(snippet);
		sb.append(", updatedDate=").append(updatedDate);
		sb.append(", typeCode=").append(typeCode);
		sb.append(", endPageUrl=").append(endPageUrl);

		sb.append(", twitterAccount=").append(twitterAccount);
		sb.append(", twitterFullName=").append(twitterFullName);
		sb.append(", twitterUserProfileUrl=").append(twitterUserProfileUrl);
		sb.append(", twitterContentType=").append(twitterContentType);
		sb.append(", mediaOriginalUrl=").append(mediaOriginalUrl);
		sb.append(", videoDuration=").append(videoDuration);
		sb.append(", lastSyncDate=").append(lastSyncDate);

		sb.append(", officialInfoJson=").append(officialInfoJson);
		sb.append(", officialInfoSourceUrl=").append(officialInfoSourceUrl);
		sb.append(", officialInfoType=").append(officialInfoType);
		sb.append(", latitude=").append(latitude);
		sb.append(", longitude=").append(longitude);
		sb.append(", spotName=").append(spotName);
		sb.append(", address=").append(address);
		sb.append(", locationZoom=").append(locationZoom);
		sb.append(", note=").append(note);
		sb.append(", welsalioTitle=").append(welsalioTitle);

		sb.append(", hasDetail=").append(hasDetail);
		sb.append("]");
		return sb.toString();
	}
}
