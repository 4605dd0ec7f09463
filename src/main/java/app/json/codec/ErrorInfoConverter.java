/*
 * Turns an error payload into a NoticeErrorDto and back. fromJson reads the fields from the object
 * under the "error" key, while toJson writes them flat at the top level. A JSON failure leaves
 * fromJson as the original JSONException through rethrow.
 */
package app.json.codec;

import org.json.JSONException;
import org.json.JSONObject;

import lan.notice.model.NoticeErrorDto;

public final class ErrorInfoConverter extends JsonConverter {
    @Override
    public Object fromJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr).getJSONObject("error");
            NoticeErrorDto dto = new NoticeErrorDto();
            dto.errorCode = jsonObject.getString("errorCode");
            // errorMessage is optional and becomes an empty string when absent; errorCode and
            // timestamp are required.
            dto.errorMessage = jsonObject.optString("errorMessage");
            dto.timestamp = jsonObject.getLong("timestamp");
            return dto;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    @Override
    public JSONObject toJson(Object obj) throws JSONException {
        NoticeErrorDto dto = (NoticeErrorDto) obj;
        JSONObject jObj = new JSONObject();
        jObj.put("errorCode", dto.errorCode);
        jObj.put("errorMessage", dto.errorMessage);
        jObj.put("timestamp", dto.timestamp);
        return jObj;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
