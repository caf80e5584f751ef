package net.garvotro.libedutto.util;

import android.content.Context;
import android.util.TypedValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unit and date conversions. Server dates come as "yyyy-MM-dd HH:mm:ss" (or its date part alone).
 */
public class ConvertUtil {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** "2026-03-01 09:00:00" gives "2026.03.01". */
    public static String formatDate(String serverDate) {
        return reformat(serverDate, "yyyy.MM.dd");
    }

    /** "2026-03-01 09:00:00" gives "2026.03.01 09:00". */
    public static String formatDateTime(String serverDate) {
        return reformat(serverDate, "yyyy.MM.dd HH:mm");
    }

    static Date parse(String serverDate) throws ParseException {
        String pattern = serverDate.trim().length() > 10 ? SERVER_FORMAT : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.US).parse(serverDate.trim());
    }

    /**
     * A value that is not a server date is shown as it came; null as "".
     */
    private static String reformat(String serverDate, String pattern) {
        if (StringUtil.isEmpty(serverDate)) {
            return "";
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(parse(serverDate));
        } catch (ParseException e) {
            return serverDate;
        }
    }
}
