/*
 * Wraps a JsonConverter with null, empty and stream handling, and the converters call one another
 * through it. Reading returns null for null or empty text without calling the converter. Writing
 * calls the converter only for a non-null object.
 */
package app.json.codec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

public class JsonCodec<T> {
    public JsonConverter<T> converter;

    public JsonCodec(JsonConverter<T> converter) {
        this.converter = converter;
    }

    public T fromJsonString(String content) throws JSONException {
        if (StringUtils.isNullOrEmpty(content)) {
            return null;
        }
        return this.converter.fromJson(content);
    }

    public T fromStream(InputStream input) throws JSONException {
        StringBuilder strBuffer = new StringBuilder();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(input));
            while (true) {
                // readLine drops line terminators, and the lines are joined with no separator;
                // JSON treats newlines only as whitespace between tokens. The reader uses the
                // platform default charset.
                String line = rd.readLine();
                if (line == null) {
                    break;
                }
                strBuffer.append(line);
            }
        } catch (IOException e) {
            // The IOException is attached as the cause, so callers deal with a single exception
            // type.
            JSONException readError = new JSONException("Failed to read input: " + e.getMessage());
            readError.initCause(e);
            throw readError;
        }
        return fromJsonString(strBuffer.toString());
    }

    public String toJsonString(T obj) throws JSONException {
        JSONObject jsonObject = null;
        if (obj != null) {
            jsonObject = this.converter.toJson(obj);
        }
        return jsonObject.toString();
    }

    public JSONObject toJsonObject(T obj) throws JSONException {
        if (obj == null) {
            return null;
        }
        return this.converter.toJson(obj);
    }
}
