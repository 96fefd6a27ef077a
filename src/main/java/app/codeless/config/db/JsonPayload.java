/*
 * Base for types that build a JSONObject payload. putIfNotEmpty is synchronized on the instance
 * and stores a key only for a non-null value that is not an empty JSONObject or JSONArray.
 */
package app.codeless.config.db;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonPayload {

    public JSONObject payload;

    public JsonPayload() {
        payload = new JSONObject();
    }

    /**
     * Only containers count: an empty string or zero is not empty.
     */
    public boolean isEmptyValue(Object o) {
        if (o instanceof JSONObject) {
            if (((JSONObject) o).length() > 0) return false;
            else return true;
        } else if (o instanceof JSONArray) {
            if (((JSONArray) o).length() > 0) return false;
            else return true;
        }
        return false;
    }

    public synchronized void putIfNotEmpty(String key, Object value) {
        try {
            if (value == null) return;
            if (isEmptyValue(value)) return;
            payload.put(key, value);
        } catch (Throwable ignore) { }
    }

}
