package org.quavilia.taxi42.util;

import java.util.Collection;

/**
 * String helpers shared by the protocol and the app.
 */
public class StringUtils {

    /** Null-safe equality: two nulls are equal. */
    public static boolean stringsIdent(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Null-safe equality ignoring case: two nulls are equal. */
    public static boolean stringsIdentIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /** Comma-separated, with '.' as the decimal point; {@link #stringToFloats} reads it back. */
    public static String floatsToString(float[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(Float.toString(values[i]));
        }
        return sb.toString();
    }

    public static float[] stringToFloats(String value) {
        String[] parts = value.split(",");
        float[] result = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Float.parseFloat(parts[i].trim());
        }
        return result;
    }

    /** Comma-joined ids. */
    public static String idsToString(int[] ids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(ids[i]);
        }
        return sb.toString();
    }

    public static String concat(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) sb.append(separator);
            sb.append(item);
        }
        return sb.toString();
    }
}
