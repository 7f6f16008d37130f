/*
 * A destination held as three mutable strings, with equality and hashing both built from town,
 * street and house.
 */
package org.quavilia.taxi42.mobile.driver;

import java.util.Objects;

/**
 * A destination the driver wants orders towards: town, street and house. Two directions with the
 * same three fields are equal.
 */
public class Direction {
    private String town;
    private String street;
    private String house;

    public Direction(String town, String street, String house) {
        this.town = town;
        this.street = street;
        this.house = house;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Direction)) return false;
        Direction other = (Direction) o;
        // Objects.equals treats two null fields as equal, so a direction with no house still
        // matches another with no house.
        return Objects.equals(town, other.town) && Objects.equals(street, other.street) && Objects.equals(house, other.house);
    }

    @Override
    public int hashCode() {
        // Hashing the same three fields keeps equal directions hashing alike; a setter called on a
        // direction already kept in a hash set leaves it filed under its old hash.
        return Objects.hash(town, street, house);
    }
}
