/*
 * Shared number and date formats, one instance per thread because DecimalFormat and
 * SimpleDateFormat keep mutable state, plus a Russian plural for hours.
 */
package org.quavilia.taxi42.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Per-thread formats. Numbers use '.' as the decimal point and no grouping whatever the locale,
 * since they also travel in requests.
 */
public class Formatters {

    /**
     * Up to six fraction digits with trailing zeros dropped: 2.5 gives "2.5" and 2.0 gives "2".
     */
    public static final ThreadLocal<NumberFormat> FLOAT = ThreadLocal.withInitial(() -> number("0.######"));
    /**
     * Always two fraction digits, so 77 prints as "77.00".
     */
    public static final ThreadLocal<NumberFormat> MONEY = ThreadLocal.withInitial(() -> number("0.00"));
    public static final ThreadLocal<NumberFormat> DISTANCE_KM = ThreadLocal.withInitial(() -> number("0.##"));
    public static final ThreadLocal<DateFormat> DATETIME_CLIENT_YYYY_MM_DD_HH_MM =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US));
    public static final ThreadLocal<DateFormat> DATETIME_SERVER_YYYY_MM_DD_HH_MM_T =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US));

    private static NumberFormat number(String pattern) {
        // US symbols keep '.' as the separator even on a device set to a Russian locale.
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setGroupingUsed(false);
        return format;
    }

    /** "1 час", "2 часа", "5 часов". */
    public static String formatHours(int hours) {
        int lastTwo = Math.abs(hours) % 100;
        int last = lastTwo % 10;
        // The 11–14 check comes first because those numbers end in 1–4 yet take "часов": 21 gives
        // "час", 22 "часа", 12 "часов"; Math.abs keeps the remainder non-negative for negative
        // hours.
        String word = lastTwo >= 11 && lastTwo <= 14 ? "часов" : last == 1 ? "час" : last >= 2 && last <= 4 ? "часа" : "часов";
        return hours + " " + word;
    }
}
