/*
 * Contract each converter fills: parse JSON text to a model, and model to JSONObject.
 */
package app.json.codec;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConverter<T> {
    public abstract T fromJson(String str) throws JSONException;

    public abstract JSONObject toJson(T t) throws JSONException;
}
