/*
 * Abstract holder of a request field plus a parseResponse hook that subclasses implement to read a
 * JSON object.
 */
package app.bookmark.base;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonParser {

    /**
     * Request being handled
     */
    public Request request;

    public abstract void parseResponse(final Request request, final JSONObject decodedObject) throws JSONException;

}
