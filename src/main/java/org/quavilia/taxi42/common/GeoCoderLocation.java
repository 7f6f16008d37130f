/*
 * Extends Location with a from string that is set in the constructor and can be read but not
 * changed.
 */
package org.quavilia.taxi42.common;

import org.quavilia.taxi42.common.location.Location;

public class GeoCoderLocation extends Location {


    private String from;


    /**
     * This form passes 0, 0 to Location, so it carries the from text with no real coordinates.
     */
    public GeoCoderLocation(String from) {
        super(0, 0);
        this.from = from;
    }

    public GeoCoderLocation(double lat, double lon, String from) {
        super(lat, lon);
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "GeoCoderLocation{" +
                "lat=" + getLat() +
                ", lon=" + getLon() +
                ", from='" + from + '\'' +
                '}';
    }
}
