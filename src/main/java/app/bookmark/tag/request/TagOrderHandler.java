/*
 * Builds and sends the POST request that moves one bookmark tag between two neighbouring tags. All
 * three ids come from the TagRequestKey parcelable stored in the request, and the API client
 * executes the call and wraps the reply.
 */
package app.bookmark.tag.request;

import android.content.Context;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.LinkedList;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.service.data.model.request.TagRequestKey;

import org.apache.http.client.methods.HttpPost;

public class TagOrderHandler implements RequestBuilder {
    @Override
    public BookmarkTagApi.Response buildRequest(Context context, BookmarkTagApi api, Request request) {
        // The key's primaryId is the tag being moved, secondaryId is the tag it should follow and
        // tertiaryId is the tag it should precede.
        Long tag = ((TagRequestKey) request.e_3.getParcelable("TAG_TagRequestKey")).primaryId;
        Long previousTagId = ((TagRequestKey) request.e_3.getParcelable("TAG_TagRequestKey")).secondaryId;
        Long nextTagId = ((TagRequestKey) request.e_3.getParcelable("TAG_TagRequestKey")).tertiaryId;

        // The endpoint is the app-wide API base plus a path taken from a string resource.
        String url = App.getApiEndpoint() + context.getString(R.string.api_bm_tags_order_post);
        LinkedList params = new LinkedList<>();
        api.addParam(params, "tagId", tag);
        api.addParam(params, "previousTagId", previousTagId);
        api.addParam(params, "nextTagId", nextTagId);

        // The three ids are folded into the URL by the API client, so the POST itself carries no
        // body here.
        url = api.buildUrl(url, params);

        HttpPost httpRequest = new HttpPost(url);
        // The API token is read per call and sent in the Api-Token header.
        String authToken = api.getApiToken(context);
        httpRequest.setHeader("Api-Token", authToken);

        return api.execute(context, httpRequest, 5000, 5000);
    }
}
