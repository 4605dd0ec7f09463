package app.datarequest;

import app.bookmark.crawl.CrawlBookmarkRequest;
import app.bookmark.request.BookmarkHistoryRequest;
import app.bookmark.request.BookmarkIdsOperation;
import app.bookmark.request.BookmarkListRequest;
import app.bookmark.request.BookmarkParseOperation;
import app.bookmark.request.BookmarkSyncTask;
import app.bookmark.request.DeleteBookmarksRequest;
import app.bookmark.request.RegisterBookmarksRequest;
import app.bookmark.request.TagBookmarkLoader;
import app.bookmark.tag.request.AddBookmarkTagOperation;
import app.bookmark.tag.request.BookmarkTagInsertHandler;
import app.bookmark.tag.request.BookmarkTagParser;
import app.bookmark.tag.request.BookmarkTagUpdateOperation;
import app.bookmark.tag.request.DeleteBookmarkTagsOperation;
import app.bookmark.tag.request.DeleteTagsResponseHandler;
import app.bookmark.tag.request.EmptyHandler;
import app.bookmark.tag.request.EmptyValidator;
import app.bookmark.tag.request.FetchAllTagsOperation;
import app.bookmark.tag.request.FetchBookmarkTagsOperation;
import app.bookmark.tag.request.RemoveTagsResponseHandler;
import app.bookmark.tag.request.TagBulkInsertHandler;
import app.bookmark.tag.request.TagOrderHandler;
import app.bookmark.tag.request.TagUpdateResponseHandler;
import app.bookmark.tag.request.UpdateTagNameOperation;
import request.DatabaseResultHandler;
import request.ResultHandler;
import request.SimpleResultHandler;

import vendor.datarequest.core.service.DataService;

/**
 * Runs the bookmark and tag requests sent through DataRequestManager: each request type gets the
 * builder that calls the API and the operation that writes the result to the provider. A new
 * pair is made for every request, since the builders and operations keep per-call state.
 */
public abstract class BaseDataRequestService extends DataService {

    /**
     * Called once per request. It returns a new object every time, so no state is shared between
     * calls.
     */
    @Override
    public RequestOperation getOperationForType(int requestType) {
        // These numbers must match the request types senders put in their requests. Changing one
        // here without the sender leaves that request unhandled.
        switch (requestType) {
            // bookmark list page, stored into the bookmark tables
            case 4098:
                return new ResultHandler(new BookmarkListRequest(), new BookmarkParseOperation());
            // every tag, replacing the tag table
            case 4099:
                return new DatabaseResultHandler(new EmptyHandler(), new EmptyValidator(),
                        new FetchAllTagsOperation(), new BookmarkTagParser());
            // add a tag
            case 4100:
                return new ResultHandler(new AddBookmarkTagOperation(), new TagBulkInsertHandler());
            // set the tags of bookmarks
            case 4101:
                return new ResultHandler(new BookmarkTagUpdateOperation(), new BookmarkTagInsertHandler());
            // move a tag in the user's order
            case 4102:
                return new SimpleResultHandler(new TagOrderHandler());
            // rename a tag
            case 4103:
                return new ResultHandler(new UpdateTagNameOperation(), new TagUpdateResponseHandler());
            // delete a tag
            case 4104:
                return new ResultHandler(new DeleteBookmarkTagsOperation(), new DeleteTagsResponseHandler());
            // delete bookmarks
            case 4105:
                return new ResultHandler(new DeleteBookmarksRequest(), new BookmarkIdsOperation());
            // register bookmarks
            case 4106:
                // SimpleResultHandler takes only the builder, so these types pass their API result
                // on without a database operation.
                return new SimpleResultHandler(new RegisterBookmarksRequest());
            // crawl a page for the register form
            case 4112:
                return new SimpleResultHandler(new CrawlBookmarkRequest());
            // bookmark history since the last sync, merged into the bookmark tables
            case 4113:
                return new ResultHandler(new BookmarkHistoryRequest(), new BookmarkSyncTask());
            // bookmark counts per type
            case 4114:
                return new SimpleResultHandler(new TagBookmarkLoader());
            // delete the tags added on a screen that was cancelled
            case 4115:
                return new ResultHandler(new FetchBookmarkTagsOperation(), new RemoveTagsResponseHandler());
            default:
                // An unknown type gets null, so the caller has to handle a missing operation.
                return null;
        }
    }
}
