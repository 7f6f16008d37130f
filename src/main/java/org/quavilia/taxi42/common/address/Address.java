/*
 * Address adds a postal address (region, area, town, street, house, flat, entry and a people
 * point) and an id to a Location's coordinates. Each hasX check treats null, an empty string or
 * the UNKNOWN marker as an absent part. isCorrect and isExact combine these checks to grade how
 * complete the address is. Constructors that take no coordinates pass lat and lon of -1 and a null
 * id.
 */
package org.quavilia.taxi42.common.address;

import org.quavilia.taxi42.common.location.Location;

public class Address extends Location {

    /**
     * Marks a part as unknown. The has checks reject it just as they reject null or empty.
     */
    public static final String UNKNOWN = "*";

    private final String id;
    private final String region;
    private final String area;
    private final String town;
    private final String street;
    private final String house;
    private String flat;
    private String entry;
    private final String peoplePoint;



    public Address(String region, String area, String town, String street, String house, String flat, String entry, String peoplePoint) {
        // The -1, -1 placeholder coordinates fail LocationHelper.coordinatesValid, which requires
        // both values to be above zero.
        this(-1, -1, null, region, area, town, street, house, flat, entry, peoplePoint);
    }

    public Address(String region, String area, String town, String street, String house, String peoplePoint) {
        this(-1, -1, null, region, area, town, street, house, null, null, peoplePoint);
    }

    public Address(double lat, double lon, String id, String region, String area, String town, String street, String house, String flat, String entry, String peoplePoint) {
        super(lat, lon);
        this.id = id;
        this.region = region;
        this.area = area;
        this.town = town;
        this.street = street;
        this.house = house;
        this.flat = flat;
        this.entry = entry;
        this.peoplePoint = peoplePoint;
    }

    public Address(double lat, double lon, String region, String area, String town, String street, String house, String peoplePoint) {
        this(lat, lon, null, region, area, town, street, house, null, null, peoplePoint);
    }

    public String getId() {
        return id;
    }

    public String getRegion() {
        return region;
    }

    public String getTown() {
        return town;
    }

    public String getStreet() {
        return street;
    }

    public String getHouse() {
        return house;
    }

    /**
     * && binds tighter than ||, so this reads as town, or area with house, or area with people
     * point. For example, town "*", area "X" and house "5" pass through the second clause.
     */
    public boolean isCorrect() {
        return hasTown() || hasArea() && hasHouse() || hasArea() && hasPeoplePoint();
    }

    /**
     * Narrows isCorrect: an address with only a town is correct but not exact until it also has a
     * house or a people point.
     */
    public boolean isExact() {
        return isCorrect() && (hasHouse() || hasPeoplePoint());
    }

    public String getArea() {
        return area;
    }

    public boolean hasRegion() {
        return region != null && !region.isEmpty() && !UNKNOWN.equalsIgnoreCase(region);
    }

    public boolean hasArea() {
        return area != null && !area.isEmpty() && !UNKNOWN.equalsIgnoreCase(area);
    }

    public boolean hasTown() {
        return town != null && !town.isEmpty() && !UNKNOWN.equalsIgnoreCase(town);
    }

    public boolean hasStreet() {
        return street != null && !street.isEmpty() && !UNKNOWN.equalsIgnoreCase(street);
    }

    public boolean hasHouse() {
        return house != null && !house.isEmpty() && !UNKNOWN.equalsIgnoreCase(house);
    }

    public String getFlat() {
        return flat;
    }

    public String getEntry() {
        return entry;
    }

    public String getPeoplePoint() {
        return peoplePoint;
    }

    public boolean hasFlat() {
        // Region through house compare against UNKNOWN ignoring case, while flat, entry and people
        // point use equals. For the single-character "*" both give the same result.
        return flat != null && !flat.isEmpty() && !UNKNOWN.equals(flat);
    }

    public boolean hasEntry() {
        return entry != null && !entry.isEmpty() && !UNKNOWN.equals(entry);
    }

    public boolean hasPeoplePoint() {
        return peoplePoint != null && !peoplePoint.isEmpty() && !UNKNOWN.equals(peoplePoint);
    }


    /**
     * Flat and entry are left out of this text, so two addresses that differ only there print the
     * same.
     */
    @Override
    public String toString() {
        return "Address{" +
                "id='" + id + '\'' +
                ", region='" + region + '\'' +
                ", area='" + area + '\'' +
                ", town='" + town + '\'' +
                ", street='" + street + '\'' +
                ", house='" + house + '\'' +
                ", peoplePoint='" + peoplePoint + '\'' +
                ", lat='" + getLat() + '\'' +
                ", lon='" + getLon() + '\'' +
                '}';
    }
}
