package app.welsalio.crawl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sync.result.SyncResultCode;

/**
 * Reads the answer of the crawl API (api_crawl?url=..&check=bookmark,welsalio&type=..):
 *
 * <pre>
 * { "resultCode": "1000",
 *   "result": {
 *     "url": page URL, "type": LINK | PHOTO | VIDEO | QUOTE | TWEET,
 *     "welsalio": true when the page is one of the service's own,
 *     "link":   { "url", "title", "description", "faviconUrl", "bookmarkId" },
 *     "photos": [ { "url", "title", "thumbnailUrl", "bookmarkId" } ],
 *     "video":  { "url", "title", "description", "thumbnailUrl", "bookmarkId" },
 *     "tweet":  { "url", "twitterFullname", "twitterAccount", "twitterUserProfileUrl", "text",
 *                 "attachImageUrl", "attachImageThumbnailUrl", "twitterPosted", "bookmarkId" } } }
 * </pre>
 *
 * "bookmarkId" is there when the user has already bookmarked that part (check=bookmark). A
 * resultCode of 1501 (Twitter authorisation needed) marks the tweet as not valid.
 */
public class CrawledDataParser {

    /**
     * The crawled data of a whole crawl API answer. The crawled type is null when the answer names
     * none or an unknown one.
     *
     * @throws JSONException when there is no answer or it has no result object
     */
    public static CrawledData parseCrawledData(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("crawl response null.");
        }
        // getJSONObject throws when "result" is missing or is not an object. The whole parse then
        // fails instead of returning empty data.
        JSONObject result = json.getJSONObject("result");
        // Only the tweet's valid flag reads this. A missing code leaves the tweet valid.
        String resultCode = json.optString("resultCode", null);

        CrawledData data = new CrawledData();
        data.url = optString(result, "url");
        // A missing or unknown type leaves crawledType null, so callers must allow for it.
        data.crawledType = typeOf(optString(result, "type"));
        // A missing "welsalio" counts as not one of the service's own pages.
        data.welsalioBookmarkSupported = result.optBoolean("welsalio", false);

        JSONObject link = result.optJSONObject("link");
        if (link != null) {
            CrawledData.LinkData linkData = data.new LinkData();
            linkData.url = optString(link, "url");
            linkData.title = optString(link, "title");
            linkData.description = optString(link, "description");
            linkData.faviconUrl = optString(link, "faviconUrl");
            linkData.bookmarkId = optId(link);
            data.link = linkData;
        }

        JSONArray photos = result.optJSONArray("photos");
        if (photos != null) {
            // Any "photos" array, even an empty one, gives a non-null list. Only a missing array
            // leaves photos null.
            data.photos = new ArrayList<CrawledData.PhotoData>();
            for (int i = 0; i < photos.length(); i++) {
                JSONObject photo = photos.optJSONObject(i);
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array.
                if (photo == null) {
                    continue;
                }
                CrawledData.PhotoData photoData = data.new PhotoData();
                photoData.url = optString(photo, "url");
                photoData.title = optString(photo, "title");
                photoData.thumbUrl = optString(photo, "thumbnailUrl");
                photoData.bookmarkId = optId(photo);
                data.photos.add(photoData);
            }
        }

        JSONObject video = result.optJSONObject("video");
        if (video != null) {
            CrawledData.VideoData videoData = data.new VideoData();
            videoData.url = optString(video, "url");
            videoData.title = optString(video, "title");
            videoData.description = optString(video, "description");
            videoData.thumbUrl = optString(video, "thumbnailUrl");
            videoData.bookmarkId = optId(video);
            data.video = videoData;
        }

        JSONObject tweet = result.optJSONObject("tweet");
        if (tweet != null) {
            CrawledData.TweetData tweetData = data.new TweetData();
            tweetData.url = optString(tweet, "url");
            tweetData.userName = optString(tweet, "twitterFullname");
            tweetData.userScreenName = optString(tweet, "twitterAccount");
            tweetData.userProfileImageUrl = optString(tweet, "twitterUserProfileUrl");
            tweetData.content = optString(tweet, "text");
            String attachUrl = optString(tweet, "attachImageUrl");
            String attachThumbUrl = optString(tweet, "attachImageThumbnailUrl");
            // Either URL alone is enough to make a photo. With only "attachImageUrl" = "a.jpg",
            // url and thumbUrl are both "a.jpg". With only the thumbnail, url stays null.
            if (attachUrl != null || attachThumbUrl != null) {
                CrawledData.PhotoData attached = data.new PhotoData();
                attached.url = attachUrl;
                attached.thumbUrl = attachThumbUrl != null ? attachThumbUrl : attachUrl;
                tweetData.content2 = attached;
            }
            tweetData.posted = optString(tweet, "twitterPosted");
            // Every tweet in an answer whose code is 1501 is marked not valid. Any other code, or
            // none, leaves it valid.
            tweetData.valid = !SyncResultCode.CRAWL_TWITTER_AUTH_REQUIRED.code.equals(resultCode);
            tweetData.bookmarkId = optId(tweet);
            data.tweet = tweetData;
        }
        return data;
    }

    /** Whether the user has already bookmarked the link. */
    public static boolean hasLinkBookmark(CrawledData.LinkData link) {
        return link != null && link.bookmarkId != null;
    }

    /** Whether the user has already bookmarked the video. */
    public static boolean hasVideoBookmark(CrawledData.VideoData video) {
        return video != null && video.bookmarkId != null;
    }

    /** Whether the user has already bookmarked the tweet. */
    public static boolean hasTweetBookmark(CrawledData.TweetData tweet) {
        return tweet != null && tweet.bookmarkId != null;
    }

    private static CrawledType typeOf(String value) {
        for (CrawledType type : CrawledType.values()) {
            // equalsIgnoreCase, so "photo" and "PHOTO" both give IMAGE. A null value matches no
            // type.
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    /** The string under the key; null when it is missing, JSON null or empty. */
    private static String optString(JSONObject json, String key) {
        // isNull is true for a missing key and for JSON null. JSON null therefore never reaches
        // optString, which would return it as the text "null".
        if (json.isNull(key)) {
            return null;
        }
        String value = json.optString(key, null);
        // An empty string is treated like a missing value.
        return value == null || value.length() == 0 ? null : value;
    }

    /** The bookmark id under "bookmarkId", or null when there is none. */
    private static Long optId(JSONObject json) {
        if (json.isNull("bookmarkId")) {
            return null;
        }
        // A missing, non-numeric or negative id means no bookmark, and -1 is only the fallback.
        // "12" gives 12, "abc" and -5 give null, and 0 is kept as an id.
        long id = json.optLong("bookmarkId", -1L);
        return id < 0 ? null : Long.valueOf(id);
    }
}
