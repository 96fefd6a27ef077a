/*
 * Parses an event definition out of a JSON object, holds it in public fields with accessors,
 * judges whether it is complete for its match mode, and writes it back out as JSON text. fromJson
 * never reads matchMode, so it stays 0 until setMatchMode is called. Until then, isIncomplete
 * returns true for every parsed event.
 */
package app.codeless.config.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventInfo {
    public String eventId;//事件ID
    public String eventName;//事件名称
    public String eventValue;//事件自定义参数
    public String pagePath;//页面路径
    public String eventPath;//事件路径

    public List<ElementLocator> eventParams;//事件参数
    public String eventSame;//事件相似聚合
    public JSONObject eventSameRules;//相似属性规则
    public int matchMode;//匹配模式

    /**
     * Returns null for null input. Also returns null, discarding the whole event, when any step
     * throws, for example a malformed eventParams string or a list element that is not an object.
     * Missing string keys become "" through optString, not null.
     */
    public static EventInfo fromJson(JSONObject o) {
        if (o == null) {
            return null;
        }
        try {
            EventInfo e = new EventInfo();
            e.setEventId(o.optString("eventId"));
            e.setEventName(o.optString("eventName"));
            e.setEventValue(o.optString("eventValue"));
            e.setPagePath(o.optString("pagePath"));
            e.setEventPath(o.optString("eventPath"));
            e.setEventSame(o.optString("eventSame"));
            // Stays null when the key is absent or does not hold a JSON object.
            e.setEventSameRules(o.optJSONObject("eventSameRules"));
            // Without this key eventParams stays null, not an empty list.
            if (o.has("eventParams")) {
                JSONArray paramsArray = o.optJSONArray("eventParams");
                if (paramsArray == null) {
                    // eventParams may also arrive as a JSON array encoded in a string
                    String params = o.optString("eventParams");
                    paramsArray = new JSONArray(params.toString());
                }
                List<ElementLocator> params = new ArrayList<>();
                for (int jj = 0; jj < paramsArray.length(); jj++) {
                    ElementLocator locator = new ElementLocator();
                    // getJSONObject throws for a non-object element, which sends control to the
                    // catch and makes fromJson return null.
                    JSONObject paramJson = paramsArray.getJSONObject(jj);
                    locator.setKey(paramJson.optString("key"));
                    locator.setXpath(paramJson.optString("xpath"));
                    params.add(locator);
                }
                e.setEventParams(params);
            }
            return e;
        } catch (Throwable e) {
        }
        return null;
    }


    public void setEventParams(List<ElementLocator> eventParams) {
        this.eventParams = eventParams;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public void setEventPath(String eventPath) {
        this.eventPath = eventPath;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPagePath() {
        return pagePath;
    }

    public String getEventPath() {
        return eventPath;
    }

    public List<ElementLocator> getEventParams() {
        return eventParams;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getEventSame() {
        return eventSame;
    }

    public void setEventSame(String eventSame) {
        this.eventSame = eventSame;
    }

    public JSONObject getEventSameRules() {
        return eventSameRules;
    }

    public void setEventSameRules(JSONObject eventSameRules) {
        this.eventSameRules = eventSameRules;
    }

    public void setMatchMode(int matchMode) {
        this.matchMode = matchMode;
    }

    public int getMatchMode() {
        return matchMode;
    }

    /**
     *判断事件是否不完整
     **/
    public boolean isIncomplete() {
        // Any matchMode other than 1, 2 or 3, including the default 0, falls through to the final
        // true. An event with eventId "a", matchMode 2 and eventPath "" therefore counts as
        // incomplete.
        try {
            String id = getEventId();
            if (TextUtils.isEmpty(id)) {
                return true;
            } else {
                // Each mode requires exactly one field: 1 needs eventValue, 2 needs eventPath, 3
                // needs eventSame.
                if (getMatchMode() == 1) {
                    return TextUtils.isEmpty(getEventValue());
                } else if (getMatchMode() == 2) {
                    return TextUtils.isEmpty(getEventPath());
                } else if (getMatchMode() == 3) {
                    return TextUtils.isEmpty(getEventSame());
                }
            }
        } catch (Throwable e) {
            CodelessLogger.logError(e);
        }
        return true;
    }

    @Override
    public String toString() {
        // matchMode is not written, so parsing this text back with fromJson gives a different
        // matchMode unless it was 0. Under org.json rules, putting a null value leaves that key
        // out of the output.
        JSONObject o = new JSONObject();
        try {
            o.put("eventId", getEventId());
            o.put("eventName", getEventName());
            o.put("eventValue", getEventValue());
            o.put("pagePath", getPagePath());
            o.put("eventPath", getEventPath());
            o.put("eventParams", getEventParams());
            o.put("eventSame", getEventSame());
            o.put("eventSameRules", getEventSameRules());
        } catch (Throwable e) {

        }
        return o.toString();
    }
}
