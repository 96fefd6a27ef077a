/*
 * Parses a JSON array of rule objects into a static EventInfo list. Each call appends to the list,
 * and clear empties it.
 */
package app.codeless.config.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleLoader {

    public static List<EventInfo> rules;

    public static void load(String json) {
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() == 0) return;

            // The list is created on the first non-empty load. Loading the same JSON twice adds
            // each rule twice.
            if (rules == null) rules = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); ++i) {
                // If an element is not an object, this throws and ends the loop, but rules already
                // added stay in the list.
                JSONObject rule = jsonArray.getJSONObject(i);
                EventInfo info = EventInfo.fromJson(rule);
                if (info != null) rules.add(info);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void clear() {
        if (rules != null) rules.clear();
    }
}
