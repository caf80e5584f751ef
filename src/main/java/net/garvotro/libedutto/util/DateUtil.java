package net.garvotro.libedutto.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Compares server dates with the device clock.
 */
public class DateUtil {
    /**
     * With isStart, whether now is at or after the date; otherwise whether now is at or before it.
     * Both bounds are inclusive; a date that does not parse gives false.
     */
    public static boolean compareWithNow(boolean isStart, String date, String pattern) {
        try {
            Date bound = new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            Date now = new Date();
            return isStart ? !now.before(bound) : !now.after(bound);
        } catch (ParseException e) {
            return false;
        }
    }
}
