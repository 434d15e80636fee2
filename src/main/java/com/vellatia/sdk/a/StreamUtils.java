package com.vellatia.sdk.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamUtils {

    /**
     * Reads the whole stream as UTF-8 text; a null stream gives "".
     */
    public static String readToString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Puts the top-level entries of a JSON object into the map and returns it. Text that is not a
     * JSON object adds nothing.
     */
    public static Map<String, Object> jsonToMap(String json, Map<String, Object> map) {
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            // not a JSON object: nothing to merge
        }
        return map;
    }
}
