/*
 * Posts new bookmarks to the register endpoint. The RegisterBookmarksKey supplies the sync
 * records, a folder name and a tagNames array, which this code reads as social provider ids. Each
 * record becomes one JSON object that carries only its set fields. The body always has "bookmarks"
 * and adds "from" and "socialPost" only when they resolve.
 */
package app.bookmark.request;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.Request;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;
import app.bookmark.register.model.AppType;
import app.bookmark.register.model.PostType;
import app.bookmark.util.BookmarkUtils;
import app.social.oauth.ProviderId;
import app.sync.model.SyncRecord;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.RegisterBookmarksKey;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterBookmarksRequest implements RequestBuilder {

    @Override
    public BookmarkTagApi.Response buildRequest(final Context context, final BookmarkTagApi bookmarkTagApi, final Request request) {
        try {
            final RegisterBookmarksKey key = (RegisterBookmarksKey) request.getParcelable("BOOKMARK_RegisterBookmarksKey");
            final String[] idArray = key.tagNames;

            ProviderId[] providers = null;
            // A null or empty tagNames leaves providers null, so no "socialPost" is sent.
            if (idArray != null && idArray.length > 0) {
                providers = new ProviderId[idArray.length];
                for (int i = 0; i < key.tagNames.length; i++) {
                    providers[i] = ProviderId.fromProviderId(key.tagNames[i]);
                }
            }

            final List<SyncRecord> records = key.bookmarks;
            // A folder name that AppType cannot map yields null, and "from" is then left out.
            final AppType folder = AppType.fromValue(key.folderName);

            final JSONObject body = new JSONObject();
            final JSONArray bookmarkArray = new JSONArray();
            // The records list must be non-null; an empty list sends an empty "bookmarks" array.
            for (final SyncRecord record : records) {
                final JSONObject bookmark = new JSONObject();
                final PostType type = record.type;
                // Null or empty fields are skipped rather than sent blank; for example, a record
                // with only url "u" and tagIds {3, 7} becomes {"url":"u","tagIds":[3,7]}.
                if (type != null) {
                    bookmark.put("bookmarkType", type.value);
                }
                if (BookmarkUtils.isNotEmpty(record.url)) {
                    bookmark.put("url", record.url);
                }
                if (BookmarkUtils.isNotEmpty(record.title)) {
                    bookmark.put("title", record.title);
                }
                if (BookmarkUtils.isNotEmpty(record.description)) {
                    bookmark.put("description", record.description);
                }
                if (BookmarkUtils.isNotEmpty(record.source)) {
                    bookmark.put("source", record.source);
                }
                if (BookmarkUtils.isNotEmpty(record.sourceUrl)) {
                    bookmark.put("sourceUrl", record.sourceUrl);
                }
                if (BookmarkUtils.isNotEmpty(record.text)) {
                    bookmark.put("text", record.text);
                }
                final long[] tagIds = record.tagIds;
                // An empty tag id array is treated like null, so no "tagIds" key is written.
                if (tagIds != null && tagIds.length > 0) {
                    final JSONArray tagIdArray = new JSONArray();
                    for (final long tagId : record.tagIds) {
                        tagIdArray.put(tagId);
                    }
                    bookmark.put("tagIds", tagIdArray);
                }
                bookmarkArray.put(bookmark);
            }
            body.put("bookmarks", bookmarkArray);
            if (folder != null) {
                body.put("from", folder.value);
            }
            if (providers != null && providers.length > 0) {
                final JSONArray socialPostArray = new JSONArray();
                for (final ProviderId provider : providers) {
                    // Each provider contributes its provider name in the same order as tagNames.
                    socialPostArray.put(provider.providerName);
                }
                body.put("socialPost", socialPostArray);
            }
            body.toString();
            return bookmarkTagApi.post(context, App.getApiEndpoint() + context.getString(R.string.api_register_bookmarks), body);
        } catch (Throwable throwable) {
            // Checked JSON errors and any runtime failure in building the body propagate
            // unchanged.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
