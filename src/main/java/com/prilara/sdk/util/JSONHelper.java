/*
 * Builds a JSONObject and returns its text; any exception, such as a field that cannot be read,
 * falls back to String.valueOf(object), so the caller always gets text.
 */
package com.prilara.sdk.util;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Writes a map, or an object's own fields, as JSON for the log.
 */
public class JSONHelper {

    public static String toJsonString(Object object) {
        if (object == null) return "null";
        try {
            JSONObject json = new JSONObject();
            if (object instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                    // Keys go through String.valueOf, so a null key becomes "null";
                    // JSONObject.wrap turns nested maps, collections and arrays into JSON.
                    json.put(String.valueOf(entry.getKey()), JSONObject.wrap(entry.getValue()));
                }
            } else {
                // Only the fields this class declares, so inherited fields are left out; static
                // and synthetic fields are skipped.
                for (Field field : object.getClass().getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    json.put(field.getName(), JSONObject.wrap(field.get(object)));
                }
            }
            return json.toString();
        } catch (Exception ex) {
            return String.valueOf(object);
        }
    }
}
