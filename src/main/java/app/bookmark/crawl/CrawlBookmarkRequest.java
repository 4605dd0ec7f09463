/*
 * Reads the crawling key from the request, URL-encodes its url as UTF-8 and issues a GET to the
 * crawl endpoint under the app's API base.
 */
package app.bookmark.crawl;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.Request;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;
import app.welsalio.crawl.CrawledType;

import java.net.URLEncoder;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.crawling.CrawlingRequestKey;

/**
 * Builds the crawl API request for one URL taken from the request's crawling key, asking the
 * server to check bookmark and welsalio state.
 */
public class CrawlBookmarkRequest implements RequestBuilder {

    @Override
    public BookmarkTagApi.Response buildRequest(final Context context, final BookmarkTagApi bookmarkTagApi, final Request request) {
        try {
            final CrawlingRequestKey crawlingKey = (CrawlingRequestKey) request.getParcelable("CRAWLING_CrawlingDataKey");
            final String url = crawlingKey.url;
            final CrawledType crawlType = CrawledType.fromName(crawlingKey.token);
            // A token that yields no CrawledType leaves type empty; for example, url "a b" becomes
            // ?url=a+b&check=bookmark,welsalio&type=&pthumb=0,150.
            final String query = "?url=" + URLEncoder.encode(url, "UTF-8") + "&check=bookmark,welsalio&type="
                    + (crawlType == null ? "" : crawlType.value) + "&pthumb=0,150";
            return bookmarkTagApi.get(context, App.getApiEndpoint() + context.getString(R.string.api_crawl) + query);
        } catch (Throwable throwable) {
            // Every throwable, including the checked encoding exception, propagates unchanged even
            // though the method declares no throws clause.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }

}
