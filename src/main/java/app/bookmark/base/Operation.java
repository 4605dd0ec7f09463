package app.bookmark.base;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import app.api.bookmarktag.BookmarkTagApi;

import vendor.datarequest.core.exception.ApiException;

/**
 * The base interface for any operation
 */
public interface Operation {
    /**
     * Execute the operation
     *
     * @param context The context
     * @param request The request
     * @param response The server response
     * @return A Bundle containing the result data of the operation
     */
    Bundle execute(Context context, Request request, BookmarkTagApi.Response response) throws ApiException;
}
