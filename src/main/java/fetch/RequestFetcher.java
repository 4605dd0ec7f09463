/*
 * Runs a RequestBuilder and reduces every outcome to either a usable response or one of three
 * service exception types. Transport, parse and interruption failures map to distinct types. A
 * null response or a non-empty error code also raise NoResultException.
 */
package fetch;

import android.content.Context;

import app.bookmark.util.BookmarkUtils;
import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;
import exception.RequestException;

import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;

import org.json.JSONException;

import vendor.datarequest.core.exception.ApiException;
import vendor.datarequest.core.exception.InterruptedRequestException;
import vendor.datarequest.core.exception.NoResultException;

public class RequestFetcher {

    /**
     * Catch order matters: the specific IOException, JSONException and RequestException clauses
     * must come before the general Exception clause, which wraps everything else as ApiException.
     */
    public static BookmarkTagApi.Response fetch(RequestBuilder fetcher, Context context, BookmarkTagApi client, Request request)
            throws ApiException, NoResultException, InterruptedRequestException {
        BookmarkTagApi.Response response = null;
        try {
            response = fetcher.buildRequest(context, client, request);
        } catch (IOException e) {
            // I/O failures carry -1 as their code.
            throw new NoResultException(e.getMessage(), -1);
        } catch (JSONException e) {
            throw new ApiException(e.getMessage());
        } catch (RequestException e) {
            // An anonymous subclass is thrown, and it declares its own serialVersionUID.
            throw new InterruptedRequestException(e) {
                public static final long serialVersionUID = -7491347202925338249L;
            };
        } catch (Exception e) {
            throw new ApiException(e);
        }

        if (null == response) {
            StringBuilder log = new StringBuilder("response is null. requestType:");
            log.append(BookmarkUtils.describeRequest(request));
            throw new NoResultException(log.toString());
        }

        String code = response.errorCode;
        // A null or empty errorCode counts as success. Any other value is treated as a server
        // error, even when the response also has a result.
        if (code != null && code.length() > 0) {
            throw new NoResultException(response.errorMessage + " for " + request, response.errorCode);
        }
        return response;
    }
}
