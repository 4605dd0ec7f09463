package app.welsalio.crawl;

import java.io.Serializable;
import java.util.List;

/**
 * What the crawl API found at one URL: the page as a link, the photos on it, a video, a tweet, the
 * type the page was recognised as, and whether it is one of the service's own pages (those are
 * bookmarked from the in-app browser, not from the register form). A part the answer lacks stays
 * null. bookmarkId is set on a part the user has already bookmarked.
 */
public class CrawledData implements Serializable {

    /**
     * The fixed id keeps instances that were written earlier readable while the fields stay
     * compatible.
     */
    public static final long serialVersionUID = 1L;

    public String url;
    public CrawledType crawledType;
    public boolean welsalioBookmarkSupported;
    public LinkData link;
    public List<PhotoData> photos;
    public VideoData video;
    public TweetData tweet;

    /**
     * These are inner classes, not static ones. Each part is made through its CrawledData
     * (data.new LinkData()), holds that CrawledData, and serialises it along with itself.
     */
    public class LinkData implements Serializable {
        public static final long serialVersionUID = 1L;

        public String url;
        public String title;
        public String description;
        public String faviconUrl;
        /**
         * Null when this link has not been bookmarked. The same rule holds for every bookmarkId
         * here.
         */
        public Long bookmarkId;
    }

    public class PhotoData implements Serializable {
        public static final long serialVersionUID = 1L;

        public String url;
        public String title;
        public String thumbUrl;
        public Long bookmarkId;
    }

    public class VideoData implements Serializable {
        public static final long serialVersionUID = 1L;

        public String url;
        public String title;
        public String description;
        public String thumbUrl;
        public Long bookmarkId;
    }

    public class TweetData implements Serializable {
        public static final long serialVersionUID = 1L;

        public String url;
        public String userName;
        public String userScreenName;
        public String userProfileImageUrl;
        public String content;
        /** The photo attached to the tweet. */
        public PhotoData content2;
        /** Posting time, "yyyy-MM-dd HH:mm:ss". */
        public String posted;
        /** False when the tweet could not be read because Twitter is not connected. */
        public boolean valid;
        /**
         * Null when the tweet has not been bookmarked, whether or not valid is true.
         */
        public Long bookmarkId;
    }
}
