/*
 * Pairs a distance with the location where it was obtained. The distance counts as still usable
 * only while the driver's current position is within 500 m of that location.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.location.Location;

import org.quavilia.taxi42.common.Distance;
import org.quavilia.taxi42.common.location.LocationHelper;

public class ReturningDistanceInfo {
    public static final int VALIDITY_SHIFT_METERS = 500;

    private Location location;
    private Distance distance;

    public ReturningDistanceInfo(Location location, Distance distance) {
        this.location = location;
        this.distance = distance;
    }

    public Distance getDistance() {
        return distance;
    }

    public boolean hasDistance() {
        // A null distance or one of zero or negative length counts as absent.
        return distance != null && distance.getLength() > 0;
    }

    /**
     * Returns false when either location is missing; otherwise compares the straight distance
     * between the two points with VALIDITY_SHIFT_METERS, so a shift of exactly 500 m still counts
     * as valid.
     */
    public boolean valid(Location currentLocation) {
        if (currentLocation == null)
            return false;

        if (location == null)
            return false;

        return LocationHelper.getDistanceMeters(location.getLatitude(), location.getLongitude(),
                currentLocation.getLatitude(), currentLocation.getLongitude()) <= VALIDITY_SHIFT_METERS;
    }

    public boolean valid(double lat, double lon) {
        // A latitude of zero or below is treated as no position and makes the info invalid.
        if (lat <= 0)
            return false;

        if (location == null)
            return false;

        return LocationHelper.getDistanceMeters(location.getLatitude(), location.getLongitude(),
                lat, lon) <= VALIDITY_SHIFT_METERS;
    }
}
