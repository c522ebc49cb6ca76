/*
 * Holds static feature switches, a product id string and a list of paid word ids, which
 * isWordIsPaid checks against the string form of an id.
 */
package com.example.util;

import android.app.PendingIntent;

import java.util.ArrayList;

public class PaidUtil {
    public static final String WORD_SKU = "biblenamesandmeaningsbnamid";
    private static final ArrayList<String> PAID_WORDS = new ArrayList<String>() {{
        add("0");
    }};
    public static boolean IS_FAVOURITE = true;
    public static boolean IS_NOTE = true;
    public static boolean IS_BACK_UP = true;
    public static boolean IS_MOVE_BACK_UP = true;
    public static boolean IS_RESTORE_BACK_UP = true;
    public static boolean IS_HISTORY = true;
    public static boolean IS_COPY = true;

    public static int pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;

    /**
     * The check uses String.valueOf, so id 0 becomes "0", which is the only listed entry; any
     * other id returns false.
     */
    public static boolean isWordIsPaid(int name) {
        return PAID_WORDS.contains(String.valueOf(name));
    }
}
