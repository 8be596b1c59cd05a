/*
 * Display text helpers that format numbers through one shared US-locale formatter, build resource
 * URLs and add click handling to underlined text.
 */
package com.galtelix.roar.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;

public class TextUtils {

    /**
     * The static block fixes this formatter to exactly two decimals, so 3.14159f gives "3.14" and
     * 2f gives "2.00".
     */
    private static NumberFormat mNumberFormatter = DecimalFormat.getNumberInstance(Locale.US);

    static {
        mNumberFormatter.setMinimumFractionDigits(2);
        mNumberFormatter.setMaximumFractionDigits(2);
    }

    public static String getFormattedNumber(float num) {
        return mNumberFormatter.format(num);
    }

    public static String getFullResourcesUrl(String host, String resourcesPath) {
        if (resourcesPath == null) {
            return host;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(resourcesPath);
        // A path that already matches a full URL is kept; otherwise it is appended to host with no
        // separator added.
        if (matcher.matches()) {
            return resourcesPath;
        } else {
            return host + resourcesPath;
        }
    }

    public static void addClickableSpanAndReplaceUnderline(SpannableStringBuilder ssb,
            UnderlineSpan span, ClickableSpan clickableSpan) {
        // The underline span must already be attached to ssb, because its range becomes the
        // clickable span's range.
        int spanStart = ssb.getSpanStart(span);
        int spanEnd = ssb.getSpanEnd(span);
        ssb.setSpan(clickableSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.removeSpan(span);
    }

    public static float convertMetersToMiles(float m) {
        // For example, 1000 meters gives about 0.62137 miles.
        return (float)(m * 0.00062137);
    }

}
