package net.garvotro.libedutto.util;

import android.content.Context;
import android.text.Html;

import java.text.DecimalFormat;

/**
 * Null-safe string helpers shared by the screens.
 */
public class StringUtil {
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * The string resource with the argument formatted in, e.g. "%s cases" with 12 gives "12 cases".
     */
    public static String formatResource(Context context, int resId, Object arg) {
        return context.getString(resId, arg);
    }

    /**
     * A string resource looked up by its name; the name itself when there is none.
     */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    public static int toIntOrDefault(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String toStringOrDefault(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /**
     * Text that may hold HTML entities or tags, as plain text for a label.
     */
    public static String toDisplayText(String value) {
        return Html.fromHtml(nullToEmpty(value), Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /**
     * At most two decimals and no trailing zeros: 45.7 gives "45.7", 80.0 gives "80", null "0".
     */
    public static String formatNumber(Double value) {
        return new DecimalFormat("0.##").format(value == null ? 0d : value);
    }
}
