/*
 * Carries one feed entry as a flat set of public fields with getters: item kind, ids, titles and
 * text, thumbnails, posting user, tweet media, curator and topic details, labels and white-list
 * data. Nothing here validates or fills the fields, and each getter returns the stored value as
 * is, except getTweetPostedAsDate, which converts the tweet time. The only mutator is
 * setBookmarkId, paired with hasBookmarkId, which treats a zero id as no bookmark.
 */
package jp.quatenex.welsalio.android.viewer.data.feed;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.whitelist.WhiteListData;

public class Feed {
    /**
     * Item kinds with numeric codes: 1 to 6 for the common kinds, 101 and 102 for the mission
     * kinds, so the two groups occupy separate number ranges.
     */
    public enum FeedItemType {
        // Common
        LINK(1),
        PHOTO(2),
        VIDEO(3),
        TWEET(4),
        QUOTE(5),
        TEXT(6),

        // Mission
        MISSION_ON_TOPIC(101),
        MISSION_ON_CURATOR(102),
        ;

        public int code;

        private FeedItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * One label attached to a feed entry; type says whether it is an IMAGE or a TEXT label, and
     * the fields cover an image url with width and height, a link url and a text.
     */
    public static class Label {
        public enum Type {
            IMAGE,
            TEXT,
        }

        public Type type;
        public String imageUrl;
        public int width;
        public int height;
        public String linkUrl;
        public String text;

        public int getHeight() {
            return height;
        }
        public String getImageUrl() {
            return imageUrl;
        }
        public String getLinkUrl() {
            return linkUrl;
        }
        public String getText() {
            return text;
        }
        public Type getType() {
            return type;
        }
        public int getWidth() {
            return width;
        }

        @Override
        public String toString() {
            // Prints only type, imageUrl and text; width, height and linkUrl are left out.
            StringBuilder sb = new StringBuilder();

            sb.append(Feed.Label.class.getSimpleName())
                    .append(":type=" + getType())
                    .append(",imageUrl=" + getImageUrl())
                    .append(",text=" + getText())
                    ;

            return sb.toString();
        }
    }

    /**
     * commonId and bookmarkId are plain longs, so an unset value reads as 0, which hasBookmarkId
     * relies on.
     */
    public long commonId;
    public long bookmarkId;
    public long timestamp;
    public FeedItemType feedItemType;
    public String endpointUrl;
    public String title;
    public String description;
    public String welsalioTitle;
    public String favicon;
    public String feedThumbnail;
    public String thumbnail;
    /**
     * Null when never assigned; getLabel returns this same list object, so changes made through it
     * show up in this entry.
     */
    public List<Label> label;
    public String userId;
    public String userName;
    public String userPageUrl;
    public String userThumbnail;
    public String tweetMediaType;
    public String tweetMediaUrl;
    public long tweetPosted;
    public boolean isPlayable;
    public String curatorName;
    public String reference;

    public String url;
    public String referenceUrl;
    public String topicName;
    public String bookmarkUrl;
    public WhiteListData whiteListData;

    public long getCommonId() {
        return commonId;
    }
    public long getBookmarkId() {
        return bookmarkId;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public FeedItemType getFeedItemType() {
        return feedItemType;
    }
    public String getEndpointUrl() {
        return endpointUrl;
    }
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public String getWelsalioTitle() {
        return welsalioTitle;
    }
    public String getFavicon() {
        return favicon;
    }
    public String getFeedThumbnail() {
        return feedThumbnail;
    }
    public String getThumbnail() {
        return thumbnail;
    }
    public List<Label> getLabel() {
        return label;
    }
    public String getUserId() {
        return userId;
    }
    public String getUserName() {
        return userName;
    }
    public String getUserPageUrl() {
        return userPageUrl;
    }
    public String getUserThumbnail() {
        return userThumbnail;
    }
    public String getTweetMediaType() {
        return tweetMediaType;
    }
    public String getTweetMediaUrl() {
        return tweetMediaUrl;
    }
    public long getTweetPosted() {
        return tweetPosted;
    }

    /**
     * Treats tweetPosted as milliseconds since the epoch and builds a new Date on each call
     * through a Calendar; for example 1000 gives one second after the epoch, and an unset 0 gives
     * the epoch itself rather than null.
     */
    public Date getTweetPostedAsDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(tweetPosted);
        return calendar.getTime();
    }
    public boolean getIsPlayable() {
        return isPlayable;
    }
    public String getUrl() {
        return url;
    }
    public String getReferenceUrl() {
        return referenceUrl;
    }
    public String getReference() {
        return reference;
    }
    public String getTopicName() {
        return topicName;
    }
    public String getCuratorName() {
        return curatorName;
    }
    public String getBookmarkUrl() {
        return bookmarkUrl;
    }
    public WhiteListData getWhiteListData() {
        return whiteListData;
    }

    /**
     * Zero counts as no bookmark, so setting the id back to 0 makes this return false again.
     */
    public boolean hasBookmarkId() {
        return bookmarkId != 0L;
    }
    public void setBookmarkId(long bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    @Override
    public String toString() {
        // Only the item kind, commonId, endpoint url and both titles are printed; the remaining
        // fields are left out.
        StringBuilder sb = new StringBuilder();

        sb.append(Feed.class.getSimpleName())
                .append(":feedItemType=" + getFeedItemType())
                .append(",commonId=" + getCommonId())
                .append(",endpointUrl=" + getEndpointUrl())
                .append(",title=" + getTitle())
                .append(",welsalioTitle=" + getWelsalioTitle())
                ;

        return sb.toString();
    }
}
