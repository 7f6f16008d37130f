/*
 * Turns one NMEA text sentence into an Android Location, or returns null when the sentence has an
 * unknown type, is incomplete or reports no valid fix. extractPosition splits the sentence on
 * commas and picks a parser by the suffix of the first field. Each parser reads time, latitude and
 * longitude from fixed field positions, and rejects the sentence at the first field that fails.
 * Valid results go to makeLocation. The time of day in the sentence is placed onto the current UTC
 * day taken from TimeUtils.serverTimeMillis, so the clock offset kept there shapes every
 * timestamp. The formatters are static and shared by all calls.
 */
package org.quavilia.taxi42.mobile.driver.util;

import android.location.Location;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NMEAParser {

    /**
     * Provider string set on every Location this class builds.
     */
    public static final String PROVIDER_NAME = "gps_nmea";

    /**
     * Every constant is matched in extractPosition against the end of the first comma field, so a
     * leading '$' does not matter.
     */
    public enum HEADER {
        GPGGA,
        GNGGA,
        GLGGA,
        GPGLL,
        GPRMC,
        GNRMC,
        GNGNS,
        GLRMC,
        PGNVD
    }

    /**
     * With the zone set to GMT in the static block, a field such as 123519 parses to 45319000 ms,
     * its offset from midnight UTC. parse stops after the six digits the pattern needs, so a
     * fractional suffix such as .00 is ignored.
     */
    private static final SimpleDateFormat hhmmss = new SimpleDateFormat("HHmmss");
    private static final SimpleDateFormat ddMMyy = new SimpleDateFormat("ddMMyy");
    private static DecimalFormatSymbols dfc = new DecimalFormatSymbols();
    private static DecimalFormat df;
    static {
        hhmmss.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Forces '.' as the separator whatever the device locale, so values such as 07.038 parse
        // the same on every device.
        dfc.setDecimalSeparator('.');
        df = new DecimalFormat("0.0000000", dfc);
    }

    private static Location parseGGA(String[] data) {
        if ((data == null) || (data.length == 0)) {
            return null;
        }

        long timestamp = -1;
        double lat = 0;
        double lng = 0;
        int fix = -1;

        // UTC Time
        try {
            Date time = hhmmss.parse(data[1]);
            long realtime = TimeUtils.serverTimeMillis();
            // Anchors the time of day onto the start of the current UTC day by server time. For
            // example, server time 1000000000 ms floors to 950400000 (11 whole days of 86400000
            // ms), and adding 45319000 for 12:35:19 gives 995719000.
            timestamp = (realtime/86400000) * 86400000 + time.getTime();
        }
        catch (Exception e) {
        }
        // -1 marks an unparsed time; any exception above, including a missing field 1, leaves it
        // in place and rejects the sentence.
        if (timestamp == -1) {
            return null;
        }

        // Latitude
        try {
            // ddmm.mmmm layout: the first two characters are whole degrees and the rest are
            // minutes, so 4807.038 gives 48 + 7.038/60 = 48.1173.
            double deg = df.parse(data[2].substring(0, 2)).doubleValue();
            double min = df.parse(data[2].substring(2)).doubleValue();
            lat = deg + min / 60;
        }
        catch (Exception e) {
        }
        // 0 doubles as the not-parsed marker, so a latitude that works out to exactly 0 is
        // rejected as well.
        if (Double.isNaN(lat) || (lat == 0)) {
            return null;
        }



        // Longitude
        try {

            // dddmm.mmmm layout with three degree digits, so 01131.000 gives 11 + 31/60 ≈
            // 11.516667.
            double deg = df.parse(data[4].substring(0, 3)).doubleValue();
            double min = df.parse(data[4].substring(3)).doubleValue();
            lng = deg + min / 60;
        }
        catch (Exception e) {
        }
        if (Double.isNaN(lng) || (lng == 0)) {
            return null;
        }

        // Fix Quality
        try {
            fix = Integer.parseInt(data[6]);

            //0 no fix
            //1 gps fix
            //2 differential gps fix
            if ((fix > 2) || (fix <= 0)) {
                // Only fix qualities 1 and 2 survive; 0 and anything above 2 are folded into -1,
                // which rejects the sentence.
                fix = -1;
            }

        }
        catch (Exception e) {
        }
        if (fix == -1) {
            return null;
        }

        // No speed is read from GGA, so 0 is passed.
        return makeLocation(lat, lng, 0, timestamp);
    }

    /**
     * RMC layout: time in field 1, status in field 2, latitude in field 3, longitude in field 5.
     */
    private static Location parseRMC(String[] data) {
        if ((data == null) || (data.length == 0)) {
            return null;
        }

        long timestamp = -1;
        double lat = 0;
        double lng = 0;
        String status = null;

        // UTC Time
        try {
            Date time = hhmmss.parse(data[1]);
            long realtime = TimeUtils.serverTimeMillis();
            timestamp = (realtime/86400000) * 86400000 + time.getTime();
        }
        catch (Exception e) {
        }
        if (timestamp == -1) {
            return null;
        }

        // Latitude
        try {
            double deg = df.parse(data[3].substring(0, 2)).doubleValue();
            double min = df.parse(data[3].substring(2)).doubleValue();
            lat = deg + min / 60;
        }
        catch (Exception e) {
        }
        if (lat == 0) {
            return null;
        }

        // Longitude
        try {

            double deg = df.parse(data[5].substring(0, 3)).doubleValue();
            double min = df.parse(data[5].substring(3)).doubleValue();
            lng = deg + min / 60;
        }
        catch (Exception e) {
        }
        if (lng == 0) {
            return null;
        }

        // Field 7 is parsed but its value is not used
        try {
            df.parse(data[7]).doubleValue();
        }
        catch (Exception e) {
        }

        // Status
        try {
            status = data[2];
        }
        catch (Exception e) {
        }
        // The status is checked last, so a sentence with status V is fully parsed before it is
        // dropped; a lower-case a is accepted.
        if ((status == null) || !"A".equals(status.toUpperCase())) {
            return null;
        }

        return makeLocation(lat, lng, 0, timestamp);
    }

    /**
     * Uses the same time and coordinate positions as GGA but takes validity from the mode field
     * instead of a fix quality.
     */
    private static Location parseGNS(String[] data) {
        if ((data == null) || (data.length == 0)) {
            return null;
        }

        long timestamp = -1;
        double lat = 0;
        double lng = 0;
        String status = null;

        // UTC Time
        try {
            Date time = hhmmss.parse(data[1]);
            long realtime = TimeUtils.serverTimeMillis();
            timestamp = (realtime/86400000) * 86400000 + time.getTime();
        }
        catch (Exception e) {
        }
        if (timestamp == -1) {
            return null;
        }

        // Latitude
        try {
            double deg = df.parse(data[2].substring(0, 2)).doubleValue();
            double min = df.parse(data[2].substring(2)).doubleValue();
            lat = deg + min / 60;
        }
        catch (Exception e) {
        }
        if (lat == 0) {
            return null;
        }

        // Longitude
        try {
            double deg = df.parse(data[4].substring(0, 3)).doubleValue();
            double min = df.parse(data[4].substring(3)).doubleValue();
            lng = deg + min / 60;
        }
        catch (Exception e) {
        }
        if (lng == 0) {
            return null;
        }

        // Mode indicator: only a fix whose first mode character is 'A' is accepted
        try {
            status = data[6];
        }
        catch (Exception e) {
        }
        // Field 6 holds one mode character per satellite system and only the first is checked, so
        // AN passes while NA is rejected.
        if (!((status != null) && !status.isEmpty() && 'A' == status.charAt(0))) {
            return null;
        }

        return makeLocation(lat, lng, 0, timestamp);
    }

    // Status "1" followed by latitude and longitude in decimal degrees
    private static Location parseNVD(String[] data) {
        if ((data == null) || (data.length == 0)) {
            return null;
        }

        double lat = 0;
        double lng = 0;
        int speed = 0;
        String status = null;

        try {
            status = data.length > 1 ? data[1] : null;
        }
        catch (Exception e) {
        }
        if (status == null) {
            return null;
        }
        // Any status other than exactly 1 rejects the sentence.
        if (!"1".equals(status)) {
            return null;
        }

        try {
            // The coordinates are already signed decimal degrees, so there is no degree/minute
            // split and no 0 check. A missing field 2 or 3 throws and returns null.
            lat = Double.parseDouble(data[2]);
            lng = Double.parseDouble(data[3]);
        }
        catch (Exception e) {
            return null;
        }

        // The sentence carries no time, so the current server time is used as the fix time.
        long realtime = TimeUtils.serverTimeMillis();

        return makeLocation(lat, lng, speed, realtime);
    }

    /**
     * Only latitude, longitude, speed and time are set; the int speed widens to the float that
     * Location takes.
     */
    private static Location makeLocation(double lat, double lng, int speed, long timestamp) {
        Location location = new Location(PROVIDER_NAME);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setTime(timestamp);
        return location;
    }


    public static Location extractPosition(long realtime, String nmea_data) {

        if ((nmea_data == null) || nmea_data.isEmpty()) {
            return null;
        }

        // String.split drops trailing empty fields, so a sentence ending in empty fields yields a
        // shorter array. The parsers catch the resulting index errors and return null. A trailing
        // *hh checksum stays attached to the last field.
        String[] data = nmea_data.split(",");
        if ((data == null) || (data.length == 0)) {
            return null;
        }

        Location location = null;

        // Matching by suffix lets $GPGGA and GPGGA both match; a sentence of any other type falls
        // through and null is returned.
        if (data[0].endsWith(HEADER.GPGGA.name()) || //$GPGGA
                data[0].endsWith(HEADER.GNGGA.name()) || //$GNGGA
                data[0].endsWith(HEADER.GLGGA.name())) { //$GLGGA
            location = parseGGA(data);
        } else
        if (data[0].endsWith(HEADER.GPGLL.name())) { //$GPGLL
            location = parseGLL(data);
        } else
        if (data[0].endsWith(HEADER.GPRMC.name()) || //$GPRMC Recommended Minimum Specific GPS/TRANSIT Data RMC
                data[0].endsWith(HEADER.GNRMC.name()) || //$GNRMC Recommended Minimum Specific GPS/TRANSIT Data RMC
                data[0].endsWith(HEADER.GLRMC.name())) { //$GLRMC Recommended Minimum Specific GPS/TRANSIT Data RMC
            location = parseRMC(data);
        } else
        if (data[0].endsWith(HEADER.GNGNS.name())) { //$GNGNS
            location = parseGNS(data);
        } else
        if (data[0].endsWith(HEADER.PGNVD.name())) { //$PGNVD
            location = parseNVD(data);
        }

        return location;
    }

    /**
     * GLL layout: latitude in field 1, longitude in field 3, time in field 5 and status in field
     * 6. Here the time comes after the coordinates rather than in field 1.
     */
    private static Location parseGLL(String[] data) {
        if ((data == null) || (data.length == 0)) {
            return null;
        }

        long timestamp = -1;
        double lat = 0;
        double lng = 0;
        String status = null;

        // UTC Time
        try {
            Date time = hhmmss.parse(data[5]);
            long realtime = TimeUtils.serverTimeMillis();
            timestamp = (realtime/86400000) * 86400000 + time.getTime();
        }
        catch (Exception e) {
        }
        if (timestamp == -1) {
            return null;
        }

        // Latitude
        try {
            double deg = df.parse(data[1].substring(0, 2)).doubleValue();
            double min = df.parse(data[1].substring(2)).doubleValue();
            lat = deg + min / 60;
        }
        catch (Exception e) {
        }
        if (lat == 0) {
            return null;
        }

        // Longitude
        try {

            double deg = df.parse(data[3].substring(0, 3)).doubleValue();
            double min = df.parse(data[3].substring(3)).doubleValue();
            lng = deg + min / 60;
        }
        catch (Exception e) {
        }
        if (lng == 0) {
            return null;
        }

        // Status
        try {
            status = data[6];
        }
        catch (Exception e) {
        }
        if ((status == null) || !"A".equals(status.toUpperCase())) {
            return null;
        }

        return makeLocation(lat, lng, 0, timestamp);

    }
}
