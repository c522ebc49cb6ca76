package com.example.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats stored times for display.
 */
public class DateFormatUtil {
    private static final DateFormatUtil INSTANCE = new DateFormatUtil();

    public static DateFormatUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The date and time of millis in the local time zone, e.g. "17 Dec 2026, 09:05 PM".
     */
    public String getBookmarkTime(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(millis));
    }
}
