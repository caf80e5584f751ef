/*
 * Reads and writes long values in one private SharedPreferences file.
 */
package net.garvotro.libedutto.common;

import android.content.Context;

/**
 * The app's stored settings.
 */
public class AppPreferences {
    private static final String NAME = "app_preferences";

    /** 0 when nothing is stored under key. */
    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        // apply writes to disk in the background, but a getLong that follows already sees the new
        // value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
