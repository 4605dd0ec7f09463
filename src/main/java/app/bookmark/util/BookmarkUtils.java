/*
 * Static helpers for a bookmark feature. They compare dotted version strings, convert between
 * comma-separated text and Long arrays, test, join and truncate strings, and size and mask views
 * and bitmaps. They also build share titles, turn tag JSON into ContentValues, and parse a
 * bookmark list from JSON. compareVersions relies on truncateVersion, and buildShareTitle relies
 * on truncateText and isBlank. parseBookmarks fills a BookmarkEntry from each JSON entry, collects
 * its tag pairs, and wraps both in a BookmarkItem. The only shared state is the static appContext
 * field, which none of these methods reads, so every method depends only on its arguments.
 */
package app.bookmark.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkDataKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;
import bookmark.db.contract.BookmarkContract;
import app.bookmark.tag.request.TagJsonKey;
import e.c.b.a.b.c.b.d.type.ListItemType;
import welsalio.util.date.DateParser;
import app.bookmark.db.entry.BookmarkEntry;
import app.bookmark.db.entry.BookmarkTagPairEntry;

public class BookmarkUtils {

    /**
     * Static Context reference open to any caller; the lint annotation silences the warning that a
     * Context held in a static field would otherwise raise.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * Returns -1, 0 or 1 by comparing the two versions numerically, component by component, after
     * each is cut to maxDepth components. Example: "2.10.3" and "2.9" with maxDepth 2 become
     * "2.10" and "2.9"; 2 equals 2, then 10 > 9 gives 1. A string compare would have ranked "2.9"
     * higher.
     */
    public static int compareVersions(String versionNo1, String versionNo2, int maxDepth) {
        String verTruncated1 = truncateVersion(versionNo1, maxDepth);
        String verTruncated2 = truncateVersion(versionNo2, maxDepth);
        Scanner s1 = new Scanner(verTruncated1);
        Scanner s2 = new Scanner(verTruncated2);
        // Scanner treats the dot as a regular expression, so it must be escaped to split on a
        // literal period.
        s1.useDelimiter("\\.");
        s2.useDelimiter("\\.");

        // Stops as soon as either string runs out of integer components; the checks below then
        // decide the result for versions of different lengths.
        while (s1.hasNextInt() && s2.hasNextInt()) {
            int v1 = s1.nextInt();
            int v2 = s2.nextInt();
            if (v1 < v2) {
                return -1;
            }
            if (v1 > v2) {
                return 1;
            }
        }
        // When one side has an extra component, a nonzero value there makes that side larger,
        // while an extra zero is ignored, so "1.0" and "1" compare equal.
        if (s1.hasNextInt() && s1.nextInt() != 0) {
            return 1;
        }
        if (s2.hasNextInt() && s2.nextInt() != 0) {
            return -1;
        }

        return 0;
    }

    /**
     * Keeps the leading run of digits and dots, stopping at the first other character, then keeps
     * at most maxLength dot-separated components. Example: "2.10.3-beta" with maxLength 2 yields
     * "2.10.3" after the scan and "2.10" after the cut.
     */
    public static String truncateVersion(String versionNo, int maxLength) {
        String strVersionNo = "";

        String verTruncated = "";
        for (int i = 0; i < versionNo.length(); i++) {
            String digit = versionNo.substring(i, i + 1);
            // A dot counts as part of the version; any other single character counts only if
            // Double.parseDouble accepts it.
            boolean valid = ".".equals(digit);

            try {
                if (!valid) {
                    Double.parseDouble(digit);
                    valid = true;
                }
            } catch (NumberFormatException e) {
                // not a digit: the version number ends here
            }

            if (valid) {
                verTruncated = StringUtils.concat(verTruncated, digit);
            } else {
                break;
            }
        }

        // Splitting on an escaped dot; a leading non-digit character leaves verTruncated empty,
        // and the method then returns an empty string.
        String[] verSplitted = verTruncated.split("\\.");

        for (int i = 0; i < verSplitted.length; i++) {
            // Components at index maxLength and beyond are dropped; dots are inserted only between
            // kept components.
            if (i < maxLength) {
                if (i != 0) {
                    strVersionNo = StringUtils.concat(strVersionNo, ".");
                }

                strVersionNo = StringUtils.builderOf(strVersionNo).append(verSplitted[i]).toString();
            }
        }
        return strVersionNo;
    }

    /**
     * Parses text such as "1,2,3" into {1, 2, 3}; null input gives null. Any piece that is not a
     * valid long, including one with spaces around it, makes Long.parseLong throw
     * NumberFormatException.
     */
    public static Long[] parseLongArray(String value) {
        if (value == null) {
            return null;
        }

        String[] valArr = value.split(",");

        List<Long> valList = new ArrayList<>();
        for (String v : valArr) {
            valList.add(Long.parseLong(v));
        }
        return valList.toArray(new Long[valList.size()]);
    }

    /**
     * Inverse of parseLongArray: {1, 2} becomes "1,2". Null or empty arrays give null rather than
     * an empty string, so a round trip of an empty array returns null.
     */
    public static String longArrayToString(Long[] value) {
        if ((value == null) || (value.length == 0)) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        for (Long v : value) {
            sb.append(v);
            sb.append(",");
        }
        // Drops the trailing comma that the loop appends after the last element; the early return
        // above guarantees at least one element, so the length never goes negative.
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    public static String normalizeImageUrl(String url) {
        if (url == null) {
            return null;
        }
        // Rewrites two fixed query fragments in place; a URL containing neither comes back
        // unchanged.
        return url.replace("&op=r", "&op=sc").replace("?size=120x120", "?size=ct120x120");
    }

    public static boolean isEmptySequence(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Converts density-independent pixels to pixels with the display density and rounds half up by
     * adding 0.5 before truncating. Example: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    public static int dpToPx(Context context, double dp) {
        double scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Builds a debug string from the request's a value and hash code, adding the BookmarkDataKey
     * from the request parameters for the three listed values; other values get only the type and
     * hash.
     */
    public static String describeRequest(Request request) {
        if (request == null) {
            return "null request.";
        }

        // bookmark request types carry a BookmarkDataKey in their parameters
        switch(request.a) {
        case 4098:
        case 4105:
        case 4113:
            BookmarkDataKey datakey = request.e_3.getParcelable("BOOKMARK_BookamrkDataKey");

            String keyString = (datakey == null) ? "null" : datakey.toString();

            // Prints "null" for the key when the parameters hold no BookmarkDataKey under that
            // name, so the call does not fail on a missing key.
            return StringUtils.concat(StringUtils.builderOf("[Request type: ").append(request.a).append(", hash: ").append(request.hashCode()).append(", "), keyString, "]");
        default:
            return StringUtils.builderOf("[Request type: ").append(request.a).append(", hash: ").append(request.hashCode()).append("]").toString();
        }
    }

    @SuppressLint("NewApi")
    public static Point getDisplaySize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        return point;
    }

    /**
     * Installs the view as the action bar's custom view, stretched to fill it in both directions
     * with -1, the MATCH_PARENT value.
     */
    public static void setupCustomActionBar(ActionBar actionBar, View view) {
        actionBar.setCustomView(view, new ActionBar.LayoutParams(-1, -1));

        // setElevation exists only from API 21, so older platforms keep their default shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        // The cast requires the custom view's parent to be a Toolbar or null; any other parent
        // type throws ClassCastException. Zeroing the insets lets the view reach both toolbar
        // edges.
        Toolbar toolbar = (Toolbar) view.getParent();

        if (toolbar != null) {
            toolbar.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Showing the keyboard needs the view itself, which should be able to take focus, while hiding
     * needs only its window token; both calls go through the InputMethodManager of the view's
     * context.
     */
    public static void setSoftInputVisible(View targetView, boolean isVisible) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) targetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isVisible) {
            inputMethodManager.showSoftInput(targetView, 0);
        } else {
            inputMethodManager.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
        }
    }

    /**
     * Returns a new bitmap the size of srcBitmap that shows the source only where the mask
     * drawable is opaque. The mask resource is scaled to the source size first.
     */
    public static Bitmap maskBitmap(Context context, Bitmap srcBitmap, int drawableMask) {
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();

        Drawable srcMask = context.getResources().getDrawable(drawableMask);
        Bitmap bmpMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmpMask);
        srcMask.setBounds(0, 0, w, h);
        // The mask is rasterised to an ARGB_8888 bitmap so that its alpha channel can drive the
        // SRC_IN composite below.
        srcMask.draw(canvas);

        int destW = srcBitmap.getWidth();
        int destH = srcBitmap.getHeight();

        Bitmap dest;
        Canvas destCanvas;
        Paint paint;
        Rect rect;

        dest = Bitmap.createBitmap(destW, destH, Bitmap.Config.ARGB_8888);

        destCanvas = new Canvas(dest);
        rect = new Rect(0, 0, destW, destH);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // draw mask
        destCanvas.drawBitmap(bmpMask, null, rect, paint);

        // draw src
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        destCanvas.drawBitmap(srcBitmap, null, rect, paint);

        paint.setXfermode(null);

        return dest;
    }

    /**
     * True while the current time is before starttime plus the given minutes, both in epoch
     * milliseconds. Example: starttime 1,000,000 and 5 minutes give a limit of 1,300,000.
     */
    public static boolean isWithinMinutes(long starttime, long minutes) {
        long t = starttime + (minutes * 1000 * 60);
        return System.currentTimeMillis() < t;
    }

    /**
     * Joins the string forms of the elements in iteration order. A null collection gives null, an
     * empty one gives "", and a null separator means no separator. A null element adds nothing but
     * keeps its separators, so [a, null, b] with "," gives "a,,b".
     */
    public static String joinObjects(Collection<?> coll, String separator) {
        if (coll == null) {
            return null;
        }
        if (coll.isEmpty()) {
            return "";
        }

        if (separator == null) {
            separator = "";
        }

        // Initial capacity guesses 16 characters per element; a longer result simply grows the
        // builder.
        StringBuilder sb = new StringBuilder(coll.size() * 16);

        boolean first = true;
        for (Object obj : coll) {
            if (first) {
                first = false;
            } else {
                sb.append(separator);
            }
            if (obj != null) {
                sb.append(obj);
            }
        }

        return sb.toString();
    }

    /**
     * Maps a tag JSON object onto tag table columns. Each of the four keys is read with a throwing
     * getter, so a missing or mistyped key raises JSONException and no values are returned. The
     * registration date is the current time in milliseconds, not a value from the JSON.
     */
    public static ContentValues tagToContentValues(Context ctx, JSONObject json) throws JSONException {
        ContentValues values = new ContentValues();
        values.put(BookmarkContract.TagTable.TagColumn.ORDER_FREQUENCY.columnName, json.getInt(TagJsonKey.BOOKMARK_COUNT.jsonKey));
        values.put(BookmarkContract.TagTable.TagColumn.ORDER_SETTING.columnName, json.getDouble(TagJsonKey.SORT_ORDER.jsonKey));
        values.put(BookmarkContract.TagTable.TagColumn.TAG_TEXT.columnName, json.getString(TagJsonKey.TAG_NAME.jsonKey));

        values.put(BookmarkContract.TagTable.TagColumn.SERVER_ID.columnName, json.getLong(TagJsonKey.TAG_ID.jsonKey));

        Date date = new Date();

        values.put(BookmarkContract.TagTable.TagColumn.REGISTERED_DATE.columnName, date.getTime());
        return values;
    }

    /**
     * Chooses the title format by the ordinal of listItemType, not by its id, so reordering the
     * enum constants changes which branch runs. Ordinal 0 and any value above 9 fall to the
     * default format.
     */
    public static String buildShareTitle(String writer, String title, ListItemType listItemType, String message, boolean isWelsalio) {
        String shareTitle = "";
        switch (listItemType.ordinal()) {
            case 1:
                shareTitle = String.format("[%s] - Naverまとめ %s", writer, message);
                break;
            case 2:
                shareTitle = String.format("[%s] - Naverまとめ %s", writer, message);
                break;
            case 3:
                shareTitle = String.format("%sさんのまとめ - Naverまとめ %s", writer, message);
                break;
            case 4:
                // A blank writer is replaced by a fixed placeholder before truncation, so the
                // title never starts with an empty field.
                writer = isBlank(writer) ? "タイトルなし" : writer;
                // Unlike the later branches, this one also needs a non-empty title before it uses
                // the two-part format; without one it falls back to the writer-only format.
                if (isWelsalio && isNotEmpty(title)) {
                    // In welsalio mode each part is capped at 52 characters plus an ellipsis.
                    shareTitle = String.format("%s : %s - Naverまとめ %s", truncateText(writer, 52), truncateText(title, 52), message);
                } else {
                    // Non-welsalio titles cap the writer at a length that depends on the branch:
                    // 100 here, 84 for ordinal 5 and 139 for ordinal 9.
                    shareTitle = String.format("%s:%s", truncateText(writer, 100), message);
                }
                break;
            case 5:
                writer = isBlank(writer) ? "画像" : writer;
                if (isWelsalio) {
                    shareTitle = String.format("%s : %s - Naverまとめ %s", truncateText(writer, 52), truncateText(title, 52), message);
                } else {
                    shareTitle = String.format("%s:%s", truncateText(writer, 84), message);
                }
                break;
            case 6:
                writer = isBlank(writer) ? "動画" : writer;
                if (isWelsalio) {
                    shareTitle = String.format("%s : %s - Naverまとめ %s", truncateText(writer, 52), truncateText(title, 52), message);
                } else {
                    shareTitle = String.format("%s:%s", truncateText(writer, 100), message);
                }
                break;
            case 7:
                if (isWelsalio) {
                    shareTitle = String.format("%s : %s - Naverまとめ %s", truncateText(writer, 52), truncateText(title, 52), message);
                } else {
                    // Adds a space and the message only when the message has non-whitespace
                    // content; otherwise the writer alone is the title.
                    shareTitle = isNotBlank(message) ? StringUtils.concat(writer, " ", message) : writer;
                }
                break;
            case 8:
                if (isWelsalio) {
                    shareTitle = String.format("%s : %s - Naverまとめ %s", truncateText(writer, 52), truncateText(title, 52), message);
                } else {
                    shareTitle = StringUtils.concat(writer, message);
                }
                break;
            case 9:
                if (isWelsalio) {
                    shareTitle = String.format("%s : %s - Naverまとめ %s", truncateText(writer, 52), truncateText(title, 52), message);
                } else {
                    // Uses only the writer, cut to 139 characters plus an ellipsis, and leaves out
                    // the message.
                    shareTitle = truncateText(writer, 139);
                }
                break;
            default:
                shareTitle = String.format("[%s] - Naverまとめ %s", writer, message);
                break;
        }

        return shareTitle;
    }

    /**
     * Blank input, including null, gives an empty string. Longer text is cut to maxLength
     * characters and gets a single-character ellipsis, so a 55-character title with maxLength 52
     * becomes 53 characters.
     */
    public static String truncateText(String title, int maxLength) {
        if (BookmarkUtils.isBlank(title)) {
            return "";
        }
        if (title.length() <= maxLength) {
            return title;
        }
        return title.substring(0, maxLength) + "…";
    }

    /**
     * Only tab, line feed, carriage return and space count as blank; any other character,
     * including other Unicode spaces, makes the string non-blank.
     */
    public static boolean isBlank(String str) {
        if (isNullOrEmpty(str)) {
            return true;
        }
        int strLen = str.length();
        for (int i = 0; i < strLen; ++i) {
            char ch = str.charAt(i);
            if ('\t' == ch || '\n' == ch || '\r' == ch || ' ' == ch) {
                // no-op
            } else {
                return false;
            }
        }
        return true;
    }

    public static boolean isNullOrEmpty(String value) {
        return (value == null || value.length() == 0);
    }

    public static boolean isNotBlank(String value) {
        return (!isBlank(value));
    }

    public static boolean isNotEmpty(String value) {
        return (!isNullOrEmpty(value));
    }

    /**
     * Turns the "bookmarks" array into BookmarkItems in array order. Null data or a missing array
     * gives an empty list, while a malformed value raises JSONException or ClassCastException and
     * discards everything parsed so far.
     */
    public static List<BookmarkItem> parseBookmarks(JSONObject data) throws JSONException {
        List<BookmarkItem> items = new ArrayList<>();

        if (data == null) {
            return items;
        }

        if (!data.has("bookmarks")) {
            return items;
        }

        // Direct casts are used here and below, so a "bookmarks" value or array element that is
        // not the expected JSON type throws ClassCastException instead of being skipped.
        JSONArray bookmarks = (JSONArray) data.get("bookmarks");

        for (int i = 0; i < bookmarks.length(); i++) {
            JSONObject jsonObj = (JSONObject) bookmarks.get(i);
            BookmarkEntry bookmark = new BookmarkEntry();

            if (jsonObj.has("bookmarkId")) {
                bookmark.serverId = jsonObj.getLong("bookmarkId");
            }
            if (jsonObj.has("bookmarkType")) {
                String strBookmarkType = jsonObj.getString("bookmarkType");

                // An empty "bookmarkType" maps to ALL. Any other string goes to
                // ListItemType.valueOf, and a name with no matching constant skips only this
                // entry.
                try {
                    // The typeCode set here is read again when "url" is parsed, to decide whether
                    // the URL is also the original image.
                    bookmark.typeCode =
                            ((strBookmarkType == null) || isNullOrEmpty(strBookmarkType))
                                    ? ListItemType.ALL.id : ListItemType.valueOf(strBookmarkType).id;
                } catch (IllegalArgumentException e) {
                    continue;
                }
            }
            if (jsonObj.has("created")) {
                String strDate = jsonObj.getString("created");
                bookmark.createdDate = DateParser.parseDate(strDate);
            }
            if (jsonObj.has("updated")) {
                String strDate = jsonObj.getString("updated");
                bookmark.updatedDate = DateParser.parseDate(strDate);
            }

            // optString with a null fallback keeps the note null, not empty, when "memo" is
            // absent.
            bookmark.note = jsonObj.optString("memo", null);

            if (jsonObj.has("detail")) {
                bookmark.hasDetail = true;

                JSONObject detail = jsonObj.getJSONObject("detail");
                if (detail.has("source")) {
                    bookmark.source = detail.getString("source");
                }

                if (detail.has("sourceUrl")) {
                    bookmark.redirectLinkUrl = detail.getString("sourceUrl");
                }
                // Title precedence is "title", then "name", then "welsalioTitle"; only the first
                // key present is used.
                if (detail.has("title")) {
                    bookmark.title = detail.getString("title");
                } else if (detail.has("name")) {
                    bookmark.title = detail.getString("name");
                } else if (detail.has("welsalioTitle")) {
                    bookmark.title = detail.getString("welsalioTitle");
                }

                if (detail.has("url")) {
                    bookmark.linkUrl = detail.getString("url");

                    // For photo entries the link URL doubles as the original image URL. Any of
                    // originalUrl, attachImageUrl or the media list below overwrites it.
                    if (bookmark.typeCode.intValue() == ListItemType.PHOTO.id) {
                        bookmark.originalImageUrl = detail.getString("url");
                    }
                }
                if (detail.has("endpoint")) {
                    bookmark.endPageUrl = detail.getString("endpoint");
                }

                if (detail.has("originalUrl")) {
                    bookmark.originalImageUrl = detail.getString("originalUrl");
                } else if (detail.has("attachImageUrl")) {
                    bookmark.originalImageUrl = detail.getString("attachImageUrl");
                } else if (detail.has("mediaItemList")) {
                    // take the first image or video of the media list
                    JSONArray mediaItemList = detail.getJSONArray("mediaItemList");
                    int mediaListSize = mediaItemList.length();
                    // Takes the first media item whose contentType is "I" or "V" and stops; items
                    // without contentType or with other types are passed over.
                    for (int j = 0; j < mediaListSize; j++) {
                        if (mediaItemList.length() <= 0) {
                            continue;
                        }
                        JSONObject mediaItem = mediaItemList.getJSONObject(j);
                        if (!mediaItem.has("contentType")) {
                            continue;
                        }
                        String contentType = mediaItem.getString("contentType");
                        if (!contentType.equals("I") && !contentType.equals("V")) {
                            continue;
                        }
                        bookmark.twitterContentType = contentType;
                        bookmark.originalImageUrl = mediaItem.optString("originalImageUrl", null);
                        bookmark.thumbnailUrl = mediaItem.optString("thumbnailUrl", null);
                        // Uses the null fallback so that absent keys clear the fields rather than
                        // setting empty strings.
                        bookmark.mediaOriginalUrl = mediaItem.optString("originalUrl", null);
                        break;
                    }
                }

                // Any of these keys replaces the thumbnail taken from the media list; the order
                // shown is the precedence.
                if (detail.has("thumbnailUrl")) {
                    bookmark.thumbnailUrl = detail.getString("thumbnailUrl");
                } else if (detail.has("imageUrl")) {
                    bookmark.thumbnailUrl = detail.getString("imageUrl");
                } else if (detail.has("profileImageUrl")) {
                    bookmark.thumbnailUrl = detail.getString("profileImageUrl");
                } else if (detail.has("attachImageThumbnailUrl")) {
                    bookmark.thumbnailUrl = detail.getString("attachImageThumbnailUrl");
                }

                if (detail.has("faviconUrl")) {
                    bookmark.faviconUrl = detail.getString("faviconUrl");
                }

                // "description" wins over "text" when both are present.
                if (detail.has("description")) {
                    bookmark.description = detail.getString("description");
                } else if (detail.has("text")) {
                    bookmark.description = detail.getString("text");
                }

                if (detail.has("userNick")) {
                    bookmark.userNick = detail.getString("userNick");
                }
                if (detail.has("snippet")) {
                    bookmark.snippet = detail.getString("snippet");
                }
                if (detail.has("twitterUserProfileUrl")) {
                    bookmark.twitterUserProfileUrl = detail.getString("twitterUserProfileUrl");
                }
                if (detail.has("twitterFullname")) {
                    bookmark.twitterFullName = detail.getString("twitterFullname");
                }
                if (detail.has("twitterAccount")) {
                    bookmark.twitterAccount = detail.getString("twitterAccount");
                }
                if (detail.has("twitterPosted")) {
                    bookmark.twitterPosted = DateParser.parseDate(detail.getString("twitterPosted"));
                }

                if (detail.has("officialInfo")) {
                    JSONObject officialInfo = detail.getJSONObject("officialInfo");
                    // The whole officialInfo object is kept as a JSON string, next to the two
                    // fields pulled from it.
                    bookmark.officialInfoJson = officialInfo.toString();
                    bookmark.officialInfoSourceUrl = officialInfo.optString("sourceUrl");
                    bookmark.officialInfoType = officialInfo.optString("type");
                }

                if (detail.has("location")) {
                    JSONObject location = detail.getJSONObject("location");
                    // Latitude, longitude and zoom are set only when present, so missing keys
                    // leave the entry's defaults rather than zeros.
                    if (location.has("lat")) {
                        bookmark.latitude = location.getDouble("lat");
                    }
                    if (location.has("lng")) {
                        bookmark.longitude = location.getDouble("lng");
                    }
                    bookmark.spotName = location.optString("spotName", null);
                    bookmark.address = location.optString("address", null);
                    if (location.has("zoom")) {
                        bookmark.locationZoom = location.getInt("zoom");
                    }
                }
                bookmark.welsalioTitle = detail.optString("welsalioTitle", null);
                if (detail.has("source")) {
                    bookmark.source = detail.getString("source");
                }
            } else {
                bookmark.hasDetail = false;
            }

            long bookmarkId;
            // Entries without "bookmarkId" are dropped here, after their detail has been parsed,
            // because every tag pair must carry the bookmark's server id.
            if (bookmark.serverId != null) {
                bookmarkId = bookmark.serverId;
            } else {
                continue;
            }

            List<BookmarkTagPairEntry> bookmarkTagPairs = new ArrayList<>();

            if (jsonObj.has("bookmarkTags")) {
                JSONArray bookmarkTags = (JSONArray) jsonObj.get("bookmarkTags");
                for (int j = 0; j < bookmarkTags.length(); j++) {
                    Object tag = bookmarkTags.get(j);

                    // Tag entries that are null or not JSON objects are skipped, so a mixed array
                    // still yields pairs for its object elements.
                    if ((tag == null) || (!(tag instanceof JSONObject))) {
                        continue;
                    }

                    JSONObject tagObj = (JSONObject) tag;
                    BookmarkTagPairEntry bookmarkTagPair = new BookmarkTagPairEntry();
                    bookmarkTagPair.bookmarkId = bookmarkId;
                    if (tagObj.has("tagId")) {
                        bookmarkTagPair.setTagId(tagObj.getLong("tagId"));
                    }
                    if (tagObj.has("tagName")) {
                        bookmarkTagPair.tagText = tagObj.getString("tagName");
                    }

                    bookmarkTagPairs.add(bookmarkTagPair);
                }
            }

            BookmarkItem item = new BookmarkItem(bookmark);
            // Matched case-insensitively against UPDATE, ADD and DELETE; any other value leaves
            // the item's history type unset.
            if (jsonObj.has("historyType")) {
                String strHistoryType = jsonObj.getString("historyType");

                if (strHistoryType.equalsIgnoreCase("UPDATE")) {
                    item.setHistoryType(BookmarkItem.BookmarkHistoryType.UPDATE);
                } else if (jsonObj.getString("historyType").equalsIgnoreCase("ADD")) {
                    item.setHistoryType(BookmarkItem.BookmarkHistoryType.ADD);
                } else if (jsonObj.getString("historyType").equalsIgnoreCase("DELETE")) {
                    item.setHistoryType(BookmarkItem.BookmarkHistoryType.DELETE);
                }
            }
            // The item receives its tag list even when empty, so callers get an empty list rather
            // than none for untagged bookmarks.
            item.setTagPairs(bookmarkTagPairs);
            items.add(item);
        }

        return items;
    }
}
