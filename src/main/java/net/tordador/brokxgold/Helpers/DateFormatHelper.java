package net.tordador.brokxgold.Helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatHelper {

    /**
     * The current time in milliseconds, as stored in the added_on and updated_on columns.
     */
    public static long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Formats a stored time stamp with the given SimpleDateFormat pattern, e.g. "dd MMM, yyyy".
     */
    public static String getFormattedDate(long timeStamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeStamp));
    }
}
