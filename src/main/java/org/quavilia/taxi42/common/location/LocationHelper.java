/*
 * Computes distances in meters between two latitude/longitude points on a sphere of radius
 * EARTH_RADIUS. getDistance uses the spherical law of cosines, and getDistanceMeters rounds its
 * result to a whole meter. getHaversineDistance gives the same distance through the haversine
 * form. coordinatesValid is a separate filter on raw coordinates.
 */
package org.quavilia.taxi42.common.location;

public class LocationHelper {

    /**
     * The radius is in meters, which is why every distance here comes out in meters.
     */
    private static final double EARTH_RADIUS = 6371210;

    public static int getDistanceMeters(Location first, Location second) {
        // Math.round gives a long, cast to int; only the nearest whole meter is kept.
        return (int) Math.round(getDistance(first.getLat(), first.getLon(), second.getLat(), second.getLon()));
    }

    //distance in meters
    public static int getDistanceMeters(double lat1, double lon1, double lat2, double lon2) {
        return (int) Math.round(getDistance(lat1, lon1, lat2, lon2));
    }

    //find distance in meters
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        final double phi1 = Math.PI * lat1 / 180.;
        final double phi2 = Math.PI * lat2 / 180.;

        final double c = Math.acos(Math.sin(phi1) * Math.sin(phi2) + Math.cos(phi1) * Math.cos(phi2)
                * Math.cos(Math.PI * lon2 / 180. - Math.PI * lon1 / 180.))
                * EARTH_RADIUS;
        // For identical or nearly identical points, rounding can push the acos argument just above
        // 1, which yields NaN; that case is reported as 0 meters.
        return Double.isNaN(c) ? 0 : c;
    }

    // haversine formula
    public static double getHaversineDistance(double lat1, double lon1, double lat2, double lon2) {
        double dlat = degreesToRadians(lat2 - lat1);
        double dlon = degreesToRadians(lon2 - lon1);
        double lat1r = degreesToRadians(lat1);
        double lat2r = degreesToRadians(lat2);

        double haversine = Math.sin(dlat / 2) * Math.sin(dlat / 2) + Math.sin(dlon / 2) * Math.sin(dlon / 2) * Math.cos(lat1r) * Math.cos(lat2r);

        // The atan2 form keeps precision for points a few meters apart, where the acos argument in
        // getDistance sits so close to 1 that it loses digits.
        return Math.atan2(Math.sqrt(haversine), Math.sqrt(1 - haversine)) * 2 * EARTH_RADIUS;
    }

    public static void main(String[] args) {
        // The two demo points differ by 0.000008 degrees of latitude, under one meter, so the
        // printout shows how the two formulas behave at very short range.
        Location hname = new Location(57.000001, 47.000001);
        Location pole = new Location(57.000009, 47.000003);
        System.out.println("Distance: " + getDistanceMeters(hname.getLat(), hname.getLon(), pole.getLat(), pole.getLon()));
        System.out.println("Distance2: " + getHaversineDistance(hname.getLat(), hname.getLon(), pole.getLat(), pole.getLon()));
    }

    public static boolean coordinatesValid(double lat, double lon) {
        // Only strictly positive values pass. Zero, southern or western coordinates and the -1, -1
        // that Address uses when it has no position are all rejected.
        return lat > 0 && lon > 0;
    }

    private static double degreesToRadians(double degrees) {
        return (degrees * Math.PI) / 180.0;
    }

}
