package net.garvotro.libedutto.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * JSON to maps and objects and back, through Gson.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * The object of a JSON text as a map; null when the text is no JSON object.
     */
    public static Map<String, Object> toMap(String json) {
        try {
            return GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** "" for null, so a missing value reads as empty. */
    public static String toJson(Object value) {
        return value == null ? "" : GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
