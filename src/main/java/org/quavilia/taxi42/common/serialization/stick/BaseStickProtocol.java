/*
 * Shares the separators, regex forms and value conversions that BaseSerializer and
 * BaseDeserializer both rely on. Each separator has a literal form used when writing and a _REGEX
 * form for String.split when reading, and the two must be changed together. Dates, decimals and
 * numbers are converted through per-thread formatters because the java.text format classes are not
 * thread-safe.
 */
package org.quavilia.taxi42.common.serialization.stick;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base toolset for message protocol
 */
public class BaseStickProtocol {

    public static final String PARAM_NAME_VALUE_SEPARATOR = "=";
    public static final String PARAM_NAME_VALUE_SEPARATOR_REGEX = "\\=";
    public static final String PARAM_SEPARATOR = "|";
    public static final String PARAM_SEPARATOR_ESC = "";
    /**
     * Splits on | except where the text after it reaches a ] before any [, that is inside a
     * bracketed sub-list. In a=1|b=[0=x|1=y]|c=2 only the first and last | split.
     */
    public static final String PARAM_SEPARATOR_REGEX = "\\|(?![^\\[]*])";
    public static final String PARAM_ARRAY_OPEN_CHAR = "[";
    public static final String PARAM_ARRAY_CLOSE_CHAR = "]";
    public static final String COLLECTION_PARAM_NAME_VALUE_SEPARATOR = "$";
    public static final String COLLECTION_PARAM_NAME_VALUE_SEPARATOR_REGEX = "\\$";
    public static final String COLLECTION_PARAM_SEPARATOR = "#";
    public static final String COLLECTION_PARAM_SEPARATOR_ESC = "";
    public static final String COLLECTION_PARAM_SEPARATOR_REGEX = "\\#";


    public static final String PARAM_VERSION = "v";
    public static final String PARAM_LOGIN = "d";
    public static final String PARAM_PASSWORD = "p";

    static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    static final ThreadLocal<SimpleDateFormat> DATETIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    /**
     * Plain decimal with '.' whatever the locale, no grouping and at most 8 fraction digits: 3.0
     * gives 3, 2.5 gives 2.5 and 1.123456789 gives 1.12345679.
     */
    static final ThreadLocal<NumberFormat> NUMBER_FORMAT = new ThreadLocal<NumberFormat>() {
        @Override
        protected NumberFormat initialValue() {
            DecimalFormatSymbols symb = new DecimalFormatSymbols();
            symb.setDecimalSeparator('.');
            return new DecimalFormat("0.########", symb);
        }
    };

    /**
     * Only Date and Double get special formatting; other types, Float included, use
     * String.valueOf.
     */
    public static String toString(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof Date) {
            return DATETIME_FORMAT.get().format((Date) o);
        }
        if (o instanceof Double) {
            return NUMBER_FORMAT.get().format(o);
        }
        return String.valueOf(o);
    }

    /**
     * Tries the date-time pattern first and then the date-only one; text matching neither, and any
     * type other than Date or String, gives null.
     */
    public static Date asDate(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Date) {
            return (Date) o;
        }
        if (o instanceof String) {
            try {
                return DATETIME_FORMAT.get().parse(String.valueOf(o));
            } catch (Exception e) {
                try {
                    return DATE_FORMAT.get().parse(String.valueOf(o));
                } catch (Exception e1) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Parsing gives a Long when the text is a whole number and a Double otherwise, so 42 gives a
     * Long and 2.5 a Double; bad text or an unsupported type gives null.
     */
    public static Number asNumber(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Number) {
            return (Number) o;
        }
        if (o instanceof String) {
            try {
                return NUMBER_FORMAT.get().parse((String) o);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static String escapeString(final String source) {
        if (source == null || source.isEmpty()) {
            return source;
        }
        String result = source;
        if (result.contains(PARAM_SEPARATOR)) {
            result = result.replaceAll("\\" + PARAM_SEPARATOR, PARAM_SEPARATOR_ESC);
        }
        if (result.contains(COLLECTION_PARAM_SEPARATOR)) {
            result = result.replaceAll(COLLECTION_PARAM_SEPARATOR, COLLECTION_PARAM_SEPARATOR_ESC);
        }
        return result;
    }

    /**
     * True for [] as well, which the sub-list readers treat as empty.
     */
    public static boolean isSubList(final String source){
        return source != null && source.startsWith(PARAM_ARRAY_OPEN_CHAR) && source.endsWith(PARAM_ARRAY_CLOSE_CHAR);
    }

    public static String unEscapeString(final String source) {
        if (source == null || source.isEmpty()) {
            return source;
        }
        return source;
    }
}
