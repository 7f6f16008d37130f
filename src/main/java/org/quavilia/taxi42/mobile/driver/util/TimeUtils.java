/*
 * Keeps the offset between the device clock and the server clock and converts between the two time
 * bases. applyTimeShift stores the offset, rounded toward zero to whole seconds, and logs whether
 * the clocks agree. serverTimeMillis and the other methods apply that offset, which stays 0 until
 * applyTimeShift is first called.
 */
package org.quavilia.taxi42.mobile.driver.util;

import org.quavilia.taxi42.mobile.driver.Log42;

public class TimeUtils {
    /**
     * Device time minus server time in ms; serverTimeMillis subtracts it, so a positive value
     * means the device clock is ahead.
     */
    private static long timeShift;

    public static void applyTimeShift(long timeShift) {
        // Integer division truncates toward zero, so 2500 becomes 2000 and -1700 becomes -1000.
        TimeUtils.timeShift = ((timeShift / 1000) * 1000);

        if (TimeUtils.timeShift == 0) {
            Log42.d("Часы синхронны с часами сервера. Все в порядке");
            return;
        }

        if (TimeUtils.timeShift < 0) {
            Log42.d(String.format("Часы отстают от времени сервера на %d сек.", Math.abs(TimeUtils.timeShift / 1000)));
        } else {
            Log42.d(String.format("Часы опережают время на сервере на %d сек.", Math.abs(TimeUtils.timeShift / 1000)));
        }
    }

    public static long serverTimeMillis() {
        return System.currentTimeMillis() - timeShift;
    }

    public static int serverTimeSeconds() {
        return (int) (serverTimeMillis() / 1000);
    }

    public static long serverTimeMillisToLocalTimeMillis(long serverTimeMillis) {
        // Zero or negative server times map to 0 rather than being shifted.
        if (serverTimeMillis > 0) {
            return timeShift + serverTimeMillis;
        }
        return 0;
    }
}
