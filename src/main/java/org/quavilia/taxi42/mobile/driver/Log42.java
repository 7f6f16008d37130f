/*
 * Keeps an in-memory, size-capped list of timestamped log lines alongside logcat output, with an
 * optional listener told the index of each added or removed line. Every message is masked first:
 * configured server hosts become aliases, their ports become "*", and IPv4 addresses keep only the
 * last octet.
 */
package org.quavilia.taxi42.mobile.driver;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.quavilia.taxi42.mobile.driver.transport.ServerAddress;

public class Log42 {
    /**
     * Cap on buffered lines; past it the oldest line is dropped.
     */
    private static final int MAX_SIZE = 10000;
    private static Listener listener;

    private static ServerAddress[] servers = BuildConfig.SERVERS;

    /**
     * Gates only the in-memory buffer; logcat output is written regardless.
     */
    public static boolean ENABLED = true;

    public static boolean hasLogItems() {
        return !logItems.isEmpty();
    }

    public static void clear() {
        logItems.clear();
    }

    /**
     * Time of day only; buffered lines carry no date.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static final ArrayList<String> logItems = new ArrayList<>();


    private static String formatMessage(String message, Throwable throwable) {
        if (throwable != null) {
            // Only the throwable's message is kept here; its stack trace goes to logcat alone.
            return String.format("%s %s: %s", timeFormat.format(new Date()), message, throwable.getMessage());
        } else {
            return String.format("%s %s", timeFormat.format(new Date()), message);
        }
    }

    private static void addLogItem(String item) {
        logItems.add(item);
        // The add is announced before the trim, so when the cap is exceeded the listener sees
        // index 10000 added and then index 0 removed.
        if (listener != null) listener.itemAdded(logItems.size() - 1);

        if (logItems.size() > MAX_SIZE) {
            logItems.remove(0);
            if (listener != null) listener.itemRemoved(0);
        }
    }


    public static void d(String message) {
        // Masking happens before logcat too, so neither output shows the raw hosts.
        message = normalizeMessage(message);
        Log.d("TaxiDriver", message);
        if (ENABLED) addLogItem(formatMessage(message, null));
    }

    public static void d(String message, Throwable throwable) {
        message = normalizeMessage(message);
        Log.d("TaxiDriver", message, throwable);
        if (ENABLED) addLogItem(formatMessage(message, throwable));
    }

    public static void e(String message) {
        message = normalizeMessage(message);
        Log.e("TaxiDriver", message);
        if (ENABLED) addLogItem(formatMessage(message, null));
    }

    public static void e(String message, Throwable throwable) {
        message = normalizeMessage(message);
        Log.e("TaxiDriver", message, throwable);
        if (ENABLED) addLogItem(formatMessage(message, throwable));
    }


    public static void setListener(Listener listener) {
        Log42.listener = listener;
    }

    public static void removeListener() {
        Log42.listener = null;
    }

    /**
     * Returns the live list, the one the listener's indices refer to.
     */
    public static ArrayList<String> getLogItems() {
        return logItems;
    }

    public interface Listener {
        public void itemAdded(int index);

        public void itemRemoved(int index);
    }

    private static String normalizeMessage(String message) {
        return removeServersInfoFromMessage(message);
    }

    private static String removeServersInfoFromMessage(String message) {
        // Null or blank messages are returned unchanged.
        if (message == null || message.trim().isEmpty())
            return message;

        if (servers != null && servers.length > 0) {
            for (ServerAddress server : servers) {
                message = message.replace(server.getHost(), server.getAlias())
                        .replace(String.valueOf(server.getPort()), "*");
            }
        }

        //оставляем только последнюю часть ip адреса
        message = message.replaceAll("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})","*.*.*.$4");

        return message;
    }

}
