/*
 * Reads web-bridge event messages. parseJson treats the whole string as JSON text, parseEventType
 * maps its "eventType" field to an EventType, and splitPayload cuts a string at a fixed marker.
 */
package app.webbridge;

import app.bookmark.util.BookmarkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventParser {
    public static EventType parseEventType(String url) {
        JSONObject json = parseJson(url);
        // Blank input, invalid JSON, a missing eventType key or an unknown name all give null.
        if (json == null) {
            return null;
        }
        try {
            return EventType.fromEventName(json.getString("eventType"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject parseJson(String url) {
        if (BookmarkUtils.isBlank(url)) {
            return null;
        }
        try {
            return new JSONObject(url);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String[] splitPayload(String url) {
        // Both slots stay null when the input is null or lacks the marker; otherwise slot 0 holds
        // the text before the first marker and slot 1 everything after it.
        String[] parts = new String[2];
        if (url == null) {
            return parts;
        }
        int start = url.indexOf("#+=jfesTac6TkJeV#4=");
        if (start < 0) {
            return parts;
        }
        String eventName = url.substring(0, start);
        String payload = url.substring(start + "#+=jfesTac6TkJeV#4=".length());
        parts[0] = eventName;
        parts[1] = payload;
        return parts;
    }
}
