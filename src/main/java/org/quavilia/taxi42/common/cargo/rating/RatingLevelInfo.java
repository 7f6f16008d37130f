/*
 * Pairs a rating level name with its border value; both are set once in the constructor and
 * exposed only through getters.
 */
package org.quavilia.taxi42.common.cargo.rating;

public class RatingLevelInfo {
    private String name;
    private int borderValue;

    public RatingLevelInfo(String name, int borderValue) {
        this.name = name;
        this.borderValue = borderValue;
    }

    public String getName() {
        return name;
    }

    public int getBorderValue() {
        return borderValue;
    }
}
