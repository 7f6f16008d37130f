/*
 * Formats epoch-millisecond times as clock strings and durations as signed [h:]mm:ss text,
 * truncating to whole minutes or seconds first. The formatters are static and shared by all
 * callers. main only prints sample roundings of the current time.
 */
package org.quavilia.taxi42.mobile.driver.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {
  private static final SimpleDateFormat sdfHHMM = new SimpleDateFormat("HH:mm");
  private static final SimpleDateFormat sdfDDMMYYYYHHMM = new SimpleDateFormat("dd.MM.yyyy HH:mm");
  private static final SimpleDateFormat sdfDDMMYYYYHHMMSS = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

  public static String timeToStringHHMM(long time){
    return sdfHHMM.format(new Date(roundTillMinutes(time)));
  }

  public static String timeToStringDDMMYYYYHHMM(long time){
    return sdfDDMMYYYYHHMM.format(new Date(roundTillMinutes(time)));
  }

  public static String timeToStringDDMMYYYYHHMMSS(long time){
    return sdfDDMMYYYYHHMMSS.format(new Date(roundTillSeconds(time)));
  }

  public static String secondsToTime(int waitSec) {
    return millisecondsToTime(waitSec * 1000);
  }

  public static String millisecondsToTime(long waitMilliseconds) {
    StringBuilder sb = new StringBuilder();
    if (waitMilliseconds < 0) {
      sb.append("-");
    }
    // The sign is written first and the rest works on the absolute value. For example, -61500 ms
    // truncates to -61000 and prints "-01:01"; 3725000 ms gives h=1, m=2, s=5 and prints
    // "1:02:05".
    final long a = Math.abs(roundTillSeconds(waitMilliseconds));
    final long t = 1000*60*60L;
    final long h = a / t;
    final long m1 = (h > 0) ? a - t * h : a;
    final long t2 = 1000*60L;
    final long m = (m1 / t2);
    final long m2 = (m > 0) ? m1 - t2 * m: m1;
    final long t3 = 1000;
    final long s = (m2 / t3);
    // Hours appear only when non-zero and are never padded; minutes and seconds are always two
    // digits.
    if (h > 0) sb.append(h).append(":");
    sb.append((m < 10) ? "0"+m : String.valueOf(m)).append(":");
    sb.append((s < 10) ? "0"+s : String.valueOf(s));
    return sb.toString();
  }

  public static long roundTillSeconds(long time) {
    final long k = 1000;
    // Integer division truncates toward zero, so negative times move up to the boundary, e.g. 1999
    // gives 1000 and -1999 gives -1000.
    return (time/k)*k;
  }

  public static long roundTillMinutes(long time) {
    final long k = 1000*60L;
    return (time/k)*k;
  }

  public static void main(String[] args) {
    final long ct = System.currentTimeMillis();

    System.out.println("Current time: " + ct + ", date: " + new Date(ct));
    System.out.println("Round to seconds: " + roundTillSeconds(ct) + ", date: " + new Date(roundTillSeconds(ct)));
    System.out.println("Round to minutes: " + roundTillMinutes(ct) + ", date: " + new Date(roundTillMinutes(ct)));

    System.out.println(new Date(1584117754000L));
  }
}
