package com.solvelia.android.library.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Class containing static utility methods for dealing with dates
 */
public class DateUtils {
    /**
     * ZZZZZ writes the offset with a colon, e.g. +00:00, on Android's SimpleDateFormat.
     */
    public static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    public static String dateToIsoString(Date date) {
        DateFormat dateFormat = getDateFormat();
        return dateFormat.format(date);
    }

    /**
     * @param dateString ISO formated date string
     * @return Date object created from ISO formated string
     */
    public static Date getDateFromIsoString(String dateString) throws ParseException {
        DateFormat dateFormat = getDateFormat();
        return dateFormat.parse(dateString);
    }

    /**
     * Returns a new instance on every call, because SimpleDateFormat is not thread-safe and must
     * not be shared between threads.
     */
    public static DateFormat getDateFormat() {
        // Formatting always uses GMT, so the output offset is always +00:00; parsing honours
        // whatever offset the input string carries.
        TimeZone tz = TimeZone.getTimeZone("GMT");
        DateFormat dateFormat = new SimpleDateFormat(ISO_PATTERN, Locale.US);
        dateFormat.setTimeZone(tz);
        return dateFormat;
    }
}
