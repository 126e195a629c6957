/*
 * Writes a JSON text to the Firebase root after clearing it. value converts the parsed JSON
 * recursively into nested Maps, Lists and plain values that setValue accepts.
 */
package police.scanner.radio;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Replaces the whole stand-in database with the tree in a JSON text. */
public final class Seed {

    /** Setting null first also drops the listeners that earlier tests left. */
    public static void tree(String json) throws JSONException {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        FirebaseDatabase.getInstance().getReference().setValue(value(new JSONObject(json)));
    }

    /**
     * Objects become LinkedHashMaps that keep key order, arrays become Lists, JSONObject.NULL
     * becomes null, and numbers, strings and booleans pass through unchanged.
     */
    private static Object value(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(value(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
