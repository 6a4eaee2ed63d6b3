/*
 * Marks every match of a search key in red using foreground colour spans.
 */
package com.tordario.keithwang.logistics.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class TextUtilTools {

    /**
     * Colours every occurrence of key in text red. An empty key gives the text unchanged.
     */
    public static CharSequence highlight(String text, String key) {
        if (TextUtils.isEmpty(key)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        // Matching uses String.indexOf, so it is case-sensitive and exact.
        int start = text.indexOf(key);
        while (start >= 0) {
            int end = start + key.length();
            spannable.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching again from end keeps matches from overlapping. In "abcab" with key "ab",
            // spans cover 0–2 and 3–5. In "aaa" with key "aa", only 0–2 is coloured.
            start = text.indexOf(key, end);
        }
        return spannable;
    }
}
