/*
 * Colours every case-insensitive match of a query red inside spannable text, and turns HTML into
 * plain text with Jsoup.
 */
package com.example.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.jsoup.Jsoup;

public class SearchUtils {
    /**
     * Matching runs on lower-cased copies, but the offsets are applied to content, so the
     * lower-cased text must keep the original length for the spans to line up.
     */
    public static SpannableString replaceOnBoldSp(SpannableString content, String search) {
        int end;
        int start = 0;
        String main = content.toString().toLowerCase();
        String query = search.toLowerCase();
        // An empty query would match at the same position forever
        if (query.isEmpty()) {
            return content;
        }
        while (true) {
            if (start != -1) {
                start = main.indexOf(query, start);
                if (start != -1) {
                    end = start + query.length();
                    // Text typed at either edge of an exclusive span stays uncoloured.
                    content.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The search resumes after each match, so matches never overlap: "aa" in "aaa"
                    // is found at 0, then indexOf("aa", 2) returns -1.
                    start = end;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return content;
    }

    public static String html2text(String html) {
        // Null input returns an empty string; otherwise Jsoup drops the tags and text() collapses
        // runs of whitespace.
        return html != null ? Jsoup.parse(html).text() : "";
    }
}
